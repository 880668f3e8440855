/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * An item kind (what a stack is made of): how many fit in one stack and whether it can be eaten.
 * Its id comes from {@link ForgeRegistries#ITEMS}.
 */
public class Item {
    private final int maxStackSize;
    private final boolean edible;
    private Holder.Reference<Item> holder;

    /** Host-internal: an item stacking to 64 that is not food. */
    public Item() {
        this(64, false);
    }

    /** Host-internal: an item with the given stack size that is food when {@code edible}. */
    public Item(int maxStackSize, boolean edible) {
        this.maxStackSize = maxStackSize;
        this.edible = edible;
    }

    /** The registry holder: the item's key and tags. */
    @SuppressWarnings("unchecked")
    public Holder.Reference<Item> m_204114_() {
        if (holder == null) {
            holder = new Holder.Reference<>((ForgeRegistry<Item>) ForgeRegistries.ITEMS, this);
        }
        return holder;
    }

    /** Whether the item is food. */
    public boolean m_41472_() {
        return edible;
    }

    /** The item's name, as a translatable text. */
    public Component m_41466_() {
        return Component.m_237115_(getDescriptionId());
    }

    /** Host-internal: the translation key, "item.&lt;namespace&gt;.&lt;path&gt;". */
    public String getDescriptionId() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Host-internal: how many fit in one stack. */
    public int getMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "unregistered item" : id.m_135815_();
    }
}
