/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.nbt;

/**
 * A tag holding one number; the numeric getters of {@link CompoundTag} read any of them.
 */
public abstract class NumericTag implements Tag {
    /** Host-internal: the value as a Java number. */
    public abstract Number getAsNumber();

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && getAsNumber().equals(((NumericTag) other).getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
