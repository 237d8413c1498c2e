// Stand-in for Minecraft's IntArrayTag: an array of 32-bit integers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringJoiner;

public class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) { this.values = values; }

    public int[] getAsIntArray() { return values; }

    @Override
    public byte getId() { return 11; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeInt(v);
    }

    @Override
    public IntArrayTag copy() { return new IntArrayTag(values.clone()); }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag a && Arrays.equals(values, a.values); }

    @Override
    public int hashCode() { return Arrays.hashCode(values); }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",", "[I;", "]");
        for (int v : values) joiner.add(Integer.toString(v));
        return joiner.toString();
    }
}
