/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.nbt;

/**
 * A value in the game's tree data format (NBT). {@link #toString()} prints it as SNBT, the text
 * form that {@link TagParser} reads back.
 */
public interface Tag {
    /** Type id of {@link ByteTag}. */
    byte TAG_BYTE = 1;
    /** Type id of {@link ShortTag}. */
    byte TAG_SHORT = 2;
    /** Type id of {@link IntTag}. */
    byte TAG_INT = 3;
    /** Type id of {@link LongTag}. */
    byte TAG_LONG = 4;
    /** Type id of {@link FloatTag}. */
    byte TAG_FLOAT = 5;
    /** Type id of {@link DoubleTag}. */
    byte TAG_DOUBLE = 6;
    /** Type id of {@link StringTag}. */
    byte TAG_STRING = 8;
    /** Type id of {@link ListTag}. */
    byte TAG_LIST = 9;
    /** Type id of {@link CompoundTag}. */
    byte TAG_COMPOUND = 10;
    /** Matches any numeric type in {@link CompoundTag#m_128425_(String, int)}. */
    int TAG_ANY_NUMERIC = 99;

    /** Host-internal: this tag's type id. */
    byte getId();

    /** Host-internal: a deep copy of this tag. */
    Tag copy();
}
