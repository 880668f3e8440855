/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

/**
 * A sword (one per stack).
 */
public class SwordItem extends Item {
    /** Host-internal. */
    public SwordItem() {
        super(1, false);
    }
}
