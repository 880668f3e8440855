/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * A living creature that is not a player (zombie, cow...).
 */
public class Mob extends LivingEntity {
    /** Host-internal: a new mob of {@code type}. */
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level, java.util.UUID.randomUUID(), LivingEntity.MOB_ATTRIBUTES);
    }
}
