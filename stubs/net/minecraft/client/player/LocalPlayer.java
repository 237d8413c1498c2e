// Stand-in for Minecraft's LocalPlayer: the player as the client sees it.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {

    public LocalPlayer(ClientLevel level, UUID uuid, Vec3 eyePosition, ItemStack mainHandItem) {
        super(level, uuid, eyePosition, mainHandItem);
    }
}
