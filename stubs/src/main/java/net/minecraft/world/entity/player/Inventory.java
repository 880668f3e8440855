/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * A player's inventory: 36 main slots (0-8 the hotbar), 4 armor slots (feet, legs, chest, head)
 * and 1 off-hand slot. Slot numbers for {@link #m_8020_}/{@link #m_6836_}: 0-35 main, 36-39 armor,
 * 40 off hand. The lists have fixed sizes.
 */
public class Inventory implements Container {
    /** The main slots. */
    public final List<ItemStack> f_35974_ = emptyList(36);
    /** The armor slots: feet, legs, chest, head. */
    public final List<ItemStack> f_35975_ = emptyList(4);
    /** The off-hand slot. */
    public final List<ItemStack> f_35976_ = emptyList(1);
    private final Player player;
    /** Host-internal: the selected hotbar slot (0-8). */
    public int selected;
    private int timesChanged;

    /** Host-internal: the inventory of {@code player}. */
    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }

    /**
     * Adds the stack: first onto stacks of the same item and tag (selected slot, off hand, then
     * main slots in order), then into empty main slots. The stack passed in shrinks by what was
     * added. Returns whether all of it was added.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        mergeInto(f_35974_, selected, stack);
        mergeInto(f_35976_, 0, stack);
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            mergeInto(f_35974_, i, stack);
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int moved = Math.min(stack.m_41613_(), stack.getMaxStackSize());
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(moved);
                f_35974_.set(i, placed);
                stack.m_41774_(moved);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    private static void mergeInto(List<ItemStack> list, int index, ItemStack stack) {
        ItemStack target = list.get(index);
        if (stack.m_41619_() || target.m_41619_() || !ItemStack.m_150942_(target, stack)) {
            return;
        }
        int moved = Math.min(stack.m_41613_(), target.getMaxStackSize() - target.m_41613_());
        if (moved > 0) {
            target.grow(moved);
            stack.m_41774_(moved);
        }
    }

    /** Adds the stack as {@link #m_36054_} does and drops what did not fit at the player's feet. */
    public void m_150079_(ItemStack stack) {
        if (!m_36054_(stack) && !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    /** Marks the inventory as changed. */
    public void m_6596_() {
        timesChanged++;
    }

    /** The stack in the slot (0-35 main, 36-39 armor, 40 off hand); empty for other numbers. */
    public ItemStack m_8020_(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexFor(slot));
    }

    /** Puts a stack in the slot (0-35 main, 36-39 armor, 40 off hand); other numbers are ignored. */
    public void m_6836_(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        if (list != null) {
            list.set(indexFor(slot), stack == null ? ItemStack.f_41583_ : stack);
        }
    }

    private List<ItemStack> listFor(int slot) {
        if (slot >= 0 && slot < 36) {
            return f_35974_;
        }
        if (slot >= 36 && slot < 40) {
            return f_35975_;
        }
        return slot == 40 ? f_35976_ : null;
    }

    private static int indexFor(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : 0;
    }

    /** Host-internal: the stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        return f_35974_.get(selected);
    }

    /** Host-internal: empties every slot. */
    public void clearContent() {
        for (int i = 0; i <= 40; i++) {
            m_6836_(i, ItemStack.f_41583_);
        }
    }

    /** Host-internal: the non-empty slots as NBT, keyed by slot number. */
    public CompoundTag save() {
        CompoundTag out = new CompoundTag();
        for (int i = 0; i <= 40; i++) {
            ItemStack stack = m_8020_(i);
            if (!stack.m_41619_()) {
                out.put(Integer.toString(i), stack.save());
            }
        }
        return out;
    }

    /** Host-internal: replaces the contents with those saved by {@link #save()}. */
    public void load(CompoundTag in) {
        clearContent();
        for (String key : in.m_128431_()) {
            Tag tag = in.get(key);
            if (tag instanceof CompoundTag compound) {
                try {
                    m_6836_(Integer.parseInt(key), ItemStack.of(compound));
                } catch (NumberFormatException ignored) {
                    // not a slot number
                }
            }
        }
    }
}
