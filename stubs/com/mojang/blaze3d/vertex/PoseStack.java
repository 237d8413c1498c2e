// Stand-in for Minecraft's PoseStack: keeps a stack of translations, all that outlines need.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

public class PoseStack {
    private final Deque<Vec3> stack = new ArrayDeque<>();
    private Vec3 translation = new Vec3(0, 0, 0);

    public void pushPose() {
        stack.push(translation);
    }

    public void popPose() {
        translation = stack.pop();
    }

    public void translate(double x, double y, double z) {
        translation = new Vec3(translation.x() + x, translation.y() + y, translation.z() + z);
    }

    public Vec3 translation() { return translation; }
}
