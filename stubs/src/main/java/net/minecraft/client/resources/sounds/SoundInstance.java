/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.resources.sounds;

/** A sound to be played once. */
public interface SoundInstance {
}
