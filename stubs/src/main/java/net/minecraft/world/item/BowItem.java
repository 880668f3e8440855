/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import java.util.function.Predicate;

/**
 * A bow: shoots arrows.
 */
public class BowItem extends ProjectileWeaponItem {
    /** Host-internal. */
    public BowItem() {
        super();
    }

    @Override
    public Predicate<ItemStack> ammo() {
        return stack -> isOneOf(stack, "minecraft:arrow", "minecraft:spectral_arrow");
    }
}
