/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A stack of one item: the item, a count and an optional NBT tag. A stack whose count is zero or
 * less, or whose item is air, is empty; {@link #f_41583_} is the shared empty stack and never
 * changes.
 */
public final class ItemStack {
    /** The empty stack. */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    /** A stack of one. */
    public ItemStack(Item item) {
        this(item, 1);
    }

    /** A stack of {@code count}. */
    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Whether the stack holds nothing. */
    public boolean m_41619_() {
        if (this == f_41583_ || item == null || count <= 0) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id != null && id.toString().equals("minecraft:air");
    }

    /** The item; air for an empty stack. */
    public Item m_41720_() {
        if (m_41619_()) {
            return ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", "air"));
        }
        return item;
    }

    /** The count; 0 for an empty stack. */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** Sets the count (ignored on the shared empty stack). */
    public void m_41764_(int count) {
        if (this != f_41583_) {
            this.count = count;
        }
    }

    /** Lowers the count by {@code amount}. */
    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    /** Raises the count by {@code amount} (host-internal). */
    public void grow(int amount) {
        m_41764_(count + amount);
    }

    /** Takes up to {@code amount} off this stack and returns them as a new stack. */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        if (taken <= 0) {
            return f_41583_;
        }
        ItemStack split = m_41777_();
        split.m_41764_(taken);
        m_41774_(taken);
        return split;
    }

    /** A copy (with a copy of the tag); the empty stack for an empty one. */
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /** Whether the stack has a tag. */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128431_().isEmpty();
    }

    /** The tag, or null. */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** The tag, created empty if there is none. */
    public CompoundTag m_41784_() {
        if (tag == null && this != f_41583_) {
            tag = new CompoundTag();
        }
        return tag == null ? new CompoundTag() : tag;
    }

    /** Replaces the tag (null removes it). */
    public void m_41751_(CompoundTag tag) {
        if (this != f_41583_) {
            this.tag = tag;
        }
    }

    /** The name shown for the stack: the item's name. */
    public Component m_41786_() {
        return m_41720_().m_41466_();
    }

    /** Host-internal: how many of this item fit in one stack. */
    public int getMaxStackSize() {
        return m_41720_().getMaxStackSize();
    }

    /** Whether both stacks have the same item and equal tags (counts are not compared). */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) {
            return a.m_41619_() && b.m_41619_();
        }
        return a.m_41720_() == b.m_41720_() && Objects.equals(emptyToNull(a.tag), emptyToNull(b.tag));
    }

    private static CompoundTag emptyToNull(CompoundTag tag) {
        return tag == null || tag.m_128431_().isEmpty() ? null : tag;
    }

    /** Host-internal: the stack as NBT ({id, Count, tag}), for saving player data. */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.m_128405_("Count", m_41613_());
        if (m_41782_()) {
            out.put("tag", tag.copy());
        }
        return out;
    }

    /** Host-internal: reads a stack written by {@link #save()}; an unknown item gives the empty stack. */
    public static ItemStack of(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        Tag tag = in.get("tag");
        if (tag instanceof CompoundTag compound) {
            stack.tag = compound.copy();
        }
        return stack.m_41619_() ? f_41583_ : stack;
    }

    @Override
    public String toString() {
        return m_41619_() ? "0 air" : count + " " + item;
    }
}
