/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.level.block;

/**
 * Marks a block that keeps extra data in the world (a chest, a furnace).
 */
public interface EntityBlock {
}
