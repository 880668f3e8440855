/*
 * Replaces the server's list of entity ids blocked from spawning with the list an operator sends.
 * decode reads a count bounded at 4096 and then that many strings, each read with 256 passed as
 * the limit, in the order encode writes them. After NetworkSecurity.isAuthenticated and
 * m_20310_(2) pass, handle stores the list, calls keepOnlyExistingEntityIds, saves, and broadcasts
 * the resulting list to every client.
 */
package com.example.classmod.network;

import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.MobSpawnRestrictionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminSaveMobSpawnRestrictionsPacket {
    private final List<String> blockedEntityIds;

    public AdminSaveMobSpawnRestrictionsPacket(List<String> blockedEntityIds) {
        // Null becomes an empty immutable list, so encode then writes a count of zero and no
        // strings.
        this.blockedEntityIds = blockedEntityIds == null ? List.of() : blockedEntityIds;
    }

    public static void encode(AdminSaveMobSpawnRestrictionsPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.blockedEntityIds.size());
        for (String id : msg.blockedEntityIds) {
            buf.m_130070_(id);
        }
    }

    public static AdminSaveMobSpawnRestrictionsPacket decode(FriendlyByteBuf buf) {
        // The list capacity below is sized from this bounded count, up to 4096.
        int count = NetworkDecodeUtil.readBoundedVarInt(buf, 4096, "blocked entities");
        List<String> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.m_130136_(256));
        }
        return new AdminSaveMobSpawnRestrictionsPacket(ids);
    }

    public static void handle(AdminSaveMobSpawnRestrictionsPacket msg,
            Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(admin) || !admin.m_20310_(2)) {
                return;
            }

            MobSpawnRestrictionManager.setBlockedEntityIds(msg.blockedEntityIds);
            // Runs after the list is replaced and before it is saved. Whatever it drops is
            // therefore missing from both the saved data and the sync below.
            MobSpawnRestrictionManager.keepOnlyExistingEntityIds();
            ClassConfigData.saveMobSpawnRestrictions();

            SyncMobSpawnRestrictionsPacket sync = new SyncMobSpawnRestrictionsPacket(
                    MobSpawnRestrictionManager.getBlockedEntityIds());
            ModNetwork.sendToAll(sync);

            // The count is taken after keepOnlyExistingEntityIds, so it can differ from the number
            // of ids the admin sent.
            admin.m_213846_(Component.m_237110_("classmod.mob.admin.saved",
                    MobSpawnRestrictionManager.getBlockedEntityIds().size()));
        });
        ctx.get().setPacketHandled(true);
    }
}
