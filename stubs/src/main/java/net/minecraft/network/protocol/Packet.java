/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.network.protocol;

/**
 * A game packet for listeners of type {@code T}.
 */
public interface Packet<T> {
}
