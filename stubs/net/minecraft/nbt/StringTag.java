// Stand-in for Minecraft's StringTag: a string tag, stored as modified UTF-8.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public record StringTag(String value) implements Tag {
    public StringTag { Objects.requireNonNull(value); }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    /**
     * Always double quotes; Minecraft uses single quotes if a double quote comes first.
     */
    static String quoteAndEscape(String text) { return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }

    @Override
    public byte getId() { return 8; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override
    public StringTag copy() { return this; }

    @Override
    public String toString() { return quoteAndEscape(value); }
}
