// Stand-in for Minecraft's TagParser: reads SNBT, the text that a tag's toString() writes, back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:e[-+]?\\d+)?([bslfd]?)", Pattern.CASE_INSENSITIVE);
    private final String text;
    private int at;

    private TagParser(String text) { this.text = text; }

    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        Tag tag = parser.value();
        parser.skipSpace();
        if (!(tag instanceof CompoundTag compound) || parser.at < text.length()) throw parser.error("Expected one compound");
        return compound;
    }

    private Tag value() throws CommandSyntaxException {
        skipSpace();
        if (at < text.length() && text.charAt(at) == '{') return compound();
        if (at < text.length() && text.charAt(at) == '[') return list();
        return quoteNext() ? StringTag.valueOf(quoted()) : plain(word());
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag compound = new CompoundTag();
        if (!next('}')) {
            do {
                skipSpace();
                String key = quoteNext() ? quoted() : word();
                expect(':');
                compound.put(key, value());
            } while (next(','));
            expect('}');
        }
        return compound;
    }

    // [a,b] is a list; [B;..], [I;..] and [L;..] are the typed arrays
    private Tag list() throws CommandSyntaxException {
        expect('[');
        char type = at + 1 < text.length() && text.charAt(at + 1) == ';' ? text.charAt(at) : 0;
        if (type != 0) at += 2;
        List<Tag> values = new ArrayList<>();
        if (!next(']')) {
            do values.add(value()); while (next(','));
            expect(']');
        }
        if (type == 0) {
            ListTag list = new ListTag();
            values.forEach(list::add);
            return list;
        }
        if (type == 'I') return new IntArrayTag(values.stream().mapToInt(v -> number(v).intValue()).toArray());
        if (type != 'B' && type != 'L') throw error("Unknown array type " + type);
        Object array = Array.newInstance(type == 'B' ? byte.class : long.class, values.size());
        for (int i = 0; i < values.size(); i++) {
            Number n = number(values.get(i));
            Array.set(array, i, type == 'B' ? (Object) n.byteValue() : (Object) n.longValue());
        }
        return new ValueTag((byte) (type == 'B' ? 7 : 12), array);
    }

    /**
     * A non-numeric element counts as 0 in this stub, so [I;a] gives [I;0]; Minecraft rejects it
     * as a syntax error.
     */
    private static Number number(Tag tag) {
        return tag instanceof IntTag i ? i.value() : tag instanceof ValueTag v && v.value() instanceof Number n ? n : 0;
    }

    // A number with its type's suffix (none: int, or double where it has a point), true or false, else a string
    private Tag plain(String word) throws CommandSyntaxException {
        // Hex, binary, underscores and unsigned suffixes are not numbers here, so 0x1F reads as a
        // string; Minecraft's SNBT reads it as 31.
        if (word.equals("true") || word.equals("false")) return new ValueTag((byte) 1, (byte) (word.equals("true") ? 1 : 0));
        Matcher m = NUMBER.matcher(word);
        if (!m.matches()) return StringTag.valueOf(word);
        String digits = word.substring(0, m.start(1));
        try {
            switch (Character.toLowerCase(word.charAt(word.length() - 1))) {
                case 'b': return new ValueTag((byte) 1, Byte.parseByte(digits));
                case 's': return new ValueTag((byte) 2, Short.parseShort(digits));
                case 'l': return new ValueTag((byte) 4, Long.parseLong(digits));
                case 'f': return new ValueTag((byte) 5, Float.parseFloat(digits));
                case 'd': return new ValueTag((byte) 6, Double.parseDouble(digits));
                default: return digits.matches("[-+]?\\d+") ? IntTag.valueOf(Integer.parseInt(digits))
                        : new ValueTag((byte) 6, Double.parseDouble(digits));
            }
        } catch (NumberFormatException e) {
            throw error("Number out of range: " + word);
        }
    }

    private String word() throws CommandSyntaxException {
        int start = at;
        while (at < text.length() && (Character.isLetterOrDigit(text.charAt(at)) || "._+-".indexOf(text.charAt(at)) >= 0)) at++;
        if (at == start) throw error("Expected a value");
        return text.substring(start, at);
    }

    private boolean quoteNext() { return at < text.length() && (text.charAt(at) == '"' || text.charAt(at) == '\''); }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(at++);
        StringBuilder out = new StringBuilder();
        while (at < text.length() && text.charAt(at) != quote) {
            if (text.charAt(at) == '\\') at++;
            if (at < text.length()) out.append(text.charAt(at++));
        }
        expect(quote);
        return out.toString();
    }

    private void skipSpace() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
    }

    private boolean next(char c) {
        skipSpace();
        if (at >= text.length() || text.charAt(at) != c) return false;
        at++;
        return true;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!next(c)) throw error("Expected '" + c + "'");
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + at + ": " + text);
    }
}
