/*
 * Lets the player pick one name from a list supplied over the network and sends it back as an
 * import request. init builds the list and buttons, then asks ClientNetworkHandler for the names;
 * onNbtList stores the answer and refills the list. Selecting a row enables the import button, and
 * importing sends the chosen name and closes the screen.
 */
package net.calvador.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.calvador.network.ClientNetworkHandler;

public class ImportNbtScreen extends Screen {
    private final Screen parent;
    private NbtListWidget listWidget;
    private Button importButton;
    /**
     * Starts empty so the list and the empty-list message work before any names arrive; init
     * refills the list from it, keeping names received earlier.
     */
    private List<String> nbtNames = new ArrayList<>();

    public ImportNbtScreen(Screen parent) {
        super(Component.literal("NBT Import"));
        this.parent = parent;
    }

    /**
     * Keeps the given list itself, refreshes the widget only if init has already built it, and
     * disables import until a row is chosen again.
     */
    public void onNbtList(List<String> names) {
        this.nbtNames = names;
        if (listWidget != null) {
            listWidget.updateEntries(names);
        }
        if (importButton != null) {
            importButton.active = false;
        }
    }

    @Override
    protected void init() {
        int listLeft = this.width / 2 - 120;
        int listWidth = 240;
        int listTop = 35;
        // The list runs from y 35 down to 45 pixels above the bottom, leaving room for the button
        // row at height - 35.
        int listHeight = this.height - 80;

        listWidget = new NbtListWidget(listLeft, listTop, listWidth, listHeight, 18);
        this.addRenderableWidget(listWidget);
        listWidget.updateEntries(nbtNames);

        int cx = this.width / 2;
        this.addRenderableWidget(
            Button.builder(Component.literal("Abbrechen"), btn -> this.onClose())
                .bounds(cx - 100, this.height - 35, 95, 20).build()
        );
        importButton = this.addRenderableWidget(
            Button.builder(Component.literal("Importieren"), btn -> importSelected())
                .bounds(cx + 5, this.height - 35, 95, 20).build()
        );
        // Nothing is selected yet; setSelected in the list widget turns the button on.
        importButton.active = false;

        ClientNetworkHandler.sendRequestImportNbtList();
    }

    private void importSelected() {
        // Does nothing when no row is selected.
        NbtEntry entry = listWidget.getSelected();
        if (entry != null) {
            ClientNetworkHandler.sendImportNbt(entry.name);
            this.onClose();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        ActiveTextCollector txt = graphics.textRenderer();
        txt.accept(TextAlignment.CENTER, this.width / 2, 15, Component.literal("Verfuegbare NBT-Dateien"));
        // Also shows while the request is unanswered, since the list starts empty.
        if (nbtNames.isEmpty()) {
            txt.accept(TextAlignment.CENTER, this.width / 2, this.height / 2, Component.literal("Keine NBT-Dateien gefunden"));
        }
    }

    @Override
    public void onClose() {
        if (parent != null) {
            Minecraft.getInstance().gui.setScreen(parent);
        } else {
            super.onClose();
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    class NbtListWidget extends ObjectSelectionList<NbtEntry> {
        public NbtListWidget(int x, int y, int width, int height, int itemHeight) {
            // The x position is not among the parent constructor's arguments here, so setX places
            // the list horizontally.
            super(Minecraft.getInstance(), width, height, y, itemHeight);
            this.setX(x);
        }
        public void updateEntries(List<String> names) {
            this.clearEntries();
            for (String name : names) this.addEntry(new NbtEntry(name));
        }
        @Override public void setSelected(NbtEntry entry) {
            super.setSelected(entry);
            // Ties the import button to the selection: a row enables it, null disables it.
            ImportNbtScreen.this.importButton.active = (entry != null);
        }
        @Override public int getRowWidth() { return 220; }
    }

    class NbtEntry extends ObjectSelectionList.Entry<NbtEntry> {
        final String name;
        NbtEntry(String name) { this.name = name; }
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float delta) {
            ActiveTextCollector txt = graphics.textRenderer();
            // Centres the text vertically in the row: with the 18-pixel rows from init the offset
            // is (18 - 8) / 2 = 5.
            txt.accept(this.getX() + 5, this.getY() + (this.getHeight() - 8) / 2, Component.literal(name));
        }
        @Override public Component getNarration() { return Component.literal(name); }
    }
}
