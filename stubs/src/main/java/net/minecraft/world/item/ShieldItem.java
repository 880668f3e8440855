/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

/**
 * A shield (one per stack).
 */
public class ShieldItem extends Item {
    /** Host-internal. */
    public ShieldItem() {
        super(1, false);
    }
}
