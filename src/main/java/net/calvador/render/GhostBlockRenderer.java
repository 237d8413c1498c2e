/*
 * Each frame, draws a wireframe cube for every block of the structure being placed, at the spot
 * under the crosshair. Cubes are green where a block could go and red otherwise. register builds a
 * translucent-lines render type and hooks a per-frame callback. The callback returns early unless
 * placement is active, derives the origin from the hit result, and rebuilds the cached world
 * positions only when the origin, rotation, mirroring or dirty flag changed. The cache is static
 * state shared by the callback, rebuildCache and renderGhostBlocks. Because the change check
 * ignores which structure is active, markDirty is the way to force a rebuild when the structure
 * changes under an unchanged origin.
 */
package net.calvador.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.calvador.item.GhostBlockHandler;
import net.calvador.structure.StructureBlockData;
import net.calvador.structure.StructureData;

/**
 * Renders structure outline boxes during placement preview.
 * Updates smoothly every frame with cached block positions.
 */
public class GhostBlockRenderer {

    // Colors
    private static final int VALID_COLOR = 0xA000FF00;   // Green, semi-transparent
    /**
     * Colors are ARGB ints, so the leading A0 byte is the alpha shared by both colors.
     */
    private static final int INVALID_COLOR = 0xA0FF0000; // Red, semi-transparent
    
    // Maximum blocks to check validity for (performance)
    private static final int VALIDITY_LIMIT = 500;
    
    // Cached rendering data
    private static List<RenderingBlock> cachedBlocks = new ArrayList<>();
    /**
     * Null until register runs; the frame callback checks this and draws nothing before then.
     */
    private static RenderType ghostRenderType;
    
    // Cache invalidation tracking
    private static BlockPos lastOrigin = null;
    private static int lastRotation;
    private static boolean lastMirrorX = false;
    private static boolean lastMirrorZ = false;
    /**
     * Starts false so the first frame always rebuilds, regardless of the defaults in the
     * last-state fields.
     */
    private static boolean cacheValid = false;
    private static int totalBlocks = 0;

    public static void register() {
        // Create custom render type for ghost block outlines
        RenderSetup setup = RenderSetup.builder(RenderPipelines.LINES_TRANSLUCENT)
                .createRenderSetup();
        ghostRenderType = RenderType.create("ghost_block_outline", setup);

        // Fires once per rendered frame, so everything here is on the per-frame path; that is why
        // positions are cached.
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            if (!GhostBlockHandler.isPlacementActive()) return;
            if (ghostRenderType == null) return;

            StructureData data = GhostBlockHandler.getActiveStructure();
            if (data == null) return;

            // Calculate current preview position
            BlockPos origin = calculatePreviewPosition(data);
            if (origin == null) return;
            
            int rotation = GhostBlockHandler.getRotation();
            boolean mirrorX = GhostBlockHandler.isMirrorX();
            boolean mirrorZ = GhostBlockHandler.isMirrorZ();
            
            // On the first frame lastOrigin is null and equals returns false, which also triggers
            // a rebuild.
            if (!cacheValid || !origin.equals(lastOrigin) || rotation != lastRotation ||
                mirrorX != lastMirrorX || mirrorZ != lastMirrorZ) {
                
                rebuildCache(data, origin, rotation, mirrorX, mirrorZ);
            }
            
            // Render the cached blocks
            renderGhostBlocks(context);
        });
    }
    
    private static void rebuildCache(StructureData data, BlockPos origin, 
                                     int rotation, boolean mirrorX, boolean mirrorZ) {
        lastOrigin = origin;
        lastRotation = rotation;
        lastMirrorX = mirrorX;
        lastMirrorZ = mirrorZ;
        
        ClientLevel level = Minecraft.getInstance().level;
        List<StructureBlockData> blocks = data.getBlocks();
        totalBlocks = blocks.size();
        
        // Pre-allocate list with known size for better performance
        List<RenderingBlock> newBlocks = new ArrayList<>(totalBlocks);
        
        // Above 500 blocks validity checks are skipped entirely, and because valid is ANDed with
        // this flag every cube is then drawn in the invalid color.
        boolean checkValidity = totalBlocks <= VALIDITY_LIMIT;
        
        for (StructureBlockData blockData : blocks) {
            // Transform coordinates for rotation and mirroring
            int rx = blockData.getX();
            int ry = blockData.getY();
            int rz = blockData.getZ();
            
            // Mirroring is applied before rotation, in coordinates relative to the origin.
            // Example: local x=2, z=1 with mirrorX becomes x=-2, z=1; rotation 90 then gives x=-1,
            // z=-2.
            if (mirrorX) rx = -rx;
            if (mirrorZ) rz = -rz;
            
            // Any rotation other than 90, 180 or 270, including 0, leaves the coordinates
            // unrotated.
            switch (rotation) {
                case 90 -> {
                    int tmp = rx;
                    rx = -rz;
                    rz = tmp;
                }
                case 180 -> {
                    rx = -rx;
                    rz = -rz;
                }
                case 270 -> {
                    int tmp = rx;
                    rx = rz;
                    rz = -tmp;
                }
            }
            
            // Y is never transformed, because rotation and mirroring act only in the horizontal
            // plane around the origin.
            BlockPos worldPos = origin.offset(rx, ry, rz);
            // With no loaded level every block is marked invalid rather than skipped.
            boolean valid = checkValidity && level != null && isValidPosition(level, worldPos);
            newBlocks.add(new RenderingBlock(worldPos, valid));
        }
        
        cachedBlocks = newBlocks;
        cacheValid = true;
    }

    private static BlockPos calculatePreviewPosition(StructureData data) {
        Minecraft mc = Minecraft.getInstance();
        // Returning null makes the frame callback draw nothing, so the preview disappears whenever
        // the crosshair hits nothing.
        if (mc.level == null || mc.hitResult == null) return null;

        HitResult hit = mc.hitResult;

        if (hit.getType() == HitResult.Type.MISS) return null;

        if (hit instanceof BlockHitResult blockHit) {
            BlockPos pos = blockHit.getBlockPos();
            
            // When a solid block is targeted, the anchor steps one block out through the hit face,
            // so the structure sits against that block instead of overlapping it.
            if (!mc.level.getBlockState(pos).isAir()) {
                pos = pos.relative(blockHit.getDirection());
            }
            // Center on pos (X/Z)
            if (data.getSize() != null) {
                // Integer division shifts the origin back by half the X and Z size, both 5 and 4
                // give 2, so the anchor ends up near the footprint's middle while Y stays at the
                // anchor's level.
                pos = pos.offset(-data.getSize().getX() / 2, 0, -data.getSize().getZ() / 2);
            }
            return pos;
        }
        return null;
    }
    
    private static boolean isValidPosition(Level level, BlockPos pos) {
        // Positions outside the level's vertical range, or outside its world bounds, count as
        // invalid.
        if (pos.getY() < level.getMinY() || pos.getY() > level.getMaxY()) return false;
        if (!level.isInWorldBounds(pos)) return false;
        
        BlockState existing = level.getBlockState(pos);
        // Air is always accepted; any other block only if its state reports it can be replaced.
        if (existing.isAir()) return true;
        return existing.canBeReplaced();
    }

    private static void renderGhostBlocks(LevelRenderContext context) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.getCameraEntity() == null) return;

        Vec3 cameraPos = mc.gameRenderer.getMainCamera().position();
        PoseStack poseStack = context.poseStack();
        
        poseStack.pushPose();
        // Block positions are in world coordinates, so subtracting the camera position converts
        // them into the camera-relative space the pose stack draws in.
        poseStack.translate(-cameraPos.x(), -cameraPos.y(), -cameraPos.z());

        for (RenderingBlock block : cachedBlocks) {
            int color = block.valid ? VALID_COLOR : INVALID_COLOR;
            // Render as translucent outline
            float x = block.pos.getX();
            float y = block.pos.getY();
            float z = block.pos.getZ();
            
            // Submit shape outline to the collector
            poseStack.pushPose();
            // Shapes.block() is the unit cube from 0 to 1, so translating to the block's corner
            // makes it cover exactly that block.
            poseStack.translate(x, y, z);
            context.submitNodeCollector().submitShapeOutline(
                poseStack,
                Shapes.block(),
                ghostRenderType,
                color,
                1.5f,
                false
            );
            poseStack.popPose();
        }
        
        // Balances the outer push, so the camera translation does not leak into later rendering
        // that uses the same pose stack.
        poseStack.popPose();
    }
    
    // Forces the cached block positions to be rebuilt on the next frame
    public static void markDirty() {
        // The next frame then rebuilds even if the origin, rotation and mirroring are unchanged.
        cacheValid = false;
    }
    
    // Simple record for rendering data
    record RenderingBlock(BlockPos pos, boolean valid) {}
}
