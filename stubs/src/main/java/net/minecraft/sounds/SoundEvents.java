/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.sounds;

/**
 * The vanilla sounds the mod plays.
 */
public final class SoundEvents {
    /** The button click sound (minecraft:ui.button.click). */
    public static final SoundEvent f_12490_ = new SoundEvent("minecraft:ui.button.click");

    private SoundEvents() {
    }
}
