/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.effect;

/**
 * An effect on an entity: which effect, for how many more ticks, at which amplifier (0 is level
 * I), and whether it is ambient or shows particles.
 */
public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    /** The effect. */
    public MobEffect m_19544_() {
        return effect;
    }

    /** Ticks left. */
    public int m_19557_() {
        return duration;
    }

    /** The amplifier (0 is level I). */
    public int m_19564_() {
        return amplifier;
    }

    /** Host-internal: one tick passes; returns whether ticks are left. */
    public boolean tick() {
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
