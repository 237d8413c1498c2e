// Stand-in for Minecraft's Byte/Short/Long/Float/Double tags and Byte/Long array tags: a type id and its value.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.StringJoiner;

public final class ValueTag implements Tag {
    private static final String SUFFIXES = "_bs_LfdB____L"; // SNBT suffix by type id
    private final byte id;
    private final Object value; // Byte, Short, Long, Float, Double, byte[] or long[] matching the id

    ValueTag(byte id, Object value) {
        this.id = id;
        this.value = Objects.requireNonNull(value);
    }

    static ValueTag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return new ValueTag(id, in.readByte());
            case 2: return new ValueTag(id, in.readShort());
            case 4: return new ValueTag(id, in.readLong());
            case 5: return new ValueTag(id, in.readFloat());
            case 6: return new ValueTag(id, in.readDouble());
            case 7: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new ValueTag(id, bytes);
            }
            case 12: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new ValueTag(id, longs);
            }
            // Id 0, the end tag, also lands here and throws; Minecraft reads it as an end tag.
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    public Object value() { return value; }

    @Override
    public byte getId() { return id; }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte((Byte) value);
            case 2 -> out.writeShort((Short) value);
            case 4 -> out.writeLong((Long) value);
            case 5 -> out.writeFloat((Float) value);
            case 6 -> out.writeDouble((Double) value);
            case 7 -> {
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
            }
            default -> {
                out.writeInt(((long[]) value).length);
                for (long v : (long[]) value) out.writeLong(v);
            }
        }
    }

    @Override
    public ValueTag copy() {
        if (!value.getClass().isArray()) return this;
        int length = Array.getLength(value);
        Object copy = Array.newInstance(value.getClass().getComponentType(), length);
        System.arraycopy(value, 0, copy, 0, length);
        return new ValueTag(id, copy);
    }

    @Override
    public boolean equals(Object o) { return o instanceof ValueTag v && id == v.id && Objects.deepEquals(value, v.value); }

    @Override
    public int hashCode() { return 31 * id + Arrays.deepHashCode(new Object[]{value}); }

    @Override
    public String toString() {
        if (!value.getClass().isArray()) return value.toString() + SUFFIXES.charAt(id);
        StringJoiner joiner = new StringJoiner(",", id == 7 ? "[B;" : "[L;", "]");
        for (int i = 0; i < Array.getLength(value); i++) joiner.add(Array.get(value, i).toString() + SUFFIXES.charAt(id));
        return joiner.toString();
    }
}
