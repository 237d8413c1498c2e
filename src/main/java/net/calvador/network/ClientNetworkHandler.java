/*
 * Connects the client to the server for structure library actions. registerReceivers installs one
 * handler per server-to-client payload type, and the static send methods turn user actions into
 * client-to-server payloads whose replies come back through those handlers. Every handler defers
 * its work with execute so that screens, the player and static placement or render state are only
 * touched on the client thread. List replies reach a screen only if that screen is currently open.
 * Structure and preview data arrive as UTF-8 JSON bytes, which the shared Gson instance parses
 * into StructureData.
 */
package net.calvador.network;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.calvador.CalvaDorMod;
import net.calvador.item.GhostBlockHandler;
import net.calvador.render.SelectionRenderer;
import net.calvador.screen.ImportNbtScreen;
import net.calvador.screen.StructureLibraryScreen;
import net.calvador.structure.StructureData;
import net.calvador.structure.StructurePreview;

public class ClientNetworkHandler {
    
    /**
     * Shared by the structure-data and preview handlers, which only use it inside execute
     * callbacks.
     */
    private static final Gson GSON = new Gson();
    
    /**
     * Needs to have run before the server sends any of these replies, since each call binds one
     * payload TYPE to its handler.
     */
    public static void registerReceivers() {
        // Structure list response
        ClientPlayNetworking.registerGlobalReceiver(
                NetworkHandler.StructureListPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        Screen currentScreen = context.client().gui.screen();
                        // If the player has closed or switched away from the library screen before
                        // the reply arrives, the list is dropped and nothing is cached for later.
                        if (currentScreen instanceof StructureLibraryScreen screen) {
                            screen.onStructureList(payload.entries());
                        }
                    });
                }
        );
        
        // Import NBT list response
        ClientPlayNetworking.registerGlobalReceiver(
                NetworkHandler.ImportNbtListPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        Screen currentScreen = context.client().gui.screen();
                        // Same rule as the structure list: the names are delivered only while the
                        // import screen is the open screen.
                        if (currentScreen instanceof ImportNbtScreen screen) {
                            screen.onNbtList(payload.names());
                        }
                    });
                }
        );
        
        // Structure data response
        ClientPlayNetworking.registerGlobalReceiver(
                NetworkHandler.StructureDataPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        try {
                            // The bytes are decoded as UTF-8, so the server has to encode the JSON
                            // the same way or non-ASCII names and values come out garbled.
                            String json = new String(payload.jsonData(), StandardCharsets.UTF_8);
                            StructureData data = GSON.fromJson(json, StructureData.class);
                            // Gson can return null instead of throwing, for example on empty
                            // input, so this check covers what the catch block does not.
                            if (data != null) {
                                // The payload's name is applied to the parsed object, so the name
                                // the request was made under is the one placement and the chat
                                // message use.
                                data.setName(payload.name());
                                // Switches the client into placement mode with this structure;
                                // GhostBlockRenderer reads that state every frame to draw the
                                // outline.
                                GhostBlockHandler.startPlacement(payload.name(), data);
                                
                                // The player can be null if the client left the world between
                                // receipt and execution, so the chat message is skipped while
                                // placement still starts.
                                if (context.client().player != null) {
                                    context.client().player.sendSystemMessage(
                                            Component.translatable("item.calvador.message.loaded", 
                                                    payload.name()));
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON or a failure in startPlacement is only logged; the
                            // player sees no message.
                            CalvaDorMod.LOGGER.error("Failed to parse structure data", e);
                        }
                    });
                }
        );
        
        // Selection sync
        ClientPlayNetworking.registerGlobalReceiver(
                NetworkHandler.SelectionSyncPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        // When hasSelection is false the six coordinates are ignored and the
                        // highlighted box is removed.
                        if (payload.hasSelection()) {
                            SelectionRenderer.setSelection(
                                    new BlockPos(payload.x1(), payload.y1(), payload.z1()),
                                    new BlockPos(payload.x2(), payload.y2(), payload.z2())
                            );
                        } else {
                            SelectionRenderer.clearSelection();
                        }
                    });
                }
        );
        
        // Single block selection sync
        ClientPlayNetworking.registerGlobalReceiver(
                NetworkHandler.SingleBlockSelectionPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        SelectionRenderer.setSingleSelection(payload.blocks());
                    });
                }
        );
        
        // Place confirm
        ClientPlayNetworking.registerGlobalReceiver(
                NetworkHandler.PlaceConfirmPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        // A failed placement produces no message on the client; only success is
                        // reported, with the name and block count filled into the translation.
                        if (payload.success() && context.client().player != null) {
                            context.client().player.sendSystemMessage(
                                    Component.translatable("item.calvador.message.placed", 
                                            payload.name(), payload.blockCount()));
                        }
                    });
                }
        );
        
        // Structure preview data
        ClientPlayNetworking.registerGlobalReceiver(
                NetworkHandler.StructurePreviewPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        try {
                            String json = new String(payload.jsonData(), StandardCharsets.UTF_8);
                            StructureData previewData = GSON.fromJson(json, StructureData.class);
                            if (previewData != null) {
                                previewData.setName(payload.name());
                                // Stored as a preview only and does not call startPlacement, so
                                // browsing previews never enters placement mode.
                                StructurePreview.set(payload.name(), previewData);
                            }
                        } catch (Exception e) {
                            CalvaDorMod.LOGGER.error("Failed to parse preview data", e);
                        }
                    });
                }
        );
    }
    
    // Send methods
    public static void sendPlaceRequest(String name, BlockPos pos, int rotation, boolean mirrorX, boolean mirrorZ) {
        // The position is flattened into three ints; rotation is sent as-is, and the renderer only
        // distinguishes 90, 180 and 270.
        ClientPlayNetworking.send(new NetworkHandler.PlaceStructurePayload(
                name, pos.getX(), pos.getY(), pos.getZ(), rotation, mirrorX, mirrorZ));
    }
    
    public static void sendSaveStructure(String name) {
        ClientPlayNetworking.send(new NetworkHandler.SaveStructurePayload(name));
    }
    
    /**
     * The reply arrives as StructureListPayload and only reaches the user if
     * StructureLibraryScreen is still open.
     */
    public static void sendRequestStructureList() {
        ClientPlayNetworking.send(new NetworkHandler.RequestStructureListPayload());
    }
    
    public static void sendRequestStructureData(String name) {
        // The server answers with StructureDataPayload, whose handler above begins ghost
        // placement.
        ClientPlayNetworking.send(new NetworkHandler.RequestStructureDataPayload(name));
    }
    
    public static void sendDeleteStructure(String name) {
        ClientPlayNetworking.send(new NetworkHandler.DeleteStructurePayload(name));
    }
    
    public static void sendRenameStructure(String oldName, String newName) {
        ClientPlayNetworking.send(new NetworkHandler.RenameStructurePayload(oldName, newName));
    }
    
    public static void sendRequestStructurePreview(String name) {
        // Answered by StructurePreviewPayload, which fills StructurePreview without starting
        // placement.
        ClientPlayNetworking.send(new NetworkHandler.RequestStructurePreviewPayload(name));
    }
    
    public static void sendExportNbt(String name) {
        ClientPlayNetworking.send(new NetworkHandler.ExportNbtPayload(name));
    }
    
    public static void sendRequestImportNbtList() {
        // The reply arrives as ImportNbtListPayload and is shown only if ImportNbtScreen is open.
        ClientPlayNetworking.send(new NetworkHandler.RequestImportNbtListPayload());
    }
    
    public static void sendImportNbt(String name) {
        ClientPlayNetworking.send(new NetworkHandler.ImportNbtPayload(name));
    }
}
