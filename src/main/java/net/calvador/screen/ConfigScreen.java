/*
 * Shows a settings screen whose buttons change ModConfig values directly. Each click handler
 * writes the new value through ModConfig's static setters, then reads it back to rebuild its own
 * label, so each label mirrors the stored value. Closing returns to the parent screen when one was
 * given.
 */
package net.calvador.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.calvador.config.ModConfig;

public class ConfigScreen extends Screen {
    private static final Component TITLE = Component.translatable("item.calvador.gui.config_title");
    private final Screen parent;
    /**
     * Kept as fields so the click handlers can replace the labels after a change; each init call
     * replaces these references with freshly built buttons.
     */
    private Button modeToggleButton;
    private Button colorButton;

    private static final int[][] COLOR_PRESETS = {
        {0, 200, 255},   // Cyan (default)
        {255, 80, 80},   // Red
        {80, 255, 80},   // Green
        {255, 200, 0},   // Yellow
        {200, 100, 255}, // Purple
        {255, 150, 50},  // Orange
        {100, 255, 200}, // Teal
        {200, 200, 200}, // Light gray
    };

    public ConfigScreen() {
        this(null);
    }

    public ConfigScreen(Screen parent) {
        super(TITLE);
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The buttons are stacked around the centre: mode at cy - 25, colour at cy, and a narrower
        // Done button at cy + 30, all below the title drawn at cy - 55.
        int cx = this.width / 2;
        int cy = this.height / 2;

        modeToggleButton = this.addRenderableWidget(
            Button.builder(getModeButtonText(), btn -> toggleMode())
                .bounds(cx - 75, cy - 25, 150, 20).build()
        );

        colorButton = this.addRenderableWidget(
            Button.builder(getColorButtonText(), btn -> cycleColor())
                .bounds(cx - 75, cy, 150, 20).build()
        );

        this.addRenderableWidget(
            Button.builder(Component.translatable("item.calvador.gui.done"), btn -> this.onClose())
                .bounds(cx - 50, cy + 30, 100, 20).build()
        );
    }

    private void toggleMode() {
        // Any mode other than AREA switches to AREA, so the button alternates between the two.
        if (ModConfig.getSelectionMode() == ModConfig.SelectionMode.AREA) {
            ModConfig.setSelectionMode(ModConfig.SelectionMode.SINGLE);
        } else {
            ModConfig.setSelectionMode(ModConfig.SelectionMode.AREA);
        }
        modeToggleButton.setMessage(getModeButtonText());
    }

    private Component getModeButtonText() {
        // The mode name is itself a translated component, passed as the argument of the outer
        // selection_mode text.
        return Component.translatable("item.calvador.gui.selection_mode",
            Component.translatable(ModConfig.getSelectionMode() == ModConfig.SelectionMode.AREA
                ? "item.calvador.gui.mode_area" : "item.calvador.gui.mode_single"));
    }

    private void cycleColor() {
        String raw = ModConfig.getSelectionColorRaw();
        String[] parts = raw.split(",");
        // These start values equal the first preset. If the stored text has fewer than three parts
        // or a non-number, the catch keeps them for each component not yet parsed, so an
        // unreadable value counts as cyan and the next click picks red.
        int curR = 0, curG = 200, curB = 255;
        try {
            curR = Integer.parseInt(parts[0].trim());
            curG = Integer.parseInt(parts[1].trim());
            curB = Integer.parseInt(parts[2].trim());
        } catch (Exception ignored) {}

        int nextIdx = 0;
        // Finds the preset equal to the current colour and steps to the next one, wrapping at the
        // end: Light gray at index 7 gives (7 + 1) % 8 = 0. A colour matching no preset leaves
        // nextIdx at 0.
        for (int i = 0; i < COLOR_PRESETS.length; i++) {
            if (COLOR_PRESETS[i][0] == curR && COLOR_PRESETS[i][1] == curG && COLOR_PRESETS[i][2] == curB) {
                nextIdx = (i + 1) % COLOR_PRESETS.length;
                break;
            }
        }
        ModConfig.setSelectionColor(COLOR_PRESETS[nextIdx][0], COLOR_PRESETS[nextIdx][1], COLOR_PRESETS[nextIdx][2]);
        colorButton.setMessage(getColorButtonText());
    }

    private Component getColorButtonText() {
        String raw = ModConfig.getSelectionColorRaw();
        // Shows the stored raw text unchanged, not the parsed numbers.
        return Component.literal("Farbe: " + raw);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        ActiveTextCollector txt = graphics.textRenderer();
        txt.accept(TextAlignment.CENTER, this.width / 2, this.height / 2 - 55, this.title);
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
