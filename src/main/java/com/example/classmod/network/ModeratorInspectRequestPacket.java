/*
 * Lets a moderator ask the server for a snapshot of another player; the request carries only a
 * name, and the answer is a ModeratorInspectSyncPacket. The handler checks the sender and
 * throttles each moderator by UUID through the shared LAST_REQUEST_TIME map. It then gathers the
 * target's class id and quenta, main and armor item lists, offhand item and active effects into
 * the reply. An offline target still gets a reply, with found set to false.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.data.ModeratorInspectEffectData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ModeratorInspectRequestPacket {
    /**
     * Minimum gap in milliseconds between accepted requests from one moderator.
     */
    private static final long REQUEST_COOLDOWN_MS = 300;
    private static final Map<UUID, Long> LAST_REQUEST_TIME = new ConcurrentHashMap<>();

    private final String targetPlayerName;

    public ModeratorInspectRequestPacket(String targetPlayerName) {
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName;
    }

    public static void encode(ModeratorInspectRequestPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.targetPlayerName);
    }

    public static ModeratorInspectRequestPacket decode(FriendlyByteBuf buf) {
        return new ModeratorInspectRequestPacket(buf.m_130277_());
    }

    public static void handle(ModeratorInspectRequestPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer moderator = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(moderator) || !moderator.m_20310_(2)) {
                return;
            }

            // Prevent spamming: rate limit (300ms between same-player requests)
            long now = System.currentTimeMillis();
            // A moderator's first request finds no entry and is compared against 0, so it passes.
            long lastRequest = LAST_REQUEST_TIME.getOrDefault(moderator.m_20148_(), 0L);
            // Example: after a request accepted at 1000 ms, one at 1200 is dropped (200 < 300) and
            // one at 1300 is accepted. Dropped requests get no reply and do not update the stored
            // time.
            if (now - lastRequest < REQUEST_COOLDOWN_MS) {
                return;
            }
            LAST_REQUEST_TIME.put(moderator.m_20148_(), now);

            // Look up target player
            PlayerList playerList = moderator.m_20194_().m_6846_();
            ServerPlayer target = playerList.m_11255_(msg.targetPlayerName);

            // Offline names still get an answer, so the client can show a not-found state; empty
            // lists and the empty-stack constant fill the rest.
            if (target == null) {
                ModNetwork.sendToPlayer(new ModeratorInspectSyncPacket(
                        msg.targetPlayerName,
                        "",
                        "",
                        List.of(),
                        List.of(),
                        ItemStack.f_41583_,
                        List.of(),
                        false
                ), moderator);
                return;
            }

            // Build response
            String[] classIdHolder = {""};
            String[] quentaHolder = {""};

            PlayerClassProvider.getPlayerClass(target).ifPresent(playerClass -> {
                classIdHolder[0] = playerClass.getClassId();
                quentaHolder[0] = playerClass.getQuenta();
            });

            List<ItemStack> main = new ArrayList<>();
            for (ItemStack stack : target.m_150109_().f_35974_) {
                main.add(stack.m_41777_());
            }

            List<ItemStack> armor = new ArrayList<>();
            for (ItemStack stack : target.m_150109_().f_35975_) {
                armor.add(stack.m_41777_());
            }

            // Only the first entry of f_35976_ is sent; if that list is empty the reply carries
            // the empty-stack constant.
            ItemStack offhand = ItemStack.f_41583_;
            if (!target.m_150109_().f_35976_.isEmpty()) {
                offhand = target.m_150109_().f_35976_.get(0).m_41777_();
            }

            List<ModeratorInspectEffectData> activeEffects = new ArrayList<>();
            // Effects are ordered by the string from m_19544_().m_19481_(), with ties broken by
            // m_19564_, so the reply order does not depend on the order m_21220_ returns them in.
            target.m_21220_().stream()
                    .sorted(Comparator
                            .comparing((MobEffectInstance effect) -> effect.m_19544_().m_19481_())
                            .thenComparingInt(MobEffectInstance::m_19564_))
                    .forEach(effect -> activeEffects.add(new ModeratorInspectEffectData(
                            ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()) != null
                                    ? ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_()).toString()
                                    : "",
                            effect.m_19557_(),
                            effect.m_19564_()
                    )));

            // The reply uses the name read from the target's m_36316_(), not the requested string.
            ModNetwork.sendToPlayer(new ModeratorInspectSyncPacket(
                    target.m_36316_().getName(),
                    classIdHolder[0],
                    quentaHolder[0],
                    main,
                    armor,
                    offhand,
                    activeEffects,
                    true
            ), moderator);
        });

        ctx.get().setPacketHandled(true);
    }
}
