// Stand-in for Minecraft's ListTag: a list of tags, mixed types stored as {"":tag} wrappers like the game does.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public byte getId() { return 9; }

    public boolean add(Tag tag) { return list.add(Objects.requireNonNull(tag)); }
    public int size() { return list.size(); }
    public Tag get(int index) { return list.get(index); }

    public int getIntOr(int index, int defaultValue) {
        return index >= 0 && index < list.size() && list.get(index) instanceof IntTag i ? i.value() : defaultValue;
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.copy());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte type = 0;
        for (Tag tag : list) type = type == 0 || type == tag.getId() ? tag.getId() : 10;
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag tag : list) {
            if (type == 10 && !(tag instanceof CompoundTag c && !isWrapper(c))) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("", tag);
                tag = wrapper;
            }
            tag.write(out);
        }
    }

    private static boolean isWrapper(CompoundTag tag) { return tag.keySet().size() == 1 && tag.contains(""); }

    static Tag unwrap(CompoundTag tag) { return isWrapper(tag) ? tag.get("") : tag; }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && list.equals(l.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[", "]");
        for (Tag tag : list) joiner.add(tag.toString());
        return joiner.toString();
    }
}
