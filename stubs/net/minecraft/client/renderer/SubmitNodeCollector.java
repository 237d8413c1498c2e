// Stand-in for Minecraft's SubmitNodeCollector: records each outline submitted in a frame.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SubmitNodeCollector {
    public final List<Outline> outlines = new ArrayList<>();

    public record Outline(Vec3 at, VoxelShape shape, int color) {}

    /**
     * Keeps only the position, shape and colour; the type, width and flag are ignored, and nothing
     * is drawn.
     */
    public void submitShapeOutline(PoseStack pose, VoxelShape shape, RenderType type, int color, float width, boolean flag) {
        outlines.add(new Outline(pose.translation(), shape, color));
    }
}
