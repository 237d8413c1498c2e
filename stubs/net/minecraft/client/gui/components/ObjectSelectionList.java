// Stand-in for Minecraft's ObjectSelectionList: rows one itemHeight apart from its top, one of them selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    public E getSelected() { return selected; }

    public void setSelected(E entry) { selected = entry; }

    public int getRowWidth() { return 220; }

    public int getRight() { return getX() + getWidth(); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (int i = 0; i < children.size(); i++) {
            E entry = children.get(i);
            entry.x = getX() + getWidth() / 2 - getRowWidth() / 2;
            entry.y = getY() + i * itemHeight;
            entry.height = itemHeight;
            graphics.drawn.add("row " + i + " at " + entry.x + "," + entry.y + (entry == selected ? " selected" : ""));
            entry.extractContent(graphics, mouseX, mouseY, false, delta);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Picks the row from the click's height alone, with no scroll offset or x check;
        // Minecraft's list also accounts for scrolling and the row's horizontal extent.
        int index = (int) (event.y() - getY()) / itemHeight;
        if (index >= children.size()) return false;
        setSelected(children.get(index));
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> {
        int x, y, height;

        public int getX() { return x; }
        public int getY() { return y; }
        public int getHeight() { return height; }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta);

        public abstract Component getNarration();
    }
}
