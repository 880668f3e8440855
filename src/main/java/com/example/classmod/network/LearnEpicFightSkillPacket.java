/*
 * Handles a client's request to buy an Epic Fight progression skill with skill points. The skill
 * id is normalized in the constructor, so both the sent and the decoded id are normalized. On the
 * server work queue the handler loads the player's class data and class definition. It then
 * rejects the request if any of a fixed sequence of checks fails, and otherwise spends the points,
 * applies the skill and sends the updated class data back to that player.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.compat.EpicFightCompat;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.EpicFightSkillEntry;
import com.example.classmod.data.RaceSettingsManager;
import com.example.classmod.data.SideSettingsManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class LearnEpicFightSkillPacket {
    private final String skillId;

    public LearnEpicFightSkillPacket(String skillId) {
        // decode also builds the packet through this constructor, so the id compared on the server
        // is always the normalized form.
        this.skillId = EpicFightSkillEntry.normalizeSkillId(skillId);
    }

    public static void encode(LearnEpicFightSkillPacket msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.skillId);
    }

    public static LearnEpicFightSkillPacket decode(FriendlyByteBuf buf) {
        return new LearnEpicFightSkillPacket(buf.m_130277_());
    }

    public static void handle(LearnEpicFightSkillPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // An unauthenticated sender, or an id that is blank after normalization, is dropped
            // without a message.
            if (!NetworkSecurity.isAuthenticated(player) || msg.skillId.isBlank()) return;
            // If the player has no class data, or the class id matches no definition, nothing
            // happens and no message is sent.
            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                ClassManager.getClass(data.getClassId()).ifPresent(def -> {
                    // Skills granted by the class itself are not learned with points
                    boolean startingSkill = def.getEpicFightSkills().stream().anyMatch(entry -> entry.getSkillId().equals(msg.skillId));
                    if (startingSkill) {
                        player.m_213846_(Component.m_237115_("classmod.epicfight.learn.free_skill"));
                        return;
                    }
                    // Exact id match against EpicFightCompat.PROGRESSION_SKILLS; the first
                    // matching entry is used to find the cost and to apply the skill.
                    EpicFightSkillEntry entry = EpicFightCompat.PROGRESSION_SKILLS.stream().filter(e -> e.getSkillId().equals(msg.skillId)).findFirst().orElse(null);
                    if (entry == null) {
                        player.m_213846_(Component.m_237115_("classmod.epicfight.learn.not_progression"));
                        return;
                    }
                    if (data.hasUnlockedEpicFightSkill(msg.skillId)) {
                        player.m_213846_(Component.m_237115_("classmod.epicfight.learn.already_unlocked"));
                        return;
                    }
                    // The checks run in a fixed order (class skill, progression list, already
                    // unlocked, race, side, then points), so a player lacking points for a
                    // race-forbidden skill sees the race message.
                    if (!RaceSettingsManager.isSkillAllowed(data.getRaceId(), msg.skillId)) {
                        player.m_213846_(Component.m_237115_("classmod.epicfight.learn.not_allowed_for_race"));
                        return;
                    }
                    if (!SideSettingsManager.isSkillAllowed(data.getSideId(), msg.skillId)) {
                        player.m_213846_(Component.m_237115_("classmod.epicfight.learn.not_allowed_for_side"));
                        return;
                    }
                    int cost = EpicFightCompat.getProgressionSkillCost(entry);
                    // A false result from unlockEpicFightSkill is always reported as not enough
                    // points, together with the cost.
                    if (!data.unlockEpicFightSkill(msg.skillId, cost)) {
                        player.m_213846_(Component.m_237110_("classmod.epicfight.learn.not_enough_points", cost));
                        return;
                    }
                    // The skill is applied only after the unlock succeeded; the full class data is
                    // then resent so the client sees the new points and unlocked list.
                    EpicFightCompat.applySingleSkill(player, entry);
                    ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
                    player.m_213846_(Component.m_237110_("classmod.epicfight.learn.unlocked", msg.skillId, cost));
                });
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
