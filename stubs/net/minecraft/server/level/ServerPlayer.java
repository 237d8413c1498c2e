// Stand-in for Minecraft's ServerPlayer: the player as the server sees it.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {

    public ServerPlayer(ServerLevel level, UUID uuid, Vec3 eyePosition, ItemStack mainHandItem) {
        super(level, uuid, eyePosition, mainHandItem);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }
}
