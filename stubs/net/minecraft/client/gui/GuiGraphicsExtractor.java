// Stand-in for Minecraft's GuiGraphicsExtractor: keeps what a screen draws, one line each, to print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    public ActiveTextCollector textRenderer() {
        return (alignment, x, y, text) -> {
            String s = text.getString().replaceAll("\u00a7.", "");
            int width = Minecraft.getInstance().font.width(s);
            int left = alignment == TextAlignment.CENTER ? x - width / 2 : alignment == TextAlignment.RIGHT ? x - width : x;
            drawn.add("text \"" + s + "\" at " + left + "," + y);
        };
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }
}
