/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

/** Base of events about a block at a position, posted on the game bus. */
public class BlockEvent extends Event {
    private final BlockPos pos;
    private final BlockState state;

    public BlockEvent(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** The block's state (before the change). */
    public BlockState getState() {
        return state;
    }

    /** Posted before a player breaks a block; cancelling keeps the block. */
    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(BlockPos pos, BlockState state, Player player) {
            super(pos, state);
            this.player = player;
        }

        /** The player breaking the block. */
        public Player getPlayer() {
            return player;
        }
    }

    /** Posted when an entity places a block; cancelling undoes the placement. */
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;
        private final BlockState placedBlock;

        /** replaced is the state that was there, placed the new one; entity may be null. */
        public EntityPlaceEvent(BlockPos pos, BlockState replaced, BlockState placed, Entity entity) {
            super(pos, replaced);
            this.placedBlock = placed;
            this.entity = entity;
        }

        /** The entity that placed the block, or null. */
        public Entity getEntity() {
            return entity;
        }

        /** The state placed. */
        public BlockState getPlacedBlock() {
            return placedBlock;
        }
    }
}
