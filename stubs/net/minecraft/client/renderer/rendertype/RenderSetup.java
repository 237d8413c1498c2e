// Stand-in for Minecraft's RenderSetup: names only, nothing is drawn.
package net.minecraft.client.renderer.rendertype;

public record RenderSetup(String pipeline) {

    public static Builder builder(String pipeline) {
        return new Builder(pipeline);
    }

    public record Builder(String pipeline) {
        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline); }
    }
}
