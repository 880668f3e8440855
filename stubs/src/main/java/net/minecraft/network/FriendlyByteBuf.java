/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.network;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A packet payload: writes and reads values on a netty {@link ByteBuf}. Variable-length ints
 * (VarInts) use 7 bits a byte, low bits first, the high bit set on every byte but the last.
 * Reads that exceed a limit, or find data that cannot be valid, throw {@link DecoderException};
 * writes that exceed a limit throw {@link EncoderException}.
 */
public class FriendlyByteBuf {
    /** Longest string, in characters, that {@link #m_130070_} / {@link #m_130277_} allow. */
    public static final int MAX_STRING_LENGTH = 32767;
    private static final int MAX_NBT_LENGTH = 2097152;

    private final ByteBuf source;

    /** Wraps {@code source}; reads and writes go to it. */
    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Host-internal: the wrapped netty buffer. */
    public ByteBuf unwrap() {
        return source;
    }

    /** Number of bytes left to read. */
    public int readableBytes() {
        return source.readableBytes();
    }

    // ---- VarInt ----

    /** Writes {@code value} as a VarInt (1 to 5 bytes). */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** Reads a VarInt; more than 5 bytes is an error. */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new DecoderException("VarInt too big");
            }
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    // ---- strings ----

    /** Writes a string of at most 32767 characters: its UTF-8 length as a VarInt, then the bytes. */
    public FriendlyByteBuf m_130070_(String value) {
        return m_130072_(value, MAX_STRING_LENGTH);
    }

    /**
     * Writes a string of at most {@code maxLength} characters (and at most 3 bytes a character).
     *
     * @throws EncoderException when the string is longer
     */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new EncoderException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** Reads a string of at most 32767 characters. */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /**
     * Reads a string of at most {@code maxLength} characters.
     *
     * @throws DecoderException when the encoded or decoded length exceeds the limit, is negative,
     *     or runs past the end of the buffer
     */
    public String m_130136_(int maxLength) {
        int byteLength = m_130242_();
        if (byteLength > maxLength * 3) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) {
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (byteLength > source.readableBytes()) {
            throw new DecoderException("Not enough bytes in buffer, expected " + byteLength + ", but got " + source.readableBytes());
        }
        String value = source.toString(source.readerIndex(), byteLength, StandardCharsets.UTF_8);
        source.skipBytes(byteLength);
        if (value.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    // ---- UUID, ids, enums ----

    /** Writes a UUID as two longs (most significant first). */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** Reads a UUID written by {@link #m_130077_}. */
    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    /** Writes an id as its {@code "ns:path"} string. */
    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    /** Reads an id; text that is not a valid id is an error. */
    public ResourceLocation m_130281_() {
        String text = m_130136_(MAX_STRING_LENGTH);
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) {
            throw new DecoderException("Invalid resource location: " + text);
        }
        return id;
    }

    /** Writes an enum constant as its ordinal (a VarInt). */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** Reads an enum constant of {@code type}; an ordinal out of range is an error. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] values = type.getEnumConstants();
        if (ordinal < 0 || ordinal >= values.length) {
            throw new DecoderException("Invalid " + type.getSimpleName() + " ordinal " + ordinal);
        }
        return values[ordinal];
    }

    // ---- byte arrays ----

    /** Writes the array: its length as a VarInt, then the bytes. */
    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** Reads an array no longer than the bytes left in the buffer. */
    public byte[] m_130052_() {
        return m_130101_(source.readableBytes());
    }

    /**
     * Reads an array of at most {@code maxLength} bytes.
     *
     * @throws DecoderException when the written length is larger or negative
     */
    public byte[] m_130101_(int maxLength) {
        int length = m_130242_();
        if (length < 0 || length > maxLength) {
            throw new DecoderException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    // ---- item stacks ----

    /**
     * Writes an item stack: false for an empty stack; otherwise true, the item id, the count (a
     * VarInt) and the stack's tag (false, or true and its SNBT text).
     */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            source.writeBoolean(false);
            return this;
        }
        source.writeBoolean(true);
        m_130085_(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        m_130130_(stack.m_41613_());
        CompoundTag tag = stack.m_41783_();
        source.writeBoolean(tag != null);
        if (tag != null) {
            m_130072_(tag.toString(), MAX_NBT_LENGTH);
        }
        return this;
    }

    /** Reads an item stack written by {@link #m_130055_}; an unknown item or bad tag is an error. */
    public ItemStack m_130267_() {
        if (!source.readBoolean()) {
            return ItemStack.f_41583_;
        }
        ResourceLocation id = m_130281_();
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            throw new DecoderException("Unknown item " + id);
        }
        ItemStack stack = new ItemStack(item, m_130242_());
        if (source.readBoolean()) {
            String text = m_130136_(MAX_NBT_LENGTH);
            try {
                stack.m_41751_(TagParser.m_129359_(text));
            } catch (CommandSyntaxException e) {
                throw new DecoderException("Invalid item tag: " + e.getMessage(), e);
            }
        }
        return stack;
    }

    // ---- plain values (netty) ----

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    /** Writes the low 8 bits of {@code value}. */
    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }
}
