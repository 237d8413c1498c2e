// Stand-in for Minecraft's InputConstants: GLFW's key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public static final int KEY_F = 70;
    public static final int KEY_G = 71;
    public static final int KEY_R = 82;
    public static final int KEY_T = 84;
    public static final int KEY_F6 = 295;

    /**
     * Only KEYSYM here; the game's Type also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }
}
