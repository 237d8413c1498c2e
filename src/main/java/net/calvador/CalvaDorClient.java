/*
 * Client-side entry point that registers the selection and ghost-block renderers, the client
 * network receivers and five key mappings. The keys are polled at the end of each client tick. The
 * settings key opens the config screen at any time. The rotate and mirror keys act only while
 * GhostBlockHandler reports an active placement; each press changes that class's shared static
 * transform state and echoes the new state to the player's chat.
 */
package net.calvador;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.calvador.item.GhostBlockHandler;
import net.calvador.network.ClientNetworkHandler;
import net.calvador.render.GhostBlockRenderer;
import net.calvador.render.SelectionRenderer;
import net.calvador.screen.ConfigScreen;

public class CalvaDorClient implements ClientModInitializer {

    /**
     * Held in static fields so the tick callback registered in registerKeybinds can poll them
     * after registration.
     */
    private static KeyMapping rotateKey;
    private static KeyMapping rotateCCWKey;
    private static KeyMapping mirrorXKey;
    private static KeyMapping mirrorZKey;
    private static KeyMapping settingsKey;

    @Override
    public void onInitializeClient() {
        SelectionRenderer.register();
        GhostBlockRenderer.register();
        ClientNetworkHandler.registerReceivers();
        registerKeybinds();
    }

    /**
     * Uses Minecraft § formatting codes: an active mirror axis is green (§a) and an inactive one
     * dark gray (§8). For example, rotation 90 with only mirrorX set shows "Rotation: 90°"
     * followed by a green X and a gray Z.
     */
    private static Component statusText() {
        int rot = GhostBlockHandler.getRotation();
        String mx = GhostBlockHandler.isMirrorX() ? "\u00a7aX" : "\u00a78X";
        String mz = GhostBlockHandler.isMirrorZ() ? "\u00a7aZ" : "\u00a78Z";
        return Component.literal(String.format("\u00a77Rotation: \u00a7f%d\u00b0  \u00a77Spiegel: %s %s", rot, mx, mz));
    }

    private void registerKeybinds() {
        // All five mappings share this one category, namespaced by the mod ID.
        KeyMapping.Category category = new KeyMapping.Category(
                Identifier.fromNamespaceAndPath(CalvaDorMod.MOD_ID, "key_category"));

        // R is only the default binding; players can rebind each key in the controls menu.
        rotateKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.calvador.rotate",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_R,
                category
        ));

        rotateCCWKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.calvador.rotate_ccw",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_T,
                category
        ));

        mirrorXKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.calvador.mirror_x",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_F,
                category
        ));

        mirrorZKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.calvador.mirror_z",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_G,
                category
        ));

        settingsKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.calvador.settings",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_F6,
                category
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick returns true once per queued press, so the while loop handles every
            // press made since the last tick rather than just one.
            while (settingsKey.consumeClick()) {
                Minecraft.getInstance().gui.setScreen(new ConfigScreen());
            }
            // The settings key is handled above this check so it works even when nothing is being
            // placed.
            if (!GhostBlockHandler.isPlacementActive()) return;
            while (rotateKey.consumeClick()) {
                GhostBlockHandler.rotateClockwise();
                // The player can be null, for example when no world is loaded, so the chat echo is
                // skipped then.
                if (client.player != null) {
                    client.player.sendSystemMessage(statusText());
                }
            }
            // Uses the same pattern as the clockwise key, but the rotation steps back by 90
            // degrees.
            while (rotateCCWKey.consumeClick()) {
                GhostBlockHandler.rotateCounterClockwise();
                if (client.player != null) {
                    client.player.sendSystemMessage(statusText());
                }
            }
            while (mirrorXKey.consumeClick()) {
                GhostBlockHandler.toggleMirrorX();
                if (client.player != null) {
                    client.player.sendSystemMessage(statusText());
                }
            }
            while (mirrorZKey.consumeClick()) {
                GhostBlockHandler.toggleMirrorZ();
                if (client.player != null) {
                    client.player.sendSystemMessage(statusText());
                }
            }
        });
    }
}
