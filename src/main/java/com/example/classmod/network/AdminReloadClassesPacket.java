/*
 * Lets an admin reload class definitions from disk and pushes the result to every online player.
 * handle checks the sender and then calls reloadClasses with the server's player list.
 * reloadClasses reloads the config, fixes or re-applies each player's class, and broadcasts the
 * new definitions to all clients.
 */
package com.example.classmod.network;

import com.example.classmod.capability.PlayerClassData;
import com.example.classmod.capability.PlayerClassProvider;
import com.example.classmod.config.ClassConfigData;
import com.example.classmod.data.ClassManager;
import com.example.classmod.event.AttributeEventHandler;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class AdminReloadClassesPacket {

    /**
     * The packet has no payload. encode writes nothing and decode builds a fresh empty instance.
     */
    public static void encode(AdminReloadClassesPacket msg, FriendlyByteBuf buf) {
    }

    public static AdminReloadClassesPacket decode(FriendlyByteBuf buf) {
        return new AdminReloadClassesPacket();
    }

    public static void handle(AdminReloadClassesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer admin = ctx.get().getSender();
            // The sender must pass both NetworkSecurity.isAuthenticated and m_20310_(2). Otherwise
            // the request is ignored and no reply is sent.
            if (NetworkSecurity.isAuthenticated(admin) && admin.m_20310_(2)) {
                reloadClasses(admin.f_8924_.m_6846_().m_11314_());

                admin.m_213846_(Component.m_237113_("Class config reloaded on server"));
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Reloads the class definitions from disk, re-applies them to the given online players and
     * broadcasts them to all clients. Shared by this packet and the {@code /class reload} command.
     */
    public static void reloadClasses(List<ServerPlayer> players) {
        // The reload must come first, so that classExists and applyClassAttributes below see the
        // new definitions.
        ClassConfigData.reloadClasses();

        reapplyAndSyncAllPlayers(players);

        ModNetwork.sendToAll(SyncClassDefinitionsPacket.create());
    }

    /**
     * Each player's class id is checked against the reloaded definitions. A player whose class
     * still exists keeps it with attributes re-applied. A player whose class is gone loses it.
     */
    private static void reapplyAndSyncAllPlayers(List<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            PlayerClassProvider.getPlayerClass(player).ifPresent(data -> {
                // Players without a class only get their unchanged data resynced.
                if (!data.hasSelectedClass()) {
                    ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
                    return;
                }

                String classId = data.getClassId();
                // All class attributes are cleared before the check, so a class whose definition
                // changed is applied afresh, and a removed class leaves the player with none.
                AttributeEventHandler.clearAllClassAttributes(player);
                if (ClassManager.classExists(classId)) {
                    AttributeEventHandler.applyClassAttributes(player, classId);
                } else {
                    // The stored class no longer exists: reset it and let the player choose again
                    data.setClassId("");
                    ModNetwork.sendToPlayer(OpenClassGuiPacket.createClientOpenPacket(data), player);
                    player.m_213846_(Component.m_237115_("classmod.error.invalid_class"));
                }
                // Example: if a player holds "mage" and the reload drops it, the id becomes "",
                // the GUI opens, and this sync sends the empty id.
                ModNetwork.sendToPlayer(SyncClassDataPacket.fromCapability(data), player);
            });
        }
    }
}
