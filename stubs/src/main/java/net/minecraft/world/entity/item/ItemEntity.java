/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A dropped stack lying in the level.
 */
public class ItemEntity extends Entity {
    private final ItemStack stack;

    /** Host-internal: {@code stack} dropped at the position. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.fromNamespaceAndPath("minecraft", "item")), level);
        this.stack = stack;
        setPos(x, y, z);
    }
}
