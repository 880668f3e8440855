/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.color.item;

import net.minecraft.world.item.ItemStack;

/** Tints of items drawn with a colour (dyed armour, potions...). No tint sources are registered here. */
public class ItemColors {
    /** The tint for the given layer, or -1 when the item has no tint source (always, here). */
    public int m_92676_(ItemStack stack, int tintIndex) {
        return -1;
    }
}
