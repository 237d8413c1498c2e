/*
 * Shows the player's saved structures as a searchable list and drives all actions on them over the
 * network. `init` builds the widgets and asks for the list, and the list is filled only when
 * `onStructureList` is called with the result, which stores it and refilters it into the widget.
 * Picking a row enables the per-structure buttons and requests a preview. Load, rename, delete and
 * export all act on the selected row's name. Delete first arms a confirmation overlay through the
 * shared `pendingConfirm`/`pendingName` state, which `extractRenderState` draws and `mouseClicked`
 * hit-tests; `RenameScreen` returns its result through a callback.
 */
package net.calvador.screen;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.TextAlignment;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.calvador.CalvaDorMod;
import net.calvador.network.ClientNetworkHandler;
import net.calvador.network.NetworkHandler;
import net.calvador.structure.StructurePreview;

public class StructureLibraryScreen extends Screen {

    /**
     * Created in `init`; `updateButtonStates` and `getSelectedName` dereference it, so neither may
     * run before `init`.
     */
    private StructureListWidget listWidget;
    private Button saveButton, loadButton, renameButton, deleteButton, closeButton, settingsButton, exportNbtButton, importNbtButton;
    /**
     * Holds the full list exactly as last passed to `onStructureList`, while `filteredEntries` is
     * the subset the widget shows.
     */
    private List<NetworkHandler.StructureEntryInfo> structureEntries = new ArrayList<>();
    private List<NetworkHandler.StructureEntryInfo> filteredEntries = new ArrayList<>();
    private EditBox searchBox;

    /**
     * Formats creation timestamps as two-digit day, month and year plus 24-hour time, in the
     * machine's own time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm").withZone(ZoneId.systemDefault());

    public StructureLibraryScreen() {
        super(Component.translatable("item.calvador.gui.library_title"));
    }

    // The hoe's handler opens the library through here, so that a server loading the handler never meets a screen
    public static void open() {
        Minecraft.getInstance().gui.setScreen(new StructureLibraryScreen());
    }

    @Override
    protected void init() {
        // `init` runs each time this screen is shown again, for example after the rename dialog
        // calls `setScreen(this)`, so the preview is reset and the widgets and list request are
        // rebuilt each time.
        StructurePreview.clear();

        // Centres a 310-wide list: at width 480 it spans x 85 to 395. It also leaves 45 pixels
        // free above and below, hence `height - 90`.
        int listLeft = width / 2 - 155;
        int listWidth = 310;
        int listTop = 45;
        int listHeight = this.height - 90;

        listWidget = new StructureListWidget(listLeft, listTop, listWidth, listHeight, 18);
        addRenderableWidget(listWidget);

        // Sits directly on top of the list, 12 pixels tall, from `listTop - 12` (33) to the list's
        // top edge.
        searchBox = addRenderableWidget(new EditBox(Minecraft.getInstance().font, listLeft, listTop - 12, listWidth, 12, Component.literal("")));
        searchBox.setMaxLength(64);
        searchBox.setHint(Component.literal("Suchen..."));
        // Every keystroke refilters the already-received list; no new request is sent.
        searchBox.setResponder(text -> applyFilter());

        int centerX = this.width / 2;
        // The bottom button row runs from `centerX - 230` to `centerX + 305` (the import button
        // ends at 250 + 55), 35 pixels above the bottom edge.
        int btnY = this.height - 35;

        // Save
        saveButton = addRenderableWidget(Button.builder(Component.translatable("item.calvador.gui.save"), btn -> saveNew())
                .bounds(centerX - 230, btnY, 90, 20).build());

        // Load
        loadButton = addRenderableWidget(Button.builder(Component.translatable("item.calvador.gui.load"), btn -> loadSelected())
                .bounds(centerX - 135, btnY, 75, 20).build());
        // Selection-dependent buttons start disabled; only `updateButtonStates` turns them on.
        loadButton.active = false;

        // Rename
        renameButton = addRenderableWidget(Button.builder(Component.translatable("item.calvador.gui.rename"), btn -> renameSelected())
                .bounds(centerX - 55, btnY, 75, 20).build());
        renameButton.active = false;

        // Delete
        deleteButton = addRenderableWidget(Button.builder(Component.translatable("item.calvador.gui.delete"), btn -> confirmDelete())
                .bounds(centerX + 25, btnY, 75, 20).build());
        deleteButton.active = false;

        // Close
        closeButton = addRenderableWidget(Button.builder(Component.translatable("item.calvador.gui.close"), btn -> onClose())
                .bounds(centerX + 105, btnY, 70, 20).build());

        // Settings button
        settingsButton = addRenderableWidget(Button.builder(Component.literal("⚙"), btn -> Minecraft.getInstance().gui.setScreen(new ConfigScreen(this)))
                .bounds(this.width - 25, 5, 20, 20).build());

        // NBT Export
        exportNbtButton = addRenderableWidget(Button.builder(Component.literal("NBT Export"), btn -> {
            String sel = getSelectedName();
            // The null check still matters because a click can arrive for a selection that has
            // since been cleared.
            if (sel != null) ClientNetworkHandler.sendExportNbt(sel);
        }).bounds(centerX + 180, btnY, 65, 20).build());
        exportNbtButton.active = false;

        // NBT Import
        importNbtButton = addRenderableWidget(Button.builder(Component.literal("NBT Imp"), btn -> {
            Minecraft.getInstance().gui.setScreen(new ImportNbtScreen(this));
        }).bounds(centerX + 250, btnY, 55, 20).build());

        // Until a result comes back, the list and `filteredEntries` stay empty, so the "no
        // structures" text shows.
        ClientNetworkHandler.sendRequestStructureList();
    }

    /**
     * Reapplies whatever is in the search box, so a refreshed list keeps the user's current
     * filter.
     */
    public void onStructureList(List<NetworkHandler.StructureEntryInfo> entries) {
        this.structureEntries = entries;
        applyFilter();
        // Debug
        CalvaDorMod.LOGGER.info("onStructureList: received {} entries", entries.size());
    }

    private void applyFilter() {
        // Matching is a case-insensitive substring test: filter "tow" keeps "Tower" and
        // "Watchtower". A missing search box counts as an empty filter.
        String filter = searchBox != null ? searchBox.getValue().toLowerCase() : "";
        if (filter.isEmpty()) {
            filteredEntries = new ArrayList<>(structureEntries);
        } else {
            filteredEntries = new ArrayList<>();
            for (NetworkHandler.StructureEntryInfo e : structureEntries) {
                if (e.name().toLowerCase().contains(filter)) {
                    filteredEntries.add(e);
                }
            }
        }
        // This can be null if a list result arrives before `init`; the entries are still stored
        // and shown on the next filter.
        if (listWidget != null) {
            listWidget.updateEntries(filteredEntries);
        }
        // Button states are recomputed from whatever selection the widget reports after being
        // refilled.
        updateButtonStates();
    }

    /**
     * Export, load, rename and delete share one rule: enabled exactly when a row is selected.
     */
    private void updateButtonStates() {
        boolean hasSelection = listWidget.getSelected() != null;
        loadButton.active = hasSelection;
        renameButton.active = hasSelection;
        deleteButton.active = hasSelection;
        exportNbtButton.active = hasSelection;
    }

    private void saveNew() {
        // Passes the unfiltered list, so the save screen sees every existing name regardless of
        // the search text.
        Minecraft.getInstance().gui.setScreen(new SaveStructureScreen(this, structureEntries));
    }

    private String getSelectedName() {
        StructureListEntry entry = listWidget.getSelected();
        return entry != null ? entry.name : null;
    }

    private void loadSelected() {
        String name = getSelectedName();
        if (name != null) {
            // The data request is sent and the screen closes at once, without waiting for a reply.
            ClientNetworkHandler.sendRequestStructureData(name);
            onClose();
        }
    }

    private void renameSelected() {
        String name = getSelectedName();
        if (name != null) {
            // The request is sent only for a non-null, non-empty name that differs from the old
            // one. Cancelling or an unchanged name just returns here, and `init` then re-requests
            // the list.
            Minecraft.getInstance().gui.setScreen(new RenameScreen(name, newName -> {
                if (newName != null && !newName.isEmpty() && !newName.equals(name)) {
                    ClientNetworkHandler.sendRenameStructure(name, newName);
                }
                Minecraft.getInstance().gui.setScreen(this);
            }));
        }
    }

    /**
     * Together with `pendingConfirm`, this is the confirmation state; the overlay is active only
     * while both are set.
     */
    private String pendingName = null;

    private void confirmDelete() {
        String name = getSelectedName();
        if (name != null) {
            // Only arms the overlay; nothing is sent until the user clicks the first box in
            // `mouseClicked`.
            pendingConfirm = ConfirmAction.DELETE;
            pendingName = name;
        }
    }

    // --- Render ---

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        var txt = graphics.textRenderer();

        txt.accept(TextAlignment.CENTER, this.width / 2, 15, Component.translatable("item.calvador.gui.library_title"));

        // The overlay is drawn after `super` so it covers the widgets. Its two boxes (x `cx-55` to
        // `cx-5` and `cx+5` to `cx+55`, y `by` to `by+20`) must match the hit boxes in
        // `mouseClicked`.
        if (pendingConfirm == ConfirmAction.DELETE && pendingName != null) {
            graphics.fill(0, 0, this.width, this.height, 0xAA000000);
            txt.accept(TextAlignment.CENTER, this.width / 2, this.height / 2 - 20,
                    Component.translatable("item.calvador.gui.delete_confirm", pendingName));
            int cx = this.width / 2, by = this.height / 2 + 5;
            graphics.fill(cx - 55, by, cx - 5, by + 20, 0xFF555555);
            txt.accept(cx - 30, by + 6, Component.literal("Ja"));
            graphics.fill(cx + 5, by, cx + 55, by + 20, 0xFF555555);
            txt.accept(cx + 30, by + 6, Component.literal("Nein"));
        }

        // This text also appears when the search matches nothing, not only when the library is
        // empty.
        if (filteredEntries.isEmpty()) {
            txt.accept(TextAlignment.CENTER, this.width / 2, this.height / 2,
                    Component.translatable("item.calvador.gui.no_structures"));
        }

        // The preview label is shown only once preview data with a positive X size is present.
        if (StructurePreview.hasPreview() && StructurePreview.getData() != null) {
            BlockPos size = StructurePreview.getData().getSize();
            if (size != null && size.getX() > 0) {
                txt.accept(5, 5, Component.literal("Vorschau: " + StructurePreview.getName() + " (" + size.getX() + "x" + size.getY() + "x" + size.getZ() + ")"));
            }
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // While the overlay is up, clicks never reach the list or buttons. At width 400 the
        // confirm box covers x 145 to 195; a click outside both boxes returns false and the
        // overlay stays.
        if (pendingConfirm == ConfirmAction.DELETE && pendingName != null) {
            double mx = event.x(), my = event.y();
            int cx = this.width / 2;
            int yesX1 = cx - 55, yesY1 = this.height / 2 + 5;
            int noX1 = cx + 5, noY1 = this.height / 2 + 5;
            if (mx >= yesX1 && mx <= yesX1 + 50 && my >= yesY1 && my <= yesY1 + 20) {
                ClientNetworkHandler.sendDeleteStructure(pendingName);
                pendingConfirm = ConfirmAction.NONE;
                pendingName = null;
                // Asks for a fresh list so the deleted entry disappears once the new result is
                // delivered.
                ClientNetworkHandler.sendRequestStructureList();
                return true;
            }
            if (mx >= noX1 && mx <= noX1 + 50 && my >= noY1 && my <= noY1 + 20) {
                pendingConfirm = ConfirmAction.NONE;
                pendingName = null;
                return true;
            }
            return false;
        }
        return super.mouseClicked(event, doubleClick);
    }

    // --- Inner Classes ---

    private enum ConfirmAction { NONE, DELETE, SAVE }
    /**
     * Only `NONE` and `DELETE` are ever assigned in this class.
     */
    private ConfirmAction pendingConfirm = ConfirmAction.NONE;

    // --- Structure List Widget ---

    class StructureListWidget extends ObjectSelectionList<StructureListEntry> {

        public StructureListWidget(int x, int y, int width, int height, int entryHeight) {
            // The parent constructor takes width, height, top and row height but no x, so x is
            // applied separately.
            super(Minecraft.getInstance(), width, height, y, entryHeight);
            this.setX(x);
        }

        public void updateEntries(List<NetworkHandler.StructureEntryInfo> structures) {
            this.clearEntries();
            for (NetworkHandler.StructureEntryInfo info : structures) {
                // Each row keeps only the name and creation time; it is looked up by name for
                // every action.
                addEntry(new StructureListEntry(info.name(), info.created()));
            }
        }

        @Override
        public void setSelected(StructureListEntry entry) {
            // Calling `super` first makes `getSelected` already return the new row when
            // `updateButtonStates` runs.
            super.setSelected(entry);
            updateButtonStates();
            // Preview automatisch laden bei Row-Auswahl
            if (entry != null) {
                // Each non-null selection drops the old preview before requesting the new one, so
                // a stale preview is never labelled with the new selection.
                StructurePreview.clear();
                ClientNetworkHandler.sendRequestStructurePreview(entry.name);
            }
        }

        /**
         * Rows are 290 wide inside the 310-wide list.
         */
        public int getRowWidth() { return 290; }
    }

    // --- Structure List Entry ---

    class StructureListEntry extends ObjectSelectionList.Entry<StructureListEntry> {
        final String name;
        final long created;

        StructureListEntry(String name, long created) {
            this.name = name;
            this.created = created;
        }

        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
            var txt = graphics.textRenderer();
            // Centres 8-pixel-tall text vertically: with an 18-pixel row, (18 - 8) / 2 puts it 5
            // pixels below the row top.
            int textY = getY() + (getHeight() - 8) / 2;
            txt.accept(getX() + 5, textY, Component.literal(name));

            // A non-positive timestamp is treated as unknown and shown as "??".
            String dateStr = created > 0
                    ? DATE_FORMAT.format(Instant.ofEpochMilli(created))
                    : "??";
            int dateWidth = Minecraft.getInstance().font.width(dateStr);
            // Right-aligns the date 5 pixels inside the list's right edge, using the enclosing
            // screen's list widget for that edge.
            txt.accept(StructureLibraryScreen.this.listWidget.getRight() - dateWidth - 5, textY, Component.literal(dateStr));
        }

        @Override
        public Component getNarration() { return Component.literal(name); }
    }

    // --- Rename Dialog ---

    static class RenameScreen extends Screen {
        private final String originalName;
        private final Consumer<String> callback;
        private EditBox nameField;

        RenameScreen(String originalName, Consumer<String> callback) {
            super(Component.translatable("item.calvador.gui.rename_title"));
            this.originalName = originalName;
            this.callback = callback;
        }

        @Override
        protected void init() {
            int cx = this.width / 2;

            nameField = new EditBox(Minecraft.getInstance().font, cx - 100, this.height / 2 - 20, 200, 20, Component.translatable("item.calvador.gui.rename_label"));
            // Pre-filled with the current name, so confirming unchanged text yields the original
            // name.
            nameField.setValue(originalName);
            nameField.setMaxLength(64);
            addRenderableWidget(nameField);
            setInitialFocus(nameField);

            addRenderableWidget(Button.builder(Component.translatable("item.calvador.gui.rename_button"), btn -> {
                // Input is trimmed, and blank input becomes null, which the caller treats as a
                // cancel.
                String newName = nameField.getValue().trim();
                if (!newName.isEmpty()) {
                    callback.accept(newName);
                } else {
                    callback.accept(null);
                }
            }).bounds(cx - 50, this.height / 2 + 10, 100, 20).build());
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
            // The title is drawn 45 pixels above centre, above the field at `height/2 - 20`.
            graphics.textRenderer().accept(TextAlignment.CENTER, this.width / 2, this.height / 2 - 45, this.title);
        }

        @Override public boolean isPauseScreen() { return false; }
    }
}
