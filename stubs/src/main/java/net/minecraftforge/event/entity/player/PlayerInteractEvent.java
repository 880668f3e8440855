/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Posted on the game bus when a player uses a hand on a block, an entity or the air. Cancelling
 * stops the interaction; the cancellation result is what the interaction then reports.
 */
public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    /** The hand used. */
    public InteractionHand getHand() {
        return hand;
    }

    /** The item in the hand used. */
    public ItemStack getItemStack() {
        return getEntity().m_21120_(hand);
    }

    /** The block interacted with, or the player's position for other interactions. */
    public BlockPos getPos() {
        return pos;
    }

    /** The result reported when the event is cancelled. */
    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    /** A right click on a block; the block's and the item's use can be denied apart. */
    public static class RightClickBlock extends PlayerInteractEvent {
        private Result useBlock = Result.DEFAULT;
        private Result useItem = Result.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos) {
            super(player, hand, pos);
        }

        public void setUseBlock(Result value) {
            this.useBlock = value;
        }

        /** DENY stops the held item from being used on the block. */
        public Result getUseItem() {
            return useItem;
        }

        public void setUseItem(Result value) {
            this.useItem = value;
        }
    }

    /** A left click on a block (starting to break it), with the main hand. */
    public static class LeftClickBlock extends PlayerInteractEvent {
        private Result useBlock = Result.DEFAULT;
        private Result useItem = Result.DEFAULT;

        public LeftClickBlock(Player player, BlockPos pos) {
            super(player, InteractionHand.MAIN_HAND, pos);
        }

        public void setUseBlock(Result value) {
            this.useBlock = value;
        }

        public void setUseItem(Result value) {
            this.useItem = value;
        }
    }

    /** A right click with an item, not aimed at a block or entity. */
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.m_20183_());
        }
    }

    /** A right click on an entity. */
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, player.m_20183_());
            this.target = target;
        }

        /** The entity clicked. */
        public Entity getTarget() {
            return target;
        }
    }

    /** A right click on a particular spot of an entity; posted before EntityInteract. */
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target) {
            super(player, hand, player.m_20183_());
            this.target = target;
        }

        /** The entity clicked. */
        public Entity getTarget() {
            return target;
        }
    }
}
