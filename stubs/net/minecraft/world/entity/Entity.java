// Stand-in for Minecraft's Entity: an id, the eyes' position, chat.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final UUID uuid;
    private final Vec3 eyePosition;

    public Entity(UUID uuid, Vec3 eyePosition) {
        this.uuid = uuid;
        this.eyePosition = eyePosition;
    }

    public UUID getUUID() { return uuid; }
    public Vec3 getEyePosition() { return eyePosition; }

    /** Shows the message in chat, without its formatting codes. */
    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString().replaceAll("\u00a7.", ""));
    }
}
