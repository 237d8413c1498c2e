/*
 * Turns the vanilla wooden hoe into a selection and placement tool through two Fabric use
 * callbacks. Block clicks either place or cancel the client-side ghost structure, or edit the
 * player's server-side selection and sync it back to that player. Air clicks open the structure
 * library when sneaking, or place the active ghost structure. Placement is driven entirely from
 * the client: it reads the crosshair target and GhostBlockHandler's transform, then sends a place
 * request.
 */
package net.calvador.item;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.calvador.config.ModConfig;
import net.calvador.network.ClientNetworkHandler;
import net.calvador.network.NetworkHandler;
import net.calvador.screen.StructureLibraryScreen;
import net.calvador.selection.SelectionManager;
import net.calvador.structure.StructureData;

public class HoeInteractionHandler {

    public static void register() {
        // Block clicks. Any item other than the wooden hoe returns PASS so vanilla handling
        // continues.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() != Items.WOODEN_HOE) return InteractionResult.PASS;

            if (world.isClientSide() && GhostBlockHandler.isPlacementActive()) {
                if (player.isShiftKeyDown()) {
                    GhostBlockHandler.clearPlacement();
                    StructureLibraryScreen.open();
                } else {
                    // Sneaking cancels the placement and reopens the library; a plain click places
                    // the structure at the crosshair.
                    tryPlaceStructure(player);
                }
                // The placement is the client's alone: FAIL keeps this click from the server
                return InteractionResult.FAIL;
            }

            // Sneak-clicking without an active placement clears the selection.
            if (player.isShiftKeyDown()) {
                // On the logical client, SUCCESS lets the click reach the server, where the lines
                // below clear the selection.
                if (world.isClientSide()) return InteractionResult.SUCCESS;
                ServerPlayer sp = (ServerPlayer) player;
                SelectionManager.clearSelection(sp);
                sp.sendSystemMessage(Component.translatable("item.calvador.wooden_mattock.selection_cleared"));
                NetworkHandler.syncSelection(sp);
                return InteractionResult.SUCCESS;
            }

            // The client returns here, and the rest of the handler runs only on the server, which
            // owns the selection.
            if (world.isClientSide()) return InteractionResult.SUCCESS;
            ServerPlayer serverPlayer = (ServerPlayer) player;

            // The mode comes from the static ModConfig, so one setting applies to every player the
            // server handles.
            if (ModConfig.getSelectionMode() == ModConfig.SelectionMode.SINGLE) {
                boolean added = SelectionManager.toggleSingleBlock(serverPlayer, hitResult.getBlockPos());
                if (added) {
                    // The result of toggleSingleBlock decides whether the green "added" or the red
                    // "removed" message is sent.
                    serverPlayer.sendSystemMessage(Component.literal("§aBlock hinzugefuegt: " + hitResult.getBlockPos().toShortString()));
                } else {
                    serverPlayer.sendSystemMessage(Component.literal("§cBlock entfernt: " + hitResult.getBlockPos().toShortString()));
                }
                NetworkHandler.syncSelection(serverPlayer);
                return InteractionResult.SUCCESS;
            }

            // Clicks alternate between corners: the first click sets corner 1, and a click made
            // while corner 1 exists sets corner 2.
            if (SelectionManager.hasCorner1(serverPlayer)) {
                SelectionManager.setCorner2(serverPlayer, hitResult.getBlockPos());
                serverPlayer.sendSystemMessage(Component.translatable(
                        "item.calvador.wooden_mattock.pos2_set",
                        hitResult.getBlockPos().getX(),
                        hitResult.getBlockPos().getY(),
                        hitResult.getBlockPos().getZ()
                ));
            } else {
                SelectionManager.setCorner1(serverPlayer, hitResult.getBlockPos());
                serverPlayer.sendSystemMessage(Component.translatable(
                        "item.calvador.wooden_mattock.pos1_set",
                        hitResult.getBlockPos().getX(),
                        hitResult.getBlockPos().getY(),
                        hitResult.getBlockPos().getZ()
                ));
            }

            // The updated selection is synced back to the player's client.
            NetworkHandler.syncSelection(serverPlayer);
            return InteractionResult.SUCCESS;
        });

        // Item use without a targeted block, such as clicking in the air.
        UseItemCallback.EVENT.register((player, world, hand) -> {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.getItem() != Items.WOODEN_HOE) return InteractionResult.PASS;

            if (player.isShiftKeyDown()) {
                // Only the client opens the screen; an active placement is cleared first, so the
                // library starts fresh.
                if (world.isClientSide()) {
                    if (GhostBlockHandler.isPlacementActive()) {
                        GhostBlockHandler.clearPlacement();
                        StructureLibraryScreen.open();
                    } else {
                        StructureLibraryScreen.open();
                    }
                }
                return InteractionResult.SUCCESS;
            }

            // With a placement active, a plain air click places the structure at the crosshair
            // target.
            if (GhostBlockHandler.isPlacementActive()) {
                if (world.isClientSide()) {
                    tryPlaceStructure(player);
                }
                return InteractionResult.SUCCESS;
            }

            // PASS leaves normal hoe use untouched when nothing is being placed.
            return InteractionResult.PASS;
        });
    }

    /**
     * Reads the client's crosshair hit instead of an event argument, so both callbacks can use it,
     * including the item callback, which has no hit result.
     */
    private static void tryPlaceStructure(Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.hitResult == null) return;
        HitResult hitResult = mc.hitResult;
        if (hitResult.getType() == HitResult.Type.MISS) return;
        if (!(hitResult instanceof BlockHitResult blockHit)) return;
        BlockPos targetPos = blockHit.getBlockPos();
        if (targetPos == null) return;
        // The position steps out of the clicked face, so the structure's base starts in the
        // adjacent block rather than replacing the clicked one.
        targetPos = targetPos.relative(blockHit.getDirection());
        int targetX = targetPos.getX();
        int targetY = targetPos.getY();
        int targetZ = targetPos.getZ();

        StructureData activeStructure = GhostBlockHandler.getActiveStructure();
        String activeName = GhostBlockHandler.getActiveName();
        if (activeStructure == null || activeName == null) return;

        // Center the structure horizontally on the targeted position
        if (activeStructure.getSize() != null) {
            // Integer division centres the structure on X and Z but not on Y. For example, a size
            // X of 5 at target X 10 gives 10 - 2 = 8, so it spans 8 to 12.
            targetX -= activeStructure.getSize().getX() / 2;
            targetZ -= activeStructure.getSize().getZ() / 2;
        }

        BlockPos placePos = new BlockPos(targetX, targetY, targetZ);

        // The placement is not cleared after sending, so repeated clicks can place the same
        // structure again with its current transform.
        ClientNetworkHandler.sendPlaceRequest(activeName, placePos, GhostBlockHandler.getRotation(), GhostBlockHandler.isMirrorX(), GhostBlockHandler.isMirrorZ());
    }
}
