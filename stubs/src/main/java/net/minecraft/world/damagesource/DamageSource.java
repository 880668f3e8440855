/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/**
 * What caused damage: a cause name and the entity responsible, if any.
 */
public class DamageSource {
    private final String msgId;
    private final Entity attacker;

    /** Host-internal: damage of kind {@code msgId} caused by {@code attacker} (may be null). */
    public DamageSource(String msgId, Entity attacker) {
        this.msgId = msgId;
        this.attacker = attacker;
    }

    /** The entity responsible, or null. */
    public Entity m_7639_() {
        return attacker;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
