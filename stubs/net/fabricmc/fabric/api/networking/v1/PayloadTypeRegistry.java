// Stand-in for Fabric API's PayloadTypeRegistry: one direction's codecs, receivers and queued packets.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<C> {
    private static final PayloadTypeRegistry<ServerPlayNetworking.Context> SERVERBOUND = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<ClientPlayNetworking.Context> CLIENTBOUND = new PayloadTypeRegistry<>();

    private final Map<Identifier, StreamCodec<ByteBuf, CustomPacketPayload>> codecs = new HashMap<>();
    private final Map<Identifier, BiConsumer<CustomPacketPayload, C>> receivers = new HashMap<>();
    private final Queue<Packet> queue = new ArrayDeque<>();

    private record Packet(Identifier id, ByteBuf bytes) {}

    public static PayloadTypeRegistry<ServerPlayNetworking.Context> serverboundPlay() { return SERVERBOUND; }

    public static PayloadTypeRegistry<ClientPlayNetworking.Context> clientboundPlay() { return CLIENTBOUND; }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
        // A second registration of the same id silently replaces the codec here, and nothing is
        // returned; Fabric API throws IllegalArgumentException for a duplicate id and returns the
        // type with its codec.
        codecs.put(type.id(), (StreamCodec<ByteBuf, CustomPacketPayload>) codec);
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void registerReceiver(CustomPacketPayload.Type<T> type, BiConsumer<T, C> receiver) {
        receivers.put(type.id(), (BiConsumer<CustomPacketPayload, C>) receiver);
    }

    /** Encodes the payload with the codec registered for this direction and queues the bytes. */
    public void send(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<ByteBuf, CustomPacketPayload> codec = codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered for this direction");
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(bytes, payload);
        queue.add(new Packet(id, bytes));
    }

    /** Decodes each queued packet and hands it to its receiver; false when nothing was queued. */
    public boolean deliver(C context) {
        if (queue.isEmpty()) return false;
        while (!queue.isEmpty()) {
            Packet packet = queue.poll();
            CustomPacketPayload payload = codecs.get(packet.id()).decode(packet.bytes());
            BiConsumer<CustomPacketPayload, C> receiver = receivers.get(packet.id());
            if (receiver != null) receiver.accept(payload, context);
        }
        return true;
    }
}
