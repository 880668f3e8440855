/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays sounds. There is no audio here, so playing does nothing. */
public class SoundManager {
    /** Plays the sound (does nothing here). */
    public void m_120367_(SoundInstance sound) {
    }
}
