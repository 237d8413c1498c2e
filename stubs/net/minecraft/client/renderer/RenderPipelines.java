// Stand-in for Minecraft's RenderPipelines: names only, nothing is drawn.
package net.minecraft.client.renderer;

public class RenderPipelines {
    public static final String LINES_TRANSLUCENT = "lines_translucent";
}
