/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.core;

/**
 * The six faces of a block.
 */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
