/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.item;

/**
 * A mining tool such as a pickaxe, axe or shovel (one per stack).
 */
public class DiggerItem extends Item {
    /** Host-internal. */
    public DiggerItem() {
        super(1, false);
    }
}
