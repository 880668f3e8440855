/*
 * Enforces per-class restrictions for players by listening to crafting, click, entity interaction,
 * bow, item-use, block-break, attack, equipment-change and player-tick events. Each check looks up
 * the player's class through PlayerClassProvider and ClassManager and takes the first rule in that
 * class's restriction list that matches the action and target. It then cancels or undoes the
 * action and sends a chat message built by sendDeny. For projectile weapons the ammo from m_6298_
 * is what gets checked, and ammo that goes missing after a denied shot is refilled on later
 * END-phase player ticks. Two UUID-keyed instance fields hold the shared state: pending ammo
 * refills, and a guard that stops the equipment handler from reacting to its own rollback.
 */
package com.example.classmod.event;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.ClassRestrictionAction;
import com.example.classmod.data.ClassRestrictionRule;
import com.mojang.datafixers.util.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.ArrowLooseEvent;
import net.minecraftforge.event.entity.player.ArrowNockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Every handler is an instance method, so an instance of this class must be registered on the
 * event bus, and the state below belongs to that instance.
 */
public class ClassRestrictionEventHandler {

    /**
     * Holds at most one pending refill per player UUID. scheduleAmmoRestore writes it and
     * processPendingAmmoRestore reads it each END tick. An entry is removed after one refill or
     * after six checks that found nothing missing.
     */
    private final Map<UUID, PendingAmmoRestore> pendingAmmoRestores = new HashMap<>();
    /**
     * Holds the UUIDs of players whose slot onEquipmentChange is emptying. Any equipment-change
     * event raised for that player during the rollback returns at once instead of starting a
     * second rollback.
     */
    private final Set<UUID> equipRollbackGuard = new HashSet<>();

    @SubscribeEvent
    public void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        Player player = event.getEntity();
        // Like every handler here, this does nothing when m_9236_().f_46443_ is set.
        if (player.m_9236_().f_46443_) return;

        ItemStack crafted = event.getCrafting();
        if (crafted.m_41619_()) return;

        // Only CRAFT_RESULT rules apply here, so a USE_ITEM rule for the same item does not block
        // crafting it.
        Optional<ClassRestrictionRule> match = this.findItemRule(player, ClassRestrictionAction.CRAFT_RESULT, crafted);
        if (match.isEmpty()) return;
        // The result is already on the cursor or in the inventory when this event fires, so the
        // crafted count is taken back out of it.
        this.removeCraftedOutput(player, crafted.m_41777_());
        // The target name comes from the event's stack, which is not the copy that was used for
        // removal.
        this.sendDeny(player, match.get(), Component.m_237115_("classmod.restriction.action.craft"), crafted.m_41786_());
    }

    /**
     * This pair of handlers runs the same check at HIGHEST and at LOWEST priority, and both
     * receive cancelled events. If another listener clears the cancellation between the two
     * passes, the LOWEST pass denies the action again.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        this.enforceRightClickItem(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onRightClickItemFinal(PlayerInteractEvent.RightClickItem event) {
        this.enforceRightClickItem(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        this.enforceRightClickBlock(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onRightClickBlockFinal(PlayerInteractEvent.RightClickBlock event) {
        this.enforceRightClickBlock(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        this.enforceLeftClickBlock(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onLeftClickBlockFinal(PlayerInteractEvent.LeftClickBlock event) {
        this.enforceLeftClickBlock(event);
    }

    /**
     * A projectile weapon is first checked against the ammo it would fire. Only if that passes is
     * the held stack itself checked against USE_ITEM rules.
     */
    private void enforceRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // This skips events already cancelled with FAIL, so the two passes send one message. For
        // example, the HIGHEST pass denies the click, and the LOWEST pass sees cancelled plus FAIL
        // and returns.
        if (event.isCanceled() && event.getCancellationResult() == InteractionResult.FAIL) return;

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;
        // The weapon may be allowed while its ammo is not, and the denial message then names the
        // ammo stack rather than the weapon.
        if (stack.m_41720_() instanceof ProjectileWeaponItem) {
            Optional<DeniedItemMatch> deniedAmmo = this.findRestrictedProjectileAmmo(player, stack);
            if (deniedAmmo.isPresent()) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                player.m_5810_();
                DeniedItemMatch denied = deniedAmmo.get();
                // The ammo count is recorded now so that the player tick can put back anything
                // that disappears after the cancelled use.
                this.scheduleAmmoRestore(player, denied.stack());
                this.sendDeny(player, denied.rule(), Component.m_237115_("classmod.restriction.action.use_item"), denied.stack().m_41786_());
                return;
            }
        }

        Optional<ClassRestrictionRule> match = this.findItemRule(player, ClassRestrictionAction.USE_ITEM, stack);
        if (match.isEmpty()) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        this.sendDeny(player, match.get(), Component.m_237115_("classmod.restriction.action.use_item"), stack.m_41786_());
    }

    /**
     * Checks the held item before the clicked block. A restricted item in hand is therefore
     * reported even when the block itself is allowed.
     */
    private void enforceRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (event.isCanceled() && event.getCancellationResult() == InteractionResult.FAIL) return;

        ItemStack held = event.getItemStack();
        if (!held.m_41619_()) {
            Optional<ClassRestrictionRule> itemMatch = this.findItemRule(player, ClassRestrictionAction.USE_ITEM, held);
            if (itemMatch.isPresent()) {
                // Setting both results to DENY and also cancelling stops the block's reaction as
                // well as the item's use on it.
                event.setUseBlock(Event.Result.DENY);
                event.setUseItem(Event.Result.DENY);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.FAIL);
                this.sendDeny(player, itemMatch.get(), Component.m_237115_("classmod.restriction.action.use_item"), held.m_41786_());
                return;
            }
        }

        // The block comes from the state at the clicked position in the player's level.
        Block block = player.m_9236_().m_8055_(event.getPos()).m_60734_();
        Optional<ClassRestrictionRule> match = this.findBlockRule(player, ClassRestrictionAction.INTERACT_BLOCK, block);
        if (match.isEmpty()) return;
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        // The target name is the translation of the block's m_7705_ key.
        this.sendDeny(player, match.get(), Component.m_237115_("classmod.restriction.action.interact_block"), Component.m_237115_(block.m_7705_()));
    }

    private void enforceLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // Unlike the right-click checks, this returns on any cancellation whatever the result,
        // because this event gets no cancellation result set here.
        if (event.isCanceled()) return;

        // This reads the player's m_21205_ stack rather than the event's stack.
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) return;
        Optional<ClassRestrictionRule> match = this.findItemRule(player, ClassRestrictionAction.USE_ITEM, held);
        if (match.isEmpty()) return;
        event.setUseBlock(Event.Result.DENY);
        event.setUseItem(Event.Result.DENY);
        event.setCanceled(true);
        this.sendDeny(player, match.get(), Component.m_237115_("classmod.restriction.action.use_item"), held.m_41786_());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        this.enforceEntityInteract(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onEntityInteractFinal(PlayerInteractEvent.EntityInteract event) {
        this.enforceEntityInteract(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        this.enforceEntityInteract(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onEntityInteractSpecificFinal(PlayerInteractEvent.EntityInteractSpecific event) {
        this.enforceEntityInteract(event);
    }

    /**
     * Shared by both entity-interaction event types. The entity type is checked first against
     * INTERACT_ENTITY rules, then the held stack against USE_ITEM rules.
     */
    private void enforceEntityInteract(PlayerInteractEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (event.isCanceled() && event.getCancellationResult() == InteractionResult.FAIL) return;

        Entity target = null;
        // The target and stack are read through the concrete event type. Any other subtype leaves
        // target null and the method returns.
        if (event instanceof PlayerInteractEvent.EntityInteract interact) {
            target = interact.getTarget();
        } else if (event instanceof PlayerInteractEvent.EntityInteractSpecific specific) {
            target = specific.getTarget();
        }
        if (target == null) return;

        Optional<ClassRestrictionRule> entityRule = this.findEntityRule(player, ClassRestrictionAction.INTERACT_ENTITY, target.m_6095_());
        if (entityRule.isPresent()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            this.sendDeny(player, entityRule.get(), Component.m_237115_("classmod.restriction.action.interact_entity"), target.m_7755_());
            return;
        }

        ItemStack held = ItemStack.f_41583_;
        if (event instanceof PlayerInteractEvent.EntityInteract interact) {
            held = interact.getItemStack();
        } else if (event instanceof PlayerInteractEvent.EntityInteractSpecific specific) {
            held = specific.getItemStack();
        }
        if (held.m_41619_()) return;

        Optional<ClassRestrictionRule> itemMatch = this.findItemRule(player, ClassRestrictionAction.USE_ITEM, held);
        if (itemMatch.isEmpty()) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        this.sendDeny(player, itemMatch.get(), Component.m_237115_("classmod.restriction.action.use_item"), held.m_41786_());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onArrowNock(ArrowNockEvent event) {
        this.enforceArrowNock(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onArrowNockFinal(ArrowNockEvent event) {
        this.enforceArrowNock(event);
    }

    private void enforceArrowNock(ArrowNockEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        // Returns on any cancellation, so the LOWEST pass acts only if the event was un-cancelled
        // after the HIGHEST pass.
        if (event.isCanceled()) return;

        ItemStack bow = event.getBow();
        // The bow stack itself is never checked here, only the ammo it would draw.
        Optional<DeniedItemMatch> deniedAmmo = this.findRestrictedProjectileAmmo(player, bow);
        if (deniedAmmo.isEmpty()) return;

        event.setCanceled(true);
        player.m_5810_();
        DeniedItemMatch denied = deniedAmmo.get();
        this.scheduleAmmoRestore(player, denied.stack());
        this.sendDeny(player, denied.rule(), Component.m_237115_("classmod.restriction.action.use_item"), denied.stack().m_41786_());
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onArrowLoose(ArrowLooseEvent event) {
        this.enforceArrowLoose(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onArrowLooseFinal(ArrowLooseEvent event) {
        this.enforceArrowLoose(event);
    }

    /**
     * Besides cancelling, this zeroes the charge and calls m_41524_ on m_36335_() with the bow's
     * item and 3.
     */
    private void enforceArrowLoose(ArrowLooseEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        ItemStack bow = event.getBow();
        Optional<DeniedItemMatch> deniedAmmo = this.findRestrictedProjectileAmmo(player, bow);
        if (deniedAmmo.isEmpty()) return;

        event.setCanceled(true);
        event.setCharge(0);
        player.m_5810_();
        player.m_36335_().m_41524_(bow.m_41720_(), 3);
        DeniedItemMatch denied = deniedAmmo.get();
        this.scheduleAmmoRestore(player, denied.stack());
        this.sendDeny(player, denied.rule(), Component.m_237115_("classmod.restriction.action.use_item"), denied.stack().m_41786_());
    }

    /**
     * Runs only at HIGHEST and only for projectile weapons. The use duration is set to 0 as well
     * as the event being cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onLivingUseItemStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        ItemStack using = event.getItem();
        if (using.m_41619_() || !(using.m_41720_() instanceof ProjectileWeaponItem)) return;
        Optional<DeniedItemMatch> deniedAmmo = this.findRestrictedProjectileAmmo(player, using);
        if (deniedAmmo.isEmpty()) return;
        event.setCanceled(true);
        event.setDuration(0);
        player.m_5810_();
        DeniedItemMatch denied = deniedAmmo.get();
        this.scheduleAmmoRestore(player, denied.stack());
        this.sendDeny(player, denied.rule(), Component.m_237115_("classmod.restriction.action.use_item"), denied.stack().m_41786_());
    }

    /**
     * Repeats the ammo check on every use tick, so ammo that becomes restricted mid-draw still
     * stops the use. Each denial here sends another message and reschedules a refill.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onLivingUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        ItemStack using = event.getItem();
        if (using.m_41619_() || !(using.m_41720_() instanceof ProjectileWeaponItem)) return;
        Optional<DeniedItemMatch> deniedAmmo = this.findRestrictedProjectileAmmo(player, using);
        if (deniedAmmo.isEmpty()) return;
        event.setCanceled(true);
        event.setDuration(0);
        player.m_5810_();
        DeniedItemMatch denied = deniedAmmo.get();
        this.scheduleAmmoRestore(player, denied.stack());
        this.sendDeny(player, denied.rule(), Component.m_237115_("classmod.restriction.action.use_item"), denied.stack().m_41786_());
    }

    /**
     * Runs on the END phase only. This event is not cancellable, so denial here works through
     * m_5810_ and m_41524_ alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().f_46443_) return;

        // Give back ammo that went missing after a denied shot.
        this.processPendingAmmoRestore(player);

        // The refill above has already run, so pending refills proceed even on ticks where this
        // returns early.
        if (!player.m_6117_()) return;
        ItemStack using = player.m_21211_();
        if (using.m_41619_() || !(using.m_41720_() instanceof ProjectileWeaponItem)) return;
        Optional<DeniedItemMatch> deniedAmmo = this.findRestrictedProjectileAmmo(player, using);
        if (deniedAmmo.isEmpty()) {
            return;
        }
        player.m_5810_();
        player.m_36335_().m_41524_(using.m_41720_(), 3);
        DeniedItemMatch denied = deniedAmmo.get();
        this.scheduleAmmoRestore(player, denied.stack());
        this.sendDeny(player, denied.rule(), Component.m_237115_("classmod.restriction.action.use_item"), denied.stack().m_41786_());
    }

    /**
     * The player may be null, and then the event is ignored. Only the m_21205_ stack is checked,
     * never the block.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (player == null) return;
        if (player.m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        ItemStack held = player.m_21205_();
        if (held.m_41619_()) return;
        Optional<ClassRestrictionRule> match = this.findItemRule(player, ClassRestrictionAction.USE_ITEM, held);
        if (match.isEmpty()) return;
        event.setCanceled(true);
        this.sendDeny(player, match.get(), Component.m_237115_("classmod.restriction.action.use_item"), held.m_41786_());
    }

    /**
     * Uses the m_21205_ stack, so an attack with a restricted item in hand is cancelled whatever
     * the target is.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onAttackEntity(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (event.isCanceled()) return;

        ItemStack held = player.m_21205_();
        if (held.m_41619_()) return;
        Optional<ClassRestrictionRule> match = this.findItemRule(player, ClassRestrictionAction.USE_ITEM, held);
        if (match.isEmpty()) return;
        event.setCanceled(true);
        this.sendDeny(player, match.get(), Component.m_237115_("classmod.restriction.action.use_item"), held.m_41786_());
    }

    /**
     * Only armor slots and the offhand are watched. Main-hand changes pass through and are caught
     * when that item is used.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.m_9236_().f_46443_) return;
        // Returns while this player's rollback below is running.
        if (this.equipRollbackGuard.contains(player.m_20148_())) return;

        EquipmentSlot slot = event.getSlot();
        if (slot == null) return;
        boolean armorSlot = slot.m_20743_() == EquipmentSlot.Type.ARMOR;
        boolean offhandSlot = slot == EquipmentSlot.OFFHAND;
        if (!armorSlot && !offhandSlot) return;

        ItemStack to = event.getTo();
        if (to.m_41619_()) {
            return;
        }
        Optional<ClassRestrictionRule> itemMatch = this.findItemRule(player, ClassRestrictionAction.USE_ITEM, to);
        if (itemMatch.isEmpty()) {
            return;
        }

        this.equipRollbackGuard.add(player.m_20148_());
        try {
            ItemStack equippedNow = player.m_6844_(slot);
            // Takes what is in the slot now, or a copy of the event's new stack if the slot
            // already reads empty.
            ItemStack extracted = equippedNow.m_41619_() ? to.m_41777_() : equippedNow.m_41777_();
            player.m_8061_(slot, ItemStack.f_41583_);

            // When the slot already read empty, the item is not handed back if a matching stack is
            // still in either hand or on the cursor, so a hand swap does not duplicate it. It is also
            // not handed back when the f_35937_ flag of m_150110_() is set.
            boolean alreadyInHands = equippedNow.m_41619_() && this.hasSameInHandsOrCarried(player, extracted);
            if (!alreadyInHands && !player.m_150110_().f_35937_) {
                // If m_36054_ cannot take the stack, it is passed to m_36176_ instead so the item
                // is not lost.
                if (!player.m_150109_().m_36054_(extracted)) {
                    player.m_36176_(extracted, false);
                }
            }

            // Syncing after the slot change and the hand-back keeps the client's view of the slot
            // and inventory in step.
            this.syncInventoryToClient(player);
            this.sendDeny(player, itemMatch.get(), Component.m_237115_("classmod.restriction.action.use_item"), to.m_41786_());
        } finally {
            this.equipRollbackGuard.remove(player.m_20148_());
        }
    }

    /**
     * Stores a one-count copy of the ammo and the player's current matching count. If a refill for
     * the same stack is already pending, the higher expected count is kept along with its
     * attempts. For example, 16 arrows are recorded, one is lost, and a second denial counts 15;
     * the entry keeps 16. A different ammo stack replaces the entry and resets attempts to 0.
     */
    private void scheduleAmmoRestore(Player player, ItemStack deniedAmmo) {
        if (deniedAmmo.m_41619_()) {
            return;
        }
        UUID id = player.m_20148_();
        ItemStack template = deniedAmmo.m_41777_();
        template.m_41764_(1);
        int expected = this.countMatchingAmmo(player, template);
        PendingAmmoRestore current = this.pendingAmmoRestores.get(id);
        if (current != null && ItemStack.m_150942_(current.template(), template)) {
            int mergedExpected = Math.max(current.expectedCount(), expected);
            this.pendingAmmoRestores.put(id, new PendingAmmoRestore(template, mergedExpected, current.attempts()));
            // The inventory is synced even when only merging, so the client is corrected after
            // each denied use.
            this.syncInventoryToClient(player);
            return;
        }
        this.pendingAmmoRestores.put(id, new PendingAmmoRestore(template, expected, 0));
        this.syncInventoryToClient(player);
    }

    /**
     * Refills in one step once the count drops below the expected value, then drops the entry. For
     * example, with 16 expected and 15 found, one item goes back through m_150079_. When nothing
     * is missing, attempts grow by one per call, and the sixth such call removes the entry.
     */
    private void processPendingAmmoRestore(Player player) {
        PendingAmmoRestore pending = this.pendingAmmoRestores.get(player.m_20148_());
        if (pending == null) {
            return;
        }

        int current = this.countMatchingAmmo(player, pending.template());
        if (current < pending.expectedCount()) {
            ItemStack add = pending.template().m_41777_();
            add.m_41764_(pending.expectedCount() - current);
            player.m_150109_().m_150079_(add);
            this.syncInventoryToClient(player);
            this.pendingAmmoRestores.remove(player.m_20148_());
            return;
        }

        int nextAttempts = pending.attempts() + 1;
        if (nextAttempts >= 6) {
            this.pendingAmmoRestores.remove(player.m_20148_());
            return;
        }
        this.pendingAmmoRestores.put(player.m_20148_(), new PendingAmmoRestore(pending.template(), pending.expectedCount(), nextAttempts));
    }

    /**
     * Sums matching stacks in f_35974_ and f_35976_ plus the stack from m_142621_ of f_36096_.
     * Other inventory lists are not counted, so the refill logic uses the same total on both
     * sides.
     */
    private int countMatchingAmmo(Player player, ItemStack template) {
        int count = 0;
        if (template.m_41619_()) {
            return 0;
        }
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_41619_() || !ItemStack.m_150942_(s, template)) continue;
            count += s.m_41613_();
        }
        for (ItemStack s : player.m_150109_().f_35976_) {
            if (s.m_41619_() || !ItemStack.m_150942_(s, template)) continue;
            count += s.m_41613_();
        }
        ItemStack carried = player.f_36096_.m_142621_();
        if (!carried.m_41619_() && ItemStack.m_150942_(carried, template)) {
            count += carried.m_41613_();
        }
        return count;
    }

    /**
     * Checks both hands and the m_142621_ stack of f_36096_. An empty template always gives false.
     */
    private boolean hasSameInHandsOrCarried(Player player, ItemStack template) {
        if (template.m_41619_()) return false;
        ItemStack main = player.m_21205_();
        if (!main.m_41619_() && ItemStack.m_150942_(main, template)) return true;
        ItemStack off = player.m_21206_();
        if (!off.m_41619_() && ItemStack.m_150942_(off, template)) return true;
        ItemStack carried = player.f_36096_.m_142621_();
        return !carried.m_41619_() && ItemStack.m_150942_(carried, template);
    }

    /**
     * Runs the same calls on both f_36096_ and f_36095_. For a ServerPlayer it repeats two of them
     * after the m_6199_ calls and then sends the equipment packet.
     */
    private void syncInventoryToClient(Player player) {
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        player.f_36095_.m_38946_();
        player.f_36096_.m_182423_();
        player.f_36095_.m_182423_();
        player.f_36096_.m_6199_(player.m_150109_());
        player.f_36095_.m_6199_(player.m_150109_());
        if (player instanceof ServerPlayer sp) {
            sp.f_36096_.m_38946_();
            sp.f_36095_.m_38946_();
            sp.f_36096_.m_182423_();
            sp.f_36095_.m_182423_();
            this.syncEquipmentToClient(sp);
        }
    }

    /**
     * Sends one packet covering both hands and the four armor slots, each as a copy, addressed by
     * m_19879_ and sent through f_8906_.
     */
    private void syncEquipmentToClient(ServerPlayer sp) {
        sp.f_8906_.m_9829_(new ClientboundSetEquipmentPacket(sp.m_19879_(), List.of(Pair.of(EquipmentSlot.MAINHAND, sp.m_21205_().m_41777_()), Pair.of(EquipmentSlot.OFFHAND, sp.m_21206_().m_41777_()), Pair.of(EquipmentSlot.HEAD, sp.m_6844_(EquipmentSlot.HEAD).m_41777_()), Pair.of(EquipmentSlot.CHEST, sp.m_6844_(EquipmentSlot.CHEST).m_41777_()), Pair.of(EquipmentSlot.LEGS, sp.m_6844_(EquipmentSlot.LEGS).m_41777_()), Pair.of(EquipmentSlot.FEET, sp.m_6844_(EquipmentSlot.FEET).m_41777_()))));
    }

    /**
     * Returns empty when the capability does not resolve, the class id is unknown to ClassManager,
     * or no rule matches. Otherwise the earliest rule in the list wins.
     */
    private Optional<ClassRestrictionRule> findItemRule(Player player, ClassRestrictionAction action, ItemStack stack) {
        return PlayerClassProvider.getPlayerClass(player).resolve().flatMap(data -> ClassManager.getClass(data.getClassId()).flatMap(classDef -> this.firstMatch(classDef.getRestrictions(), action, stack)));
    }

    /**
     * Looks up the ammo with m_6298_. An empty weapon or empty ammo means nothing is denied. The
     * returned match holds the ammo stack as given, and scheduleAmmoRestore makes its own copy.
     */
    private Optional<DeniedItemMatch> findRestrictedProjectileAmmo(Player player, ItemStack projectileWeapon) {
        if (projectileWeapon.m_41619_()) {
            return Optional.empty();
        }
        ItemStack ammo = player.m_6298_(projectileWeapon);
        if (ammo.m_41619_()) {
            return Optional.empty();
        }
        Optional<ClassRestrictionRule> match = this.findItemRule(player, ClassRestrictionAction.USE_ITEM, ammo);
        return match.isEmpty() ? Optional.empty() : Optional.of(new DeniedItemMatch(match.get(), ammo));
    }

    private Optional<ClassRestrictionRule> findBlockRule(Player player, ClassRestrictionAction action, Block block) {
        return PlayerClassProvider.getPlayerClass(player).resolve().flatMap(data -> ClassManager.getClass(data.getClassId()).flatMap(classDef -> this.firstMatch(classDef.getRestrictions(), action, block)));
    }

    private Optional<ClassRestrictionRule> findEntityRule(Player player, ClassRestrictionAction action, EntityType<?> entityType) {
        return PlayerClassProvider.getPlayerClass(player).resolve().flatMap(data -> ClassManager.getClass(data.getClassId()).flatMap(classDef -> this.firstMatch(classDef.getRestrictions(), action, entityType)));
    }

    /**
     * List order decides which rule is reported. If two USE_ITEM rules both match an item, only
     * the first one's message and reason are used.
     */
    private Optional<ClassRestrictionRule> firstMatch(List<ClassRestrictionRule> rules, ClassRestrictionAction action, ItemStack stack) {
        for (ClassRestrictionRule rule : rules) {
            if (rule.getAction() != action || !rule.matchesItem(stack.m_41720_())) continue;
            return Optional.of(rule);
        }
        return Optional.empty();
    }

    private Optional<ClassRestrictionRule> firstMatch(List<ClassRestrictionRule> rules, ClassRestrictionAction action, Block block) {
        for (ClassRestrictionRule rule : rules) {
            if (rule.getAction() != action || !rule.matchesBlock(block)) continue;
            return Optional.of(rule);
        }
        return Optional.empty();
    }

    private Optional<ClassRestrictionRule> firstMatch(List<ClassRestrictionRule> rules, ClassRestrictionAction action, EntityType<?> entityType) {
        for (ClassRestrictionRule rule : rules) {
            if (rule.getAction() != action || !rule.matchesEntityType(entityType)) continue;
            return Optional.of(rule);
        }
        return Optional.empty();
    }

    /**
     * A rule with a non-blank deny message sends it verbatim, followed by a gray reason line.
     * Otherwise one translated line combines the action, target and reason.
     */
    private void sendDeny(Player player, ClassRestrictionRule rule, Component actionName, Component targetName) {
        Component reason = this.buildRuleReason(player, rule);
        if (!rule.getDenyMessage().isBlank()) {
            player.m_213846_(Component.m_237113_(rule.getDenyMessage()));
            player.m_213846_(Component.m_237110_("classmod.restriction.reason_line", reason).m_130940_(ChatFormatting.GRAY));
        } else {
            player.m_213846_(Component.m_237110_("classmod.restriction.denied_with_reason", actionName, targetName, reason));
        }
    }

    /**
     * The match part shows only the first id, else the first prefix, else the first tag, else a
     * generic rule key. The class name falls back to "?" when the class cannot be resolved or its
     * display name is null or blank.
     */
    private Component buildRuleReason(Player player, ClassRestrictionRule rule) {
        Component match = Component.m_237115_("classmod.restriction.reason.rule");
        if (!rule.getIds().isEmpty()) {
            match = Component.m_237110_("classmod.restriction.reason.id", rule.getIds().get(0));
        } else if (!rule.getIdPrefixes().isEmpty()) {
            match = Component.m_237110_("classmod.restriction.reason.prefix", rule.getIdPrefixes().get(0));
        } else if (!rule.getTags().isEmpty()) {
            match = Component.m_237110_("classmod.restriction.reason.tag", rule.getTags().get(0));
        }

        String className = PlayerClassProvider.getPlayerClass(player).resolve().flatMap(data -> ClassManager.getClass(data.getClassId())).map(def -> {
            String name = def.getDisplayName();
            return name == null || name.isBlank() ? "?" : name;
        }).orElse("?");

        return Component.m_237110_("classmod.restriction.reason.class_and_match", className, match);
    }

    /**
     * The copy passed in sets the count to remove and serves as the comparison stack. Only the
     * carried stack and two inventory lists are searched.
     */
    private void removeCraftedOutput(Player player, ItemStack crafted) {
        int toRemove = crafted.m_41613_();
        // Removal order is the carried stack, then f_35974_, then f_35976_, stopping once the
        // crafted count is reached. Example: crafting 4 with matching stacks of 3 and 5 takes 3
        // from the first and 1 from the second. Any count not found is left as is.
        toRemove = this.removeFromList(List.of(player.f_36096_.m_142621_()), crafted, toRemove);
        if (toRemove > 0) {
            toRemove = this.removeFromList(player.m_150109_().f_35974_, crafted, toRemove);
        }
        if (toRemove > 0) {
            toRemove = this.removeFromList(player.m_150109_().f_35976_, crafted, toRemove);
        }
        // The carried stack may have shrunk, so f_36096_ is told via m_38946_.
        player.f_36096_.m_38946_();
    }

    /**
     * Returns how much is still left to remove, so the caller can continue with the next list. The
     * check at the top of each pass stops the loop as soon as the count reaches zero.
     */
    private int removeFromList(List<ItemStack> list, ItemStack needle, int toRemove) {
        for (ItemStack invStack : list) {
            if (toRemove <= 0) {
                return toRemove;
            }
            if (!ItemStack.m_150942_(invStack, needle)) continue;
            int remove = Math.min(toRemove, invStack.m_41613_());
            invStack.m_41774_(remove);
            toRemove -= remove;
        }
        return toRemove;
    }

    /**
     * Pairs the denying rule with the ammo stack that triggered it, so both the message and the
     * refill use that stack.
     */
    private static record DeniedItemMatch(ClassRestrictionRule rule, ItemStack stack) {
    }

    /**
     * template has count 1, expectedCount is the total to restore up to, and attempts counts the
     * checks that found nothing missing.
     */
    private static record PendingAmmoRestore(ItemStack template, int expectedCount, int attempts) {
    }
}
