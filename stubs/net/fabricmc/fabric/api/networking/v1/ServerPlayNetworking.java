// Stand-in for Fabric API's ServerPlayNetworking: the server's receivers and packets to the client.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerPlayNetworking {

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.serverboundPlay().registerReceiver(type, handler::receive);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        // Ignores player and queues for one client; Fabric API sends to that player.
        PayloadTypeRegistry.clientboundPlay().send(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player) {}
}
