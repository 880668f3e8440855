/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.inventory;

/**
 * The player's own inventory view, always present.
 */
public class InventoryMenu extends AbstractContainerMenu {
}
