/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A weapon that shoots ammunition taken from the holder's inventory (bow, crossbow).
 */
public abstract class ProjectileWeaponItem extends Item {

    /** Host-internal: a one-per-stack weapon. */
    protected ProjectileWeaponItem() {
        super(1, false);
    }

    /** Host-internal: which stacks this weapon can shoot. */
    public abstract Predicate<ItemStack> ammo();

    /** Host-internal: whether the stack's item id is one of {@code ids} (e.g. "minecraft:arrow"). */
    protected static boolean isOneOf(ItemStack stack, String... ids) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || stack.m_41619_()) {
            return false;
        }
        for (String candidate : ids) {
            if (id.toString().equals(candidate)) {
                return true;
            }
        }
        return false;
    }
}
