/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

/**
 * A trident (one per stack).
 */
public class TridentItem extends Item {
    /** Host-internal. */
    public TridentItem() {
        super(1, false);
    }
}
