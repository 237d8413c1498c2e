// Stand-in for Minecraft's Tag: one NBT value that writes and reads its binary payload.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    void write(DataOutput out) throws IOException;

    Tag copy();

    /**
     * Reads with no size or depth limit here; Minecraft counts bytes against an NbtAccounter and
     * throws past its limit.
     */
    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 3: return IntTag.valueOf(in.readInt());
            case 8: return StringTag.valueOf(in.readUTF());
            case 9: {
                byte type = in.readByte();
                int count = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < count; i++) {
                    Tag element = read(type, in);
                    list.add(element instanceof CompoundTag c ? ListTag.unwrap(c) : element);
                }
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (byte type; (type = in.readByte()) != 0; ) compound.put(in.readUTF(), read(type, in));
                return compound;
            }
            case 11: {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new IntArrayTag(values);
            }
            default: return ValueTag.read(id, in);
        }
    }
}
