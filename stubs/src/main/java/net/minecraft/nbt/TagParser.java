/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.regex.Pattern;

/**
 * Reads SNBT, the text form of tags that {@link Tag#toString()} prints: compounds
 * {@code {a:1,"b c":"x"}}, lists {@code [1,2]}, strings in double or single quotes or bare words,
 * numbers with type suffixes {@code b s L f d} (an integer without one is an int, a decimal
 * without one a double) and {@code true}/{@code false} as bytes.
 */
public class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /**
     * Parses a whole SNBT compound.
     *
     * @throws CommandSyntaxException when the text is not one compound (nothing but spaces may follow it)
     */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipSpace();
        CompoundTag tag = parser.readCompound();
        parser.skipSpace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    /** Host-internal: whether {@code word} may be written without quotes (as a compound key). */
    static boolean isBareWord(String word) {
        if (word.isEmpty()) {
            return false;
        }
        for (int i = 0; i < word.length(); i++) {
            if (!isBareChar(word.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isBareChar(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, text, pos);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private void expect(char c) throws CommandSyntaxException {
        skipSpace();
        if (pos >= text.length() || text.charAt(pos) != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private boolean peek(char c) {
        skipSpace();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipSpace();
        if (pos >= text.length()) {
            throw error("Expected value");
        }
        char c = text.charAt(pos);
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readList();
        }
        if (c == '"' || c == '\'') {
            return StringTag.m_129297_(readQuoted());
        }
        String word = readBare();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        return typed(word);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) {
            pos++;
            return tag;
        }
        while (true) {
            skipSpace();
            String key = pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'') ? readQuoted() : readBare();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            tag.put(key, readValue());
            if (peek(',')) {
                pos++;
                continue;
            }
            expect('}');
            return tag;
        }
    }

    private ListTag readList() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        if (peek(']')) {
            pos++;
            return list;
        }
        while (true) {
            int start = pos;
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                pos = start;
                throw error("Can't insert a tag of type " + value.getId() + " into a list of type " + list.getElementType());
            }
            list.add(value);
            if (peek(',')) {
                pos++;
                continue;
            }
            expect(']');
            return list;
        }
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (pos >= text.length()) {
                    break;
                }
                char next = text.charAt(pos++);
                // This stub accepts \\, \" and \' inside either kind of quote. Brigadier's reader,
                // which the game uses, accepts only \\ and an escape of the quote that opened the
                // string, so it rejects \' inside double quotes.
                if (next != '\\' && next != '"' && next != '\'') {
                    pos--;
                    throw error("Invalid escape sequence '\\" + next + "'");
                }
                out.append(next);
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readBare() {
        int start = pos;
        while (pos < text.length() && isBareChar(text.charAt(pos))) {
            pos++;
        }
        return text.substring(start, pos);
    }

    /** A bare word as the number it spells, or as a string when it spells none (or is out of range). */
    private static Tag typed(String word) {
        try {
            if (FLOAT.matcher(word).matches()) {
                return FloatTag.valueOf(Float.parseFloat(word.substring(0, word.length() - 1)));
            }
            if (BYTE.matcher(word).matches()) {
                return ByteTag.valueOf(Byte.parseByte(word.substring(0, word.length() - 1)));
            }
            if (LONG.matcher(word).matches()) {
                return LongTag.valueOf(Long.parseLong(word.substring(0, word.length() - 1)));
            }
            if (SHORT.matcher(word).matches()) {
                return ShortTag.valueOf(Short.parseShort(word.substring(0, word.length() - 1)));
            }
            if (INT.matcher(word).matches()) {
                return IntTag.valueOf(Integer.parseInt(word));
            }
            if (DOUBLE.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word.substring(0, word.length() - 1)));
            }
            if (DOUBLE_NO_SUFFIX.matcher(word).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(word));
            }
        } catch (NumberFormatException outOfRange) {
            return StringTag.m_129297_(word);
        }
        if ("true".equalsIgnoreCase(word)) {
            return ByteTag.valueOf((byte) 1);
        }
        if ("false".equalsIgnoreCase(word)) {
            return ByteTag.valueOf((byte) 0);
        }
        return StringTag.m_129297_(word);
    }
}
