/*
 * Keeps the client's copy of the selection and draws it in the world render pass every frame. The
 * setters always swap in a whole new Selection, and the callback that register installs reads
 * whatever was last set. It draws one unit outline per block in single mode, or otherwise one box
 * spanning the area. register must run before the first frame, because it creates the render type
 * that every outline uses. The getters give the bounds and block count that other code reads from
 * the same object.
 */
package net.calvador.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.calvador.config.ModConfig;
import net.calvador.selection.Selection;

/**
 * Client-side copy of the player's selection, as the server syncs it.
 * Draws an area as one box and single blocks as one outline each.
 */
public class SelectionRenderer {

    /**
     * Each update swaps in a fresh object instead of changing this one, so a frame draws either
     * the old selection or the new one whole. It starts empty, so nothing is drawn until a
     * selection is set.
     */
    private static Selection selection = new Selection();
    /**
     * Stays null until register runs, so submitOutline relies on register having been called
     * first.
     */
    private static RenderType selectionRenderType;

    public static void register() {
        RenderSetup setup = RenderSetup.builder(RenderPipelines.LINES_TRANSLUCENT)
                .createRenderSetup();
        selectionRenderType = RenderType.create("selection_outline", setup);

        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            if (!hasSelection()) return;
            Minecraft mc = Minecraft.getInstance();
            // With no world or camera entity, as on the title screen, there is nothing to draw
            // against.
            if (mc.level == null || mc.getCameraEntity() == null) return;

            // Read at each frame, so a colour changed in the settings shows at once
            int color = ModConfig.getSelectionColor();
            Vec3 cameraPos = mc.gameRenderer.getMainCamera().position();
            PoseStack poseStack = context.poseStack();

            poseStack.pushPose();
            // Turns world coordinates into camera-relative ones. For example, a camera at 100.5,
            // 65, 0.5 puts block 100 64 0 at -0.5, -1, -0.5. The matching pop restores the pose so
            // later renderers are not shifted.
            poseStack.translate(-cameraPos.x(), -cameraPos.y(), -cameraPos.z());
            if (selection.hasSingleSelection()) {
                for (BlockPos pos : selection.getSingleBlocks()) {
                    submitOutline(context, pos, Shapes.block(), color);
                }
            } else {
                // Only reached with both corners set, since hasSelection held and there are no
                // single blocks. The size counts both ends, so corners 100 64 0 and 102 65 1 give
                // a 3 by 2 by 2 box drawn from the lower corner.
                BlockPos size = selection.getAreaSize();
                submitOutline(context, selection.getMin(), Shapes.box(0, 0, 0, size.getX(), size.getY(), size.getZ()), color);
            }
            poseStack.popPose();
        });
    }

    /**
     * Shifts to the block's corner so the shape can be given in block-local units, submits its
     * outline with line width 2, then pops the pose so the shift does not pile up across calls.
     */
    private static void submitOutline(LevelRenderContext context, BlockPos pos, VoxelShape shape, int color) {
        PoseStack poseStack = context.poseStack();
        poseStack.pushPose();
        poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
        context.submitNodeCollector().submitShapeOutline(poseStack, shape, selectionRenderType, color, 2.0f, false);
        poseStack.popPose();
    }

    /**
     * The two corners go into a new Selection, which works out per-axis min and max itself, so
     * their order does not matter.
     */
    public static void setSelection(BlockPos min, BlockPos max) {
        selection = new Selection();
        selection.setCorner1(min);
        selection.setCorner2(max);
    }

    /**
     * Toggles each position into an empty selection, so a position listed twice is toggled off
     * again.
     */
    public static void setSingleSelection(List<BlockPos> blocks) {
        selection = new Selection();
        blocks.forEach(selection::toggleSingleBlock);
    }

    public static void clearSelection() {
        selection = new Selection();
    }

    public static boolean hasSelection() {
        return selection.isComplete();
    }

    /**
     * Single mode takes per-axis bounds over the listed blocks, and area mode takes the corner
     * bounds.
     */
    public static BlockPos getSelectionMin() {
        return selection.hasSingleSelection() ? selection.getMinFromSingles() : selection.getMin();
    }

    public static BlockPos getSelectionMax() {
        return selection.hasSingleSelection() ? selection.getMaxFromSingles() : selection.getMax();
    }

    /**
     * In area mode the count is the product of the inclusive size. For example, a 3 by 2 by 2 box
     * counts 12.
     */
    public static int getBlockCount() {
        if (selection.hasSingleSelection()) return selection.getSingleBlocks().size();
        BlockPos size = selection.getAreaSize();
        return size.getX() * size.getY() * size.getZ();
    }
}
