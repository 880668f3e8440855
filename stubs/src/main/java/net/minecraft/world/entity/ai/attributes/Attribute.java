/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity.ai.attributes;

import net.minecraftforge.registries.ForgeRegistries;

/**
 * An attribute kind (max health, movement speed...): its translation key, default value and the
 * range its value is kept in. Its id comes from {@link ForgeRegistries#ATTRIBUTES}.
 */
public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    /** Host-internal. */
    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    /** The translation key, e.g. "attribute.name.generic.max_health". */
    public String m_22087_() {
        return descriptionId;
    }

    /** Host-internal: the value kept within the attribute's range. */
    public double sanitize(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
