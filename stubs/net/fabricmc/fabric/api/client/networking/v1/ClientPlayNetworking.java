// Stand-in for Fabric API's ClientPlayNetworking: the client's receivers and packets to the server.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPlayNetworking {

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.clientboundPlay().registerReceiver(type, handler::receive);
    }

    public static void send(CustomPacketPayload payload) {
        // Only queues the packet for PayloadTypeRegistry.deliver; Fabric API sends it to the
        // server.
        PayloadTypeRegistry.serverboundPlay().send(payload);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(Minecraft client, LocalPlayer player) {}
}
