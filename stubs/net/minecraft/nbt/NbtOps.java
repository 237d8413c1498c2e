// Stand-in for Minecraft's NbtOps: DynamicOps over NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    protected NbtOps() {}

    @Override
    public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createNumeric(Number value) {
        if (value instanceof Integer i) return IntTag.valueOf(i);
        if (value instanceof Byte || value instanceof Short || value instanceof Long || value instanceof Float) {
            return new ValueTag((byte) (value instanceof Byte ? 1 : value instanceof Short ? 2 : value instanceof Long ? 4 : 5), value);
        }
        return new ValueTag((byte) 6, value.doubleValue());
    }

    @Override
    public Tag createList(List<Tag> values) {
        byte type = values.isEmpty() ? 0 : values.get(0).getId();
        if ((type == 1 || type == 3 || type == 4) && values.stream().allMatch(t -> t.getId() == type)) {
            if (type == 3) return new IntArrayTag(values.stream().mapToInt(t -> ((IntTag) t).value()).toArray());
            Object array = Array.newInstance(type == 1 ? byte.class : long.class, values.size());
            for (int i = 0; i < values.size(); i++) Array.set(array, i, ((ValueTag) values.get(i)).value());
            return new ValueTag((byte) (type == 1 ? 7 : 12), array);
        }
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag compound = new CompoundTag();
        values.forEach(compound::put);
        return compound;
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input instanceof CompoundTag c) {
            Map<String, U> map = new LinkedHashMap<>();
            for (String key : c.keySet()) map.put(key, convertTo(outOps, c.get(key)));
            return outOps.createMap(map);
        }
        if (input instanceof ListTag l) {
            List<U> list = new ArrayList<>();
            for (int i = 0; i < l.size(); i++) list.add(convertTo(outOps, l.get(i)));
            return outOps.createList(list);
        }
        if (input instanceof StringTag s) return outOps.createString(s.value());
        if (input instanceof IntTag i) return outOps.createNumeric(i.value());
        // Array and number tags reach outOps through createNumeric and createList here, not
        // through typed creators such as createIntList.
        Object value = input instanceof IntArrayTag a ? a.getAsIntArray() : ((ValueTag) input).value();
        if (value instanceof Number n) return outOps.createNumeric(n);
        List<U> list = new ArrayList<>();
        for (int i = 0; i < Array.getLength(value); i++) list.add(outOps.createNumeric((Number) Array.get(value, i)));
        return outOps.createList(list);
    }
}
