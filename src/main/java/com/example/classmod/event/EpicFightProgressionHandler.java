/*
 * Awards class-based Epic Fight skill XP and handles the study of Epic Fight skill books, with
 * every entry point gated on EpicFightCompat.isLoaded. Dealing damage, taking damage and killing
 * each call grant with its own amount. Hits and hurts are rate limited per player through static
 * UUID-to-timestamp maps, but kills are not. A right-click with an item whose registry id is
 * epicfight:skillbook is cancelled. For a ServerPlayer it goes to tryStudySkillBook, which adds
 * training boost charges, consumes the book in some cases, reapplies class skills and syncs the
 * capability. Otherwise a packet carries the hand to the server.
 */
package com.example.classmod.event;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.compat.EpicFightCompat;
import com.example.classmod.data.ClassManager;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.StudyEpicFightBookPacket;
import com.example.classmod.network.SyncClassDataPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class EpicFightProgressionHandler {
    /**
     * With the 900 ms cooldown, attacking earns at most about 1.2 / 0.9 ≈ 1.33 XP per second.
     */
    private static final double HIT_XP = 1.2D;
    /**
     * Taking damage is worth twice a hit but is limited to once per 1700 ms, which is at most
     * about 2.4 / 1.7 ≈ 1.41 XP per second.
     */
    private static final double HURT_XP = 2.4D;
    /**
     * Kill XP is granted with a null cooldown map, so every kill counts.
     */
    private static final double KILL_XP = 12.0D;
    /**
     * Charges added for each book studied; the same number is passed to the chat message.
     */
    private static final int BOOK_BOOST_CHARGES = 20;
    /**
     * Time in milliseconds of each player's last rewarded hit, keyed by UUID; only grant reads or
     * writes it.
     */
    private static final Map<UUID, Long> LAST_HIT_XP = new HashMap<>();
    private static final Map<UUID, Long> LAST_HURT_XP = new HashMap<>();
    /**
     * Time of each player's last accepted study, used for the 250 ms debounce in
     * tryStudySkillBook.
     */
    private static final Map<UUID, Long> LAST_BOOK_STUDY = new HashMap<>();

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!EpicFightCompat.isLoaded()) {
            return;
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            grant(attacker, HIT_XP, LAST_HIT_XP, 900L);
        }

        // A player who hurts another player can earn hit XP and hurt XP from the same event, each
        // under its own cooldown.
        if (event.getEntity() instanceof ServerPlayer defender) {
            grant(defender, HURT_XP, LAST_HURT_XP, 1700L);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!EpicFightCompat.isLoaded()) {
            return;
        }

        if (event.getSource().m_7639_() instanceof ServerPlayer attacker) {
            grant(attacker, KILL_XP, null, 0L);
        }
    }

    /**
     * HIGHEST priority runs this before normal-priority listeners, and cancelling with a SUCCESS
     * result marks the click as handled.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!EpicFightCompat.isLoaded() || !isEpicFightSkillBook(event.getItemStack())) {
            return;
        }

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer) {
            tryStudySkillBook(serverPlayer, event.getItemStack());
        } else if (event.getEntity().m_9236_().m_5776_()) {
            ModNetwork.sendToServer(new StudyEpicFightBookPacket(event.getHand()));
        }
    }

    /**
     * The stack is read from the hand at handling time; a null player returns false.
     */
    public static boolean tryStudySkillBook(ServerPlayer player, InteractionHand hand) {
        return player != null && tryStudySkillBook(player, player.m_21120_(hand));
    }

    public static boolean tryStudySkillBook(ServerPlayer player, ItemStack stack) {
        if (player == null || !EpicFightCompat.isLoaded() || !isEpicFightSkillBook(stack)) {
            return false;
        }

        // Short debounce so a single click isn't handled twice.
        long now = System.currentTimeMillis();
        Long lastStudy = LAST_BOOK_STUDY.get(player.m_20148_());
        // A study at 800 followed by a click at 1000 gives 200 < 250, so the click is rejected;
        // the timestamp is written before the class check, so players without a class are
        // debounced too.
        if (lastStudy != null && now - lastStudy < 250L) {
            return false;
        }
        LAST_BOOK_STUDY.put(player.m_20148_(), now);

        // A one-element array lets the lambda report success; it stays false if the capability is
        // absent or no class is selected.
        final boolean[] studied = {false};
        PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
            if (!data.hasSelectedClass()) {
                player.m_213846_(Component.m_237115_("classmod.epicfight.book.need_class"));
                return;
            }

            data.addEpicFightTrainingBoostCharges(BOOK_BOOST_CHARGES);
            // The book is consumed only when m_150110_().f_35937_ is false; otherwise the stack is
            // left unchanged.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            // An unknown class id skips reapplying skills, but the call still syncs, sends the
            // message and returns true.
            ClassManager.getClass(data.getClassId()).ifPresent(classDef ->
                    EpicFightCompat.applyClassSkills(player, classDef, data.getUnlockedEpicFightSkills()));
            ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
            player.m_213846_(Component.m_237110_("classmod.epicfight.book.studied", BOOK_BOOST_CHARGES));
            studied[0] = true;
        });

        return studied[0];
    }

    public static boolean isEpicFightSkillBook(ItemStack stack) {
        // Null and m_41619_ stacks are rejected before the registry lookup; only the exact id
        // epicfight:skillbook matches.
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return itemId != null && "epicfight".equals(itemId.m_135827_()) && "skillbook".equals(itemId.m_135815_());
    }

    private static void grant(ServerPlayer player, double amount, Map<UUID, Long> cooldowns, long cooldownMs) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }

        // A null cooldown map means the grant is never rate limited.
        long now = System.currentTimeMillis();
        // The timestamp is stored before the class checks, so the cooldown window starts even when
        // no XP ends up granted.
        if (cooldowns != null) {
            Long last = cooldowns.get(player.m_20148_());
            if (last != null && now - last < cooldownMs) {
                return;
            }
            cooldowns.put(player.m_20148_(), now);
        }

        PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
            if (!data.hasSelectedClass()) {
                return;
            }

            // A missing class definition is treated like one with no Epic Fight skills, so no XP
            // is given.
            if (ClassManager.getClass(data.getClassId()).map(c -> c.getEpicFightSkills().isEmpty()).orElse(true)) {
                return;
            }

            // The returned count goes into the points message, which is sent only when the count
            // is positive; the sync packet is sent on every grant that gets this far.
            int newPoints = data.addEpicFightSkillXp(amount);
            if (newPoints > 0) {
                player.m_213846_(Component.m_237110_("classmod.epicfight.points.gained", newPoints));
            }
            ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
        });
    }
}
