/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The vanilla items the mod names directly; all items are in {@link ForgeRegistries#ITEMS}.
 */
public final class Items {
    /** minecraft:air, the item of an empty stack. */
    public static final Item f_41852_ = get("air");
    /** minecraft:barrier. */
    public static final Item f_42127_ = get("barrier");

    private Items() {
    }

    private static Item get(String path) {
        return ForgeRegistries.ITEMS.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
