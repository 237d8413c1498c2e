/*
 * Keeps one Selection per player in a static map keyed by UUID, created on first access through
 * getSelection. handleBlockClick routes a click by the configured mode. SINGLE toggles the clicked
 * block. Any other mode fills corner 1 and then corner 2, clearing an existing area first. The
 * has* queries never add entries, while clearSelection and removePlayer drop the entry so the next
 * access starts from a new Selection.
 */
package net.calvador.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.calvador.config.ModConfig;

public class SelectionManager {
    /**
     * Entries stay until clearSelection or removePlayer removes them; nothing else prunes the map.
     */
    private static final Map<UUID, Selection> PLAYER_SELECTIONS = new HashMap<>();

    public static void initialize() {
    }

    public static Selection getSelection(ServerPlayer player) {
        // computeIfAbsent stores the new Selection, so every later call for the same player
        // returns and mutates that one instance.
        return PLAYER_SELECTIONS.computeIfAbsent(player.getUUID(), k -> new Selection());
    }

    public static void handleBlockClick(ServerPlayer player, BlockPos pos) {
        if (ModConfig.getSelectionMode() == ModConfig.SelectionMode.SINGLE) {
            Selection sel = getSelection(player);
            sel.toggleSingleBlock(pos);
        } else {
            Selection sel = getSelection(player);
            // The area is cleared before the corner check below, so that check sees the state
            // after the reset.
            if (sel.hasAreaSelection()) {
                // Reset to corner selection
                sel.clearArea();
            }
            // The first click fills corner 1; while corner 1 stays set, each later click goes to
            // corner 2, replacing any earlier one.
            if (sel.getCorner1() == null) {
                sel.setCorner1(pos);
            } else {
                sel.setCorner2(pos);
            }
        }
    }

    public static boolean toggleSingleBlock(ServerPlayer player, BlockPos pos) {
        Selection sel = getSelection(player);
        return sel.toggleSingleBlock(pos);
    }

    public static void setCorner1(ServerPlayer player, BlockPos pos) {
        Selection sel = getSelection(player);
        sel.setCorner1(pos);
    }

    public static void setCorner2(ServerPlayer player, BlockPos pos) {
        Selection sel = getSelection(player);
        sel.setCorner2(pos);
    }

    public static boolean hasCorner1(ServerPlayer player) {
        // Uses get rather than getSelection, so a query never creates an entry and an unknown
        // player reports false.
        Selection sel = PLAYER_SELECTIONS.get(player.getUUID());
        return sel != null && sel.getCorner1() != null;
    }

    public static boolean hasCorner2(ServerPlayer player) {
        Selection sel = PLAYER_SELECTIONS.get(player.getUUID());
        return sel != null && sel.getCorner2() != null;
    }

    public static boolean hasCompleteSelection(ServerPlayer player) {
        Selection sel = PLAYER_SELECTIONS.get(player.getUUID());
        return sel != null && sel.isComplete();
    }

    public static void clearSelection(ServerPlayer player) {
        PLAYER_SELECTIONS.remove(player.getUUID());
    }

    public static void removePlayer(ServerPlayer player) {
        PLAYER_SELECTIONS.remove(player.getUUID());
    }
}
