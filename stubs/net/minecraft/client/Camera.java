// Stand-in for Minecraft's Camera: where a frame is seen from. The host has no third person and nothing
// moves between its ticks, so that is the camera entity's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position() { return Minecraft.getInstance().getCameraEntity().getEyePosition(); }
}
