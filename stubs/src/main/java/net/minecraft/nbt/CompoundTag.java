/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map from names to tags, kept in insertion order; SNBT form: {@code {name:value,...}}.
 * Getters return 0, false, "" or an empty list when the name is missing or holds another type.
 */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** Creates an empty compound. */
    public CompoundTag() {
    }

    /** Host-internal: stores {@code tag} under {@code key}, returning the tag it replaced. */
    public Tag put(String key, Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    /** Host-internal: the tag under {@code key}, or null. */
    public Tag get(String key) {
        return tags.get(key);
    }

    /** Stores a list under {@code key}. */
    public Tag m_128365_(String key, ListTag list) {
        return put(key, list);
    }

    /** Stores a string. */
    public void m_128359_(String key, String value) {
        put(key, StringTag.m_129297_(value));
    }

    /** Stores an int. */
    public void m_128405_(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    /** Stores a long. */
    public void m_128356_(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    /** Stores a double. */
    public void m_128347_(String key, double value) {
        put(key, DoubleTag.valueOf(value));
    }

    /** Stores a boolean as a byte (1 or 0). */
    public void m_128379_(String key, boolean value) {
        put(key, ByteTag.valueOf((byte) (value ? 1 : 0)));
    }

    /** The names stored here. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    /**
     * Whether {@code key} holds a tag of type {@code type}; type 99 matches any number.
     */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || (type == TAG_ANY_NUMERIC && tag instanceof NumericTag);
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag tag ? tag.getAsNumber() : null;
    }

    /** The int under {@code key} (any number is narrowed), or 0. */
    public int m_128451_(String key) {
        Number n = number(key);
        return n == null ? 0 : n.intValue();
    }

    /** The long under {@code key}, or 0. */
    public long m_128454_(String key) {
        Number n = number(key);
        return n == null ? 0L : n.longValue();
    }

    /** The double under {@code key}, or 0. */
    public double m_128459_(String key) {
        Number n = number(key);
        return n == null ? 0.0 : n.doubleValue();
    }

    /** True when {@code key} holds a non-zero byte (or other number). */
    public boolean m_128471_(String key) {
        Number n = number(key);
        return n != null && n.byteValue() != 0;
    }

    /** The string under {@code key}, or "". */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag tag ? tag.getAsString() : "";
    }

    /**
     * The list under {@code key} whose elements have type {@code elementType}; a new empty list
     * when there is none, or when the stored list holds another type.
     */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            copy.put(e.getKey(), e.getValue().copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag compound && tags.equals(compound.tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** Names made only of {@code A-Z a-z 0-9 _ - . +} are printed bare, others quoted. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (out.length() > 1) {
                out.append(',');
            }
            String key = e.getKey();
            out.append(TagParser.isBareWord(key) ? key : StringTag.quote(key)).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
