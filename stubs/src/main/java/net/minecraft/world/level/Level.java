/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: the blocks placed in it (every other position is air), the entities in it and its
 * time in ticks. A level is either the server's or the client's copy.
 */
public class Level {
    /** Whether this is the client's copy. */
    public final boolean f_46443_;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    /** Host-internal: an empty level; {@code clientSide} for the client's copy. */
    public Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    /** Whether this is the client's copy. */
    public boolean m_5776_() {
        return f_46443_;
    }

    /** The block state at the position (air where nothing was placed). */
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** Ticks since the level was made. */
    public long m_46467_() {
        return gameTime;
    }

    /** Host-internal: places a block state (air removes the block). */
    public void setBlock(BlockPos pos, BlockState state) {
        if (state == null || state.m_60734_() == Blocks.f_50016_) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }

    /**
     * Host-internal: adds an entity, posting {@link EntityJoinLevelEvent}; a cancelled join keeps
     * it out (players always join). Returns whether it was added.
     */
    public boolean addFreshEntity(Entity entity) {
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        if (cancelled && !(entity instanceof Player)) {
            return false;
        }
        if (entity.isRemoved()) {
            return false;
        }
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    /** Host-internal: takes an entity out of the level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Host-internal: the entities in the level. */
    public List<Entity> getEntities() {
        return Collections.unmodifiableList(entities);
    }

    /** Host-internal: one tick: time advances and every entity that is not a player ticks (players are ticked by the server). */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!(entity instanceof Player) && !entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
