// Stand-in for Minecraft's ByteBufCodecs: the codecs of numbers, booleans, strings, byte arrays and lists.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ByteBufCodecs {

    public static final StreamCodec<ByteBuf, Integer> INT = new StreamCodec<>() {
        public Integer decode(ByteBuf buf) { return buf.readInt(); }
        public void encode(ByteBuf buf, Integer value) { buf.writeInt(value); }
    };

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        public Integer decode(ByteBuf buf) {
            int value = 0;
            for (int shift = 0; shift < 35; shift += 7) {
                byte b = buf.readByte();
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
            throw new IllegalArgumentException("VarInt too big");
        }
        public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };

    public static final StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }
        public void encode(ByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    public static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return new StreamCodec<>() {
            public byte[] decode(ByteBuf buf) {
                int length = VAR_INT.decode(buf);
                // Oversize input throws IllegalArgumentException in this stub, where Minecraft
                // throws Netty's DecoderException, or EncoderException when encoding.
                if (length > maxSize) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxSize);
                byte[] bytes = new byte[length];
                buf.readBytes(bytes);
                return bytes;
            }
            public void encode(ByteBuf buf, byte[] value) {
                if (value.length > maxSize) throw new IllegalArgumentException("ByteArray with size " + value.length + " is bigger than allowed " + maxSize);
                VAR_INT.encode(buf, value.length);
                buf.writeBytes(value);
            }
        };
    }

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        StreamCodec<ByteBuf, byte[]> bytes = byteArray(maxLength * 3);
        return new StreamCodec<>() {
            public String decode(ByteBuf buf) {
                String value = new String(bytes.decode(buf), StandardCharsets.UTF_8);
                // A too long string also throws IllegalArgumentException here, not Minecraft's
                // DecoderException or EncoderException.
                if (value.length() > maxLength) throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
                return value;
            }
            public void encode(ByteBuf buf, String value) {
                if (value.length() > maxLength) throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
                bytes.encode(buf, value.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> new StreamCodec<>() {
            public List<V> decode(B buf) {
                int count = VAR_INT.decode(buf);
                // The count sets the list's initial capacity as read; Minecraft caps that capacity
                // at 65536 and checks the count against a maximum.
                List<V> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) list.add(element.decode(buf));
                return list;
            }
            public void encode(B buf, List<V> value) {
                VAR_INT.encode(buf, value.size());
                for (V v : value) element.encode(buf, v);
            }
        };
    }
}
