/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An effect kind (speed, poison...). Its id comes from {@link ForgeRegistries#MOB_EFFECTS}.
 */
public class MobEffect {
    private final MobEffectCategory category;

    /** Host-internal: an effect of the given category. */
    public MobEffect(MobEffectCategory category) {
        this.category = category;
    }

    /** The translation key, "effect.&lt;namespace&gt;.&lt;path&gt;". */
    public String m_19481_() {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Whether the effect helps, harms or neither. */
    public MobEffectCategory m_19483_() {
        return category;
    }

    @Override
    public String toString() {
        return String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(this));
    }
}
