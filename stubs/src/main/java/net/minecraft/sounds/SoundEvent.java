/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.sounds;

/**
 * A sound, named by its id.
 */
public class SoundEvent {
    private final String id;

    /** Host-internal: the sound with this id. */
    public SoundEvent(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
