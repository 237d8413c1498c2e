/*
 * Asks for a name and sends a request to save the current selection as a structure under it. The
 * constructor keeps the names of structures already known; init measures the selection from
 * SelectionRenderer and builds the field and buttons. The save handler uses pendingOverwrite to
 * demand a second click before reusing an existing name, then requests a fresh structure list and
 * returns to the parent.
 */
package net.calvador.screen;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.calvador.network.ClientNetworkHandler;
import net.calvador.network.NetworkHandler;
import net.calvador.render.SelectionRenderer;

public class SaveStructureScreen extends Screen {
    private final Screen parent;
    private final Set<String> existingNames;
    private EditBox nameField;
    private Button saveButton;
    private Component sizeText;
    /**
     * Set by a first save click on an existing name and cleared by any edit of the name field;
     * while set, rendering shows the overwrite warning.
     */
    private boolean pendingOverwrite = false;

    public SaveStructureScreen(Screen parent) {
        this(parent, Collections.emptySet());
    }

    public SaveStructureScreen(Screen parent, Collection<NetworkHandler.StructureEntryInfo> existing) {
        super(Component.translatable("item.calvador.gui.save_title"));
        this.parent = parent;
        // Only the names are kept, so save compares the trimmed input with them exactly, letter
        // case included.
        this.existingNames = existing.stream().map(NetworkHandler.StructureEntryInfo::name).collect(Collectors.toSet());
    }

    @Override
    protected void init() {
        // All values stay 0 without a selection, and a failure part way through keeps whatever was
        // already assigned.
        int blocks = 0, w = 0, h = 0, d = 0;
        try {
            if (SelectionRenderer.hasSelection()) {
                BlockPos min = SelectionRenderer.getSelectionMin();
                BlockPos max = SelectionRenderer.getSelectionMax();
                if (min != null && max != null) {
                    // Both corners are inclusive, so min x 10 and max x 12 give a width of 3.
                    w = max.getX() - min.getX() + 1;
                    h = max.getY() - min.getY() + 1;
                    d = max.getZ() - min.getZ() + 1;
                    blocks = SelectionRenderer.getBlockCount();
                }
            }
        } catch (Exception ignored) {}

        // Computed only in init, so the size line does not follow selection changes until init
        // runs again.
        this.sizeText = Component.translatable("item.calvador.gui.size", w, h, d, blocks);

        int centerX = this.width / 2;
        int centerY = this.height / 2;

        this.addRenderableWidget(
            Button.builder(Component.translatable("item.calvador.gui.cancel"), btn -> this.onClose())
                .bounds(centerX - 100, centerY + 40, 95, 20).build()
        );
        this.saveButton = this.addRenderableWidget(
            Button.builder(Component.translatable("item.calvador.gui.save_button"), btn -> save())
                .bounds(centerX + 5, centerY + 40, 95, 20).build()
        );
        // Disabled until the responder sees a name that is not blank.
        this.saveButton.active = false;

        this.nameField = new EditBox(
            Minecraft.getInstance().font,
            centerX - 100, centerY - 20, 200, 20,
            Component.translatable("item.calvador.gui.name_label")
        );
        this.nameField.setMaxLength(64);
        // Any edit drops a pending overwrite, so a changed name needs its own confirming click.
        this.nameField.setResponder(text -> {
            this.saveButton.active = !text.trim().isEmpty();
            pendingOverwrite = false;
        });
        this.addRenderableWidget(this.nameField);
        this.setInitialFocus(this.nameField);
    }

    private void save() {
        String name = this.nameField.getValue().trim();
        if (name.isEmpty()) return;
        // First click on an existing name only asks for confirmation
        if (!pendingOverwrite && existingNames.contains(name)) {
            pendingOverwrite = true;
            return;
        }
        // Reached on the first click for a new name, or the second for an existing one.
        ClientNetworkHandler.sendSaveStructure(name);
        ClientNetworkHandler.sendRequestStructureList();
        this.onClose();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        ActiveTextCollector txt = graphics.textRenderer();
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        txt.accept(TextAlignment.CENTER, centerX, centerY - 50, this.title);
        txt.accept(centerX - 100, centerY - 35, Component.translatable("item.calvador.gui.name_label"));
        txt.accept(TextAlignment.CENTER, centerX, centerY + 15, this.sizeText);
        if (pendingOverwrite) {
            graphics.fill(centerX - 80, centerY + 30, centerX + 80, centerY + 55, 0xAA000000);
            txt.accept(TextAlignment.CENTER, centerX, centerY + 42, Component.literal("\u00a7eBereits vorhanden \u2014 nochmal klicken zum \u00dcberschreiben"));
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
}
