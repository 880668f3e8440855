/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * A piece of armor, worn in one armor slot (one per stack).
 */
public class ArmorItem extends Item {
    private final EquipmentSlot slot;

    /** Host-internal: armor worn in {@code slot}. */
    public ArmorItem(EquipmentSlot slot) {
        super(1, false);
        this.slot = slot;
    }
}
