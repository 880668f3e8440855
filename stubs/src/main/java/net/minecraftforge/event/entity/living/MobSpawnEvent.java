/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the game bus while a mob spawns. */
public class MobSpawnEvent extends Event {
    private final Mob entity;
    private final Level level;

    public MobSpawnEvent(Mob entity, Level level) {
        this.entity = entity;
        this.level = level;
    }

    /** The mob being spawned. */
    public Mob getEntity() {
        return entity;
    }

    public Level getLevel() {
        return level;
    }

    /** Asks whether the spawn position is fine; a DENY result rejects it. */
    public static class PositionCheck extends MobSpawnEvent {
        public PositionCheck(Mob entity, Level level) {
            super(entity, level);
        }
    }

    /** Posted before the mob is finished and added; setSpawnCancelled(true) drops it. */
    public static class FinalizeSpawn extends MobSpawnEvent {
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob entity, Level level) {
            super(entity, level);
        }

        public void setSpawnCancelled(boolean cancel) {
            this.spawnCancelled = cancel;
        }

        /** True if a listener dropped the spawn. */
        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
