/*
 * Keeps mobs from appearing when MobSpawnRestrictionManager reports their m_6095_ value as
 * blocked. Spawn position checks are denied and finalize-spawn is cancelled. A blocked mob that
 * still joins a level is cancelled there and passed to m_146870_. Every handler returns early when
 * the level's m_5776_ is true.
 */
package com.example.classmod.event;

import com.example.classmod.data.MobSpawnRestrictionManager;

import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MobSpawnRestrictionEventHandler {
    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }

        // The join check applies to every route into the level, not only natural spawning, so it
        // catches mobs the two spawn events miss.
        if (event.getEntity() instanceof Mob mob && MobSpawnRestrictionManager.isBlocked(mob.m_6095_())) {
            event.setCanceled(true);
            mob.m_146870_();
        }
    }

    @SubscribeEvent
    public void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (MobSpawnRestrictionManager.isBlocked(event.getEntity().m_6095_())) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (MobSpawnRestrictionManager.isBlocked(event.getEntity().m_6095_())) {
            event.setSpawnCancelled(true);
        }
    }
}
