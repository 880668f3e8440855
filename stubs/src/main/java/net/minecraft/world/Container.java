/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world;

/**
 * Something that holds item stacks in numbered slots.
 */
public interface Container {
}
