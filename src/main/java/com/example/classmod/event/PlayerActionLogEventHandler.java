/*
 * Records server-side player actions in PlayerActionLogManager as the player's name, an action tag
 * and a detail string. Movement is sampled from end-of-tick events through movementStates, a
 * per-player record of the last logged block position and game time. Block breaking and placing,
 * item use, and block and entity interaction are logged as they happen. Each handler skips levels
 * where f_46443_ is set.
 */
package com.example.classmod.event;

import com.example.classmod.compat.TaczCompat;
import com.example.classmod.data.PlayerActionLogManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PlayerActionLogEventHandler {
    /**
     * Keyed by player UUID and owned by this handler instance; an entry is created on a player's
     * first handled tick and only replaced after that.
     */
    private final Map<UUID, MovementState> movementStates = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Player player = event.player;
        if (player == null || player.m_9236_().f_46443_) {
            return;
        }

        UUID id = player.m_20148_();
        BlockPos currentPos = player.m_20183_();
        long now = player.m_9236_().m_46467_();
        MovementState state = movementStates.get(id);

        if (state == null) {
            // The first tick only records a baseline, and nothing is logged for it.
            movementStates.put(id, new MovementState(currentPos, now));
            return;
        }

        // Log movement at most once every 100 ticks, and only when the block position changed.
        if (currentPos.equals(state.lastPos()) || now - state.lastTick() < 100L) {
            return;
        }

        // The baseline moves only when an entry is logged: a move at tick 50 after a baseline at
        // tick 0 is not logged, and the position at tick 100 or later is logged if it still
        // differs from the baseline.
        movementStates.put(id, new MovementState(currentPos, now));
        PlayerActionLogManager.add(player.m_36316_().getName(), "MOVE",
                "x=%d y=%d z=%d".formatted(currentPos.m_123341_(), currentPos.m_123342_(), currentPos.m_123343_()));
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player == null || player.m_9236_().f_46443_) {
            return;
        }

        BlockState state = event.getState();
        BlockPos pos = event.getPos();
        // The detail reads "<block> @ x y z with <tool>", where the tool comes from itemName on
        // the m_21205_ stack.
        String blockId = state.m_60734_().m_204297_().m_205785_().m_135782_().toString();
        String tool = itemName(player.m_21205_());
        PlayerActionLogManager.add(player.m_36316_().getName(), "BREAK_BLOCK",
                "%s @ %d %d %d with %s".formatted(blockId, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), tool));
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // A null or non-player placing entity fails the pattern match and is skipped.
        if (!(event.getEntity() instanceof Player player) || player.m_9236_().f_46443_) {
            return;
        }

        BlockState placed = event.getPlacedBlock();
        BlockPos pos = event.getPos();
        String blockId = placed.m_60734_().m_204297_().m_205785_().m_135782_().toString();
        PlayerActionLogManager.add(player.m_36316_().getName(), "PLACE_BLOCK",
                "%s @ %d %d %d".formatted(blockId, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }

        String playerName = player.m_36316_().getName();
        ResourceLocation itemId = stack.m_41720_().m_204114_().m_205785_().m_135782_();
        // Empty stacks are skipped, and the hand's enum name, MAIN_HAND or OFF_HAND, is appended
        // so off-hand use can be told apart.
        PlayerActionLogManager.add(playerName, "USE_ITEM", itemId + " (" + event.getHand().name() + ")");
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }

        BlockPos pos = event.getPos();
        // The block is read from the level at the clicked position, and the detail uses the
        // getString text from m_49954_ rather than the registry id that the break and place
        // entries use.
        Component blockName = player.m_9236_().m_8055_(pos).m_60734_().m_49954_();
        PlayerActionLogManager.add(player.m_36316_().getName(), "INTERACT_BLOCK",
                "%s @ %d %d %d".formatted(blockName.getString(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }

        // Only the target's type string from m_147048_ is logged, with no position.
        String target = event.getTarget().m_6095_().m_147048_();
        PlayerActionLogManager.add(player.m_36316_().getName(), "INTERACT_ENTITY", target);
    }

    private static String itemName(ItemStack stack) {
        // Null and m_41619_ stacks become the fixed text "empty_hand"; any other stack is named by
        // TaczCompat.displayName.
        return stack == null || stack.m_41619_() ? "empty_hand" : TaczCompat.displayName(stack);
    }

    /**
     * Immutable snapshot; the tick handler puts in a new record instead of changing an existing
     * one.
     */
    private record MovementState(BlockPos lastPos, long lastTick) {}
}
