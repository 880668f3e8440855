/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import java.util.function.Predicate;

/**
 * A crossbow: shoots arrows or firework rockets.
 */
public class CrossbowItem extends ProjectileWeaponItem {
    /** Host-internal. */
    public CrossbowItem() {
        super();
    }

    @Override
    public Predicate<ItemStack> ammo() {
        return stack -> isOneOf(stack, "minecraft:arrow", "minecraft:spectral_arrow", "minecraft:firework_rocket");
    }
}
