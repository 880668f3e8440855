/*
 * Sets up the mod's one Forge network channel and the helpers the rest of the mod sends through.
 * register() binds each packet class to a numeric id, a direction, and that class's own encode,
 * decode and handle methods. The send helpers then pass an object to INSTANCE, which picks the id
 * and encoder from the object's runtime class. The channel and the packetId counter are static
 * state shared by all of this. So register() has to finish before any helper sends, and client and
 * server must run the same register() for the ids to match.
 */
package com.example.classmod.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Holds only static members, so the channel, the id counter and the helpers are one shared set for
 * the whole side that loaded the class.
 */
public final class ModNetwork {
    /**
     * Both version predicates below compare against this value at connection time. It needs a new
     * value whenever an id moves or any registered packet's byte layout changes. Otherwise an
     * older build with the same string would connect and then misread packets.
     */
    private static final String PROTOCOL_VERSION = "23";
    /**
     * The second argument is the check the client runs on the server's version; the third is the
     * check the server runs on the client's version. A peer without this channel reports a marker
     * string rather than "23", so the strict equals also refuses connections where the other side
     * lacks the mod.
     */
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
        ResourceLocation.fromNamespaceAndPath("classmod", "main"),
        () -> PROTOCOL_VERSION,
        serverVersion -> PROTOCOL_VERSION.equals(serverVersion),
        clientVersion -> PROTOCOL_VERSION.equals(clientVersion)
    );

    /**
     * Discriminator for the next registered message. It starts at 0 and goes up by one per
     * registration, so each packet's wire id comes only from its position in register():
     * SelectClassPacket gets 0, OpenAuthScreenPacket gets 1, and the last of the 68 entries,
     * OpenEpicFightProgressionScreenPacket, gets 67.
     */
    private static int packetId;

    /**
     * Must run exactly once on each side, with the same list in the same order, before any packet
     * is sent. Ids are handed out by call order, so inserting or moving an entry shifts the id of
     * every entry after it. A new packet belongs at the end, together with a PROTOCOL_VERSION
     * bump. A second call would keep counting from 68 and give the same classes fresh ids.
     */
    public static void register() {
        // Id 0. Every entry here follows the same chain. encode(packet, buffer) writes on the
        // sender, and decode(buffer) builds a fresh instance on the receiver. handle(packet,
        // contextSupplier) goes through consumerMainThread, which runs it on the receiving side's
        // main thread instead of the network thread, so handlers can touch world and player state
        // directly.
        INSTANCE.messageBuilder(SelectClassPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SelectClassPacket::encode)
            .decoder(SelectClassPacket::decode)
            .consumerMainThread(SelectClassPacket::handle)
            .add();

        // Id 1 and the first client-bound entry. The declared direction lets the channel refuse
        // this id if it arrives at the server, so OpenAuthScreenPacket.handle is meant to be
        // reached only on the client.
        INSTANCE.messageBuilder(OpenAuthScreenPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(OpenAuthScreenPacket::encode)
            .decoder(OpenAuthScreenPacket::decode)
            .consumerMainThread(OpenAuthScreenPacket::handle)
            .add();

        // Id 2. The buffer carries no field names, so SetPlayerRacePacket.decode must read fields
        // in exactly the order and types that its encode wrote them.
        INSTANCE.messageBuilder(SetPlayerRacePacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SetPlayerRacePacket::encode)
            .decoder(SetPlayerRacePacket::decode)
            .consumerMainThread(SetPlayerRacePacket::handle)
            .add();

        // Id 3, client-bound. Ids come from one counter shared by both directions, which is why
        // server-bound id 2 and client-bound id 3 sit side by side.
        INSTANCE.messageBuilder(SyncRaceSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncRaceSettingsPacket::encode)
            .decoder(SyncRaceSettingsPacket::decode)
            .consumerMainThread(SyncRaceSettingsPacket::handle)
            .add();

        // Id 4. Direction is fixed per class, not per exchange, so this result class and the login
        // and register classes at ids 5 and 6 are separate registrations.
        INSTANCE.messageBuilder(AuthResultPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(AuthResultPacket::encode)
            .decoder(AuthResultPacket::decode)
            .consumerMainThread(AuthResultPacket::handle)
            .add();

        // Id 5, server-bound. On the server, the context supplier passed to handle is where the
        // sending ServerPlayer comes from.
        INSTANCE.messageBuilder(AuthLoginPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AuthLoginPacket::encode)
            .decoder(AuthLoginPacket::decode)
            .consumerMainThread(AuthLoginPacket::handle)
            .add();

        // Id 6. It is a separate class from id 5, so the two keep independent ids and byte
        // layouts.
        INSTANCE.messageBuilder(AuthRegisterPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AuthRegisterPacket::encode)
            .decoder(AuthRegisterPacket::decode)
            .consumerMainThread(AuthRegisterPacket::handle)
            .add();

        // Id 7, server-bound and decoded on the server from bytes a client produced.
        INSTANCE.messageBuilder(RequestPasswordResetPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(RequestPasswordResetPacket::encode)
            .decoder(RequestPasswordResetPacket::decode)
            .consumerMainThread(RequestPasswordResetPacket::handle)
            .add();

        // Id 8, client-bound, so it reaches clients through sendToPlayer or sendToAll below.
        INSTANCE.messageBuilder(SyncClassDataPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncClassDataPacket::encode)
            .decoder(SyncClassDataPacket::decode)
            .consumerMainThread(SyncClassDataPacket::handle)
            .add();

        // Id 9. It has its own decoder, so its layout can change apart from id 8, but any change
        // still needs a PROTOCOL_VERSION bump.
        INSTANCE.messageBuilder(SyncClassDefinitionsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncClassDefinitionsPacket::encode)
            .decoder(SyncClassDefinitionsPacket::decode)
            .consumerMainThread(SyncClassDefinitionsPacket::handle)
            .add();

        // Id 10. Registration puts no limit on which connected client may send this class. Any
        // check on the sender has to be made inside AdminSaveClassesPacket.handle, using the
        // context's sender.
        INSTANCE.messageBuilder(AdminSaveClassesPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminSaveClassesPacket::encode)
            .decoder(AdminSaveClassesPacket::decode)
            .consumerMainThread(AdminSaveClassesPacket::handle)
            .add();

        // Id 11. Even a packet with no fields needs both references, because the channel calls the
        // encoder when sending and the decoder when receiving.
        INSTANCE.messageBuilder(AdminReloadClassesPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminReloadClassesPacket::encode)
            .decoder(AdminReloadClassesPacket::decode)
            .consumerMainThread(AdminReloadClassesPacket::handle)
            .add();

        // Id 12, server-bound. The client-bound counterpart is a different class at id 13, since
        // each registration carries a single direction.
        INSTANCE.messageBuilder(OpenClassGuiPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(OpenClassGuiPacket::encode)
            .decoder(OpenClassGuiPacket::decode)
            .consumerMainThread(OpenClassGuiPacket::handle)
            .add();

        // Id 13. Swapping its direction with id 12's would make each class be refused on the side
        // it is sent to.
        INSTANCE.messageBuilder(OpenClassGuiClientPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(OpenClassGuiClientPacket::encode)
            .decoder(OpenClassGuiClientPacket::decode)
            .consumerMainThread(OpenClassGuiClientPacket::handle)
            .add();

        // Id 14, server-bound.
        INSTANCE.messageBuilder(SetPlayerSidePacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SetPlayerSidePacket::encode)
            .decoder(SetPlayerSidePacket::decode)
            .consumerMainThread(SetPlayerSidePacket::handle)
            .add();

        // Id 15, the client-bound side-settings sync.
        INSTANCE.messageBuilder(SyncSideSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncSideSettingsPacket::encode)
            .decoder(SyncSideSettingsPacket::decode)
            .consumerMainThread(SyncSideSettingsPacket::handle)
            .add();

        // Id 16, the first of three server-bound side-settings entries at ids 16, 17 and 18.
        INSTANCE.messageBuilder(AdminRequestSideSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminRequestSideSettingsPacket::encode)
            .decoder(AdminRequestSideSettingsPacket::decode)
            .consumerMainThread(AdminRequestSideSettingsPacket::handle)
            .add();

        // Id 17, server-bound.
        INSTANCE.messageBuilder(AdminSaveSideSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminSaveSideSettingsPacket::encode)
            .decoder(AdminSaveSideSettingsPacket::decode)
            .consumerMainThread(AdminSaveSideSettingsPacket::handle)
            .add();

        // Id 18, server-bound, the last of the side-settings group.
        INSTANCE.messageBuilder(AdminReloadSideSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminReloadSideSettingsPacket::encode)
            .decoder(AdminReloadSideSettingsPacket::decode)
            .consumerMainThread(AdminReloadSideSettingsPacket::handle)
            .add();

        // Id 19. The character profile request and save at ids 19 and 20 sit apart from their
        // client-bound sync at id 24; only list position decides these numbers.
        INSTANCE.messageBuilder(AdminRequestCharacterProfileSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminRequestCharacterProfileSettingsPacket::encode)
            .decoder(AdminRequestCharacterProfileSettingsPacket::decode)
            .consumerMainThread(AdminRequestCharacterProfileSettingsPacket::handle)
            .add();

        // Id 20, server-bound.
        INSTANCE.messageBuilder(AdminSaveCharacterProfileSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminSaveCharacterProfileSettingsPacket::encode)
            .decoder(AdminSaveCharacterProfileSettingsPacket::decode)
            .consumerMainThread(AdminSaveCharacterProfileSettingsPacket::handle)
            .add();

        // Id 21. The auth settings request and save at ids 21 and 22 pair with the client-bound
        // sync at id 25.
        INSTANCE.messageBuilder(AdminRequestAuthSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminRequestAuthSettingsPacket::encode)
            .decoder(AdminRequestAuthSettingsPacket::decode)
            .consumerMainThread(AdminRequestAuthSettingsPacket::handle)
            .add();

        // Id 22, server-bound.
        INSTANCE.messageBuilder(AdminSaveAuthSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminSaveAuthSettingsPacket::encode)
            .decoder(AdminSaveAuthSettingsPacket::decode)
            .consumerMainThread(AdminSaveAuthSettingsPacket::handle)
            .add();

        // Id 23. It is server-bound, while the race settings sync stays at id 3 near the top of
        // the list.
        INSTANCE.messageBuilder(AdminSaveRaceSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminSaveRaceSettingsPacket::encode)
            .decoder(AdminSaveRaceSettingsPacket::decode)
            .consumerMainThread(AdminSaveRaceSettingsPacket::handle)
            .add();

        // Id 24, client-bound.
        INSTANCE.messageBuilder(SyncCharacterProfileSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncCharacterProfileSettingsPacket::encode)
            .decoder(SyncCharacterProfileSettingsPacket::decode)
            .consumerMainThread(SyncCharacterProfileSettingsPacket::handle)
            .add();

        // Id 25, client-bound.
        INSTANCE.messageBuilder(SyncAuthSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncAuthSettingsPacket::encode)
            .decoder(SyncAuthSettingsPacket::decode)
            .consumerMainThread(SyncAuthSettingsPacket::handle)
            .add();

        // Id 26. The messenger settings group covers ids 26 to 28: two server-bound entries, then
        // one client-bound.
        INSTANCE.messageBuilder(AdminRequestMessengerSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminRequestMessengerSettingsPacket::encode)
            .decoder(AdminRequestMessengerSettingsPacket::decode)
            .consumerMainThread(AdminRequestMessengerSettingsPacket::handle)
            .add();

        // Id 27, server-bound.
        INSTANCE.messageBuilder(AdminSaveMessengerSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminSaveMessengerSettingsPacket::encode)
            .decoder(AdminSaveMessengerSettingsPacket::decode)
            .consumerMainThread(AdminSaveMessengerSettingsPacket::handle)
            .add();

        // Id 28, client-bound.
        INSTANCE.messageBuilder(SyncMessengerSettingsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncMessengerSettingsPacket::encode)
            .decoder(SyncMessengerSettingsPacket::decode)
            .consumerMainThread(SyncMessengerSettingsPacket::handle)
            .add();

        // Id 29. The mob spawn restriction group covers ids 29 to 31 in the same request, save,
        // sync order as the messenger group.
        INSTANCE.messageBuilder(AdminRequestMobSpawnRestrictionsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminRequestMobSpawnRestrictionsPacket::encode)
            .decoder(AdminRequestMobSpawnRestrictionsPacket::decode)
            .consumerMainThread(AdminRequestMobSpawnRestrictionsPacket::handle)
            .add();

        // Id 30, server-bound.
        INSTANCE.messageBuilder(AdminSaveMobSpawnRestrictionsPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminSaveMobSpawnRestrictionsPacket::encode)
            .decoder(AdminSaveMobSpawnRestrictionsPacket::decode)
            .consumerMainThread(AdminSaveMobSpawnRestrictionsPacket::handle)
            .add();

        // Id 31, client-bound.
        INSTANCE.messageBuilder(SyncMobSpawnRestrictionsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncMobSpawnRestrictionsPacket::encode)
            .decoder(SyncMobSpawnRestrictionsPacket::decode)
            .consumerMainThread(SyncMobSpawnRestrictionsPacket::handle)
            .add();

        // Id 32. The request group runs from here through id 36 and mixes both directions.
        INSTANCE.messageBuilder(RequestClassChangePacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(RequestClassChangePacket::encode)
            .decoder(RequestClassChangePacket::decode)
            .consumerMainThread(RequestClassChangePacket::handle)
            .add();

        // Id 33, client-bound.
        INSTANCE.messageBuilder(AdminNotifyRequestPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(AdminNotifyRequestPacket::encode)
            .decoder(AdminNotifyRequestPacket::decode)
            .consumerMainThread(AdminNotifyRequestPacket::handle)
            .add();

        // Id 34, server-bound; its sender is read from the handler's context, like every
        // server-bound entry here.
        INSTANCE.messageBuilder(AdminRespondRequestPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminRespondRequestPacket::encode)
            .decoder(AdminRespondRequestPacket::decode)
            .consumerMainThread(AdminRespondRequestPacket::handle)
            .add();

        // Id 35, client-bound, even though the name starts with Admin like several server-bound
        // classes. Go by the direction argument, not the prefix.
        INSTANCE.messageBuilder(AdminRemoveRequestPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(AdminRemoveRequestPacket::encode)
            .decoder(AdminRemoveRequestPacket::decode)
            .consumerMainThread(AdminRemoveRequestPacket::handle)
            .add();

        // Id 36, client-bound.
        INSTANCE.messageBuilder(SyncAllRequestsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncAllRequestsPacket::encode)
            .decoder(SyncAllRequestsPacket::decode)
            .consumerMainThread(SyncAllRequestsPacket::handle)
            .add();

        // Id 37. The password reset group covers ids 37 to 40, with a single server-bound entry at
        // id 39.
        INSTANCE.messageBuilder(AdminNotifyPasswordResetRequestPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(AdminNotifyPasswordResetRequestPacket::encode)
            .decoder(AdminNotifyPasswordResetRequestPacket::decode)
            .consumerMainThread(AdminNotifyPasswordResetRequestPacket::handle)
            .add();

        // Id 38, client-bound.
        INSTANCE.messageBuilder(SyncAllPasswordResetRequestsPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncAllPasswordResetRequestsPacket::encode)
            .decoder(SyncAllPasswordResetRequestsPacket::decode)
            .consumerMainThread(SyncAllPasswordResetRequestsPacket::handle)
            .add();

        // Id 39, server-bound.
        INSTANCE.messageBuilder(AdminRespondPasswordResetRequestPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(AdminRespondPasswordResetRequestPacket::encode)
            .decoder(AdminRespondPasswordResetRequestPacket::decode)
            .consumerMainThread(AdminRespondPasswordResetRequestPacket::handle)
            .add();

        // Id 40, client-bound.
        INSTANCE.messageBuilder(AdminRemovePasswordResetRequestPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(AdminRemovePasswordResetRequestPacket::encode)
            .decoder(AdminRemovePasswordResetRequestPacket::decode)
            .consumerMainThread(AdminRemovePasswordResetRequestPacket::handle)
            .add();

        // Id 41. The moderator group covers ids 41 to 45.
        INSTANCE.messageBuilder(ModeratorActionPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(ModeratorActionPacket::encode)
            .decoder(ModeratorActionPacket::decode)
            .consumerMainThread(ModeratorActionPacket::handle)
            .add();

        // Id 42, server-bound.
        INSTANCE.messageBuilder(ModeratorInspectRequestPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(ModeratorInspectRequestPacket::encode)
            .decoder(ModeratorInspectRequestPacket::decode)
            .consumerMainThread(ModeratorInspectRequestPacket::handle)
            .add();

        // Id 43, client-bound.
        INSTANCE.messageBuilder(ModeratorInspectSyncPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ModeratorInspectSyncPacket::encode)
            .decoder(ModeratorInspectSyncPacket::decode)
            .consumerMainThread(ModeratorInspectSyncPacket::handle)
            .add();

        // Id 44, server-bound; its handler runs on the server main thread, so inventory changes
        // happen on the thread that owns the world.
        INSTANCE.messageBuilder(ModeratorInventoryRemovePacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(ModeratorInventoryRemovePacket::encode)
            .decoder(ModeratorInventoryRemovePacket::decode)
            .consumerMainThread(ModeratorInventoryRemovePacket::handle)
            .add();

        // Id 45, client-bound.
        INSTANCE.messageBuilder(OpenModeratorGuiPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(OpenModeratorGuiPacket::encode)
            .decoder(OpenModeratorGuiPacket::decode)
            .consumerMainThread(OpenModeratorGuiPacket::handle)
            .add();

        // Id 46, server-bound.
        INSTANCE.messageBuilder(UpdatePlayerQuentaPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(UpdatePlayerQuentaPacket::encode)
            .decoder(UpdatePlayerQuentaPacket::decode)
            .consumerMainThread(UpdatePlayerQuentaPacket::handle)
            .add();

        // Id 47, server-bound.
        INSTANCE.messageBuilder(UpdateCharacterProfilePacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(UpdateCharacterProfilePacket::encode)
            .decoder(UpdateCharacterProfilePacket::decode)
            .consumerMainThread(UpdateCharacterProfilePacket::handle)
            .add();

        // Id 48, client-bound.
        INSTANCE.messageBuilder(OpenCharacterProfileSetupPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(OpenCharacterProfileSetupPacket::encode)
            .decoder(OpenCharacterProfileSetupPacket::decode)
            .consumerMainThread(OpenCharacterProfileSetupPacket::handle)
            .add();

        // Id 49. The private message group covers ids 49 to 54: three server-bound entries, then
        // three client-bound.
        INSTANCE.messageBuilder(SendPrivateMessagePacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SendPrivateMessagePacket::encode)
            .decoder(SendPrivateMessagePacket::decode)
            .consumerMainThread(SendPrivateMessagePacket::handle)
            .add();

        // Id 50, server-bound.
        INSTANCE.messageBuilder(SendPrivateScreenshotPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SendPrivateScreenshotPacket::encode)
            .decoder(SendPrivateScreenshotPacket::decode)
            .consumerMainThread(SendPrivateScreenshotPacket::handle)
            .add();

        // Id 51 is distinct from id 50, so the receiver tells the screenshot and chunk layouts
        // apart by id alone, and each class needs its own matching encode and decode.
        INSTANCE.messageBuilder(SendPrivateScreenshotChunkPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(SendPrivateScreenshotChunkPacket::encode)
            .decoder(SendPrivateScreenshotChunkPacket::decode)
            .consumerMainThread(SendPrivateScreenshotChunkPacket::handle)
            .add();

        // Id 52, client-bound.
        INSTANCE.messageBuilder(PrivateMessageDeliveryPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(PrivateMessageDeliveryPacket::encode)
            .decoder(PrivateMessageDeliveryPacket::decode)
            .consumerMainThread(PrivateMessageDeliveryPacket::handle)
            .add();

        // Id 53, client-bound.
        INSTANCE.messageBuilder(PrivateScreenshotDeliveryPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(PrivateScreenshotDeliveryPacket::encode)
            .decoder(PrivateScreenshotDeliveryPacket::decode)
            .consumerMainThread(PrivateScreenshotDeliveryPacket::handle)
            .add();

        // Id 54, client-bound, paired by id distinction with id 53 in the same way as ids 50 and
        // 51.
        INSTANCE.messageBuilder(PrivateScreenshotDeliveryChunkPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(PrivateScreenshotDeliveryChunkPacket::encode)
            .decoder(PrivateScreenshotDeliveryChunkPacket::decode)
            .consumerMainThread(PrivateScreenshotDeliveryChunkPacket::handle)
            .add();

        // Id 55, client-bound.
        INSTANCE.messageBuilder(ModeratorChatTapPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ModeratorChatTapPacket::encode)
            .decoder(ModeratorChatTapPacket::decode)
            .consumerMainThread(ModeratorChatTapPacket::handle)
            .add();

        // Id 56, client-bound.
        INSTANCE.messageBuilder(ModeratorScreenshotTapChunkPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(ModeratorScreenshotTapChunkPacket::encode)
            .decoder(ModeratorScreenshotTapChunkPacket::decode)
            .consumerMainThread(ModeratorScreenshotTapChunkPacket::handle)
            .add();

        // Id 57, server-bound.
        INSTANCE.messageBuilder(RequestPrivateChatMonitorPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(RequestPrivateChatMonitorPacket::encode)
            .decoder(RequestPrivateChatMonitorPacket::decode)
            .consumerMainThread(RequestPrivateChatMonitorPacket::handle)
            .add();

        // Id 58, client-bound.
        INSTANCE.messageBuilder(SyncPrivateChatMonitorPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncPrivateChatMonitorPacket::encode)
            .decoder(SyncPrivateChatMonitorPacket::decode)
            .consumerMainThread(SyncPrivateChatMonitorPacket::handle)
            .add();

        // Id 59, client-bound and separate from id 58, so the two have independent layouts.
        INSTANCE.messageBuilder(SyncPrivateChatHistoryPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncPrivateChatHistoryPacket::encode)
            .decoder(SyncPrivateChatHistoryPacket::decode)
            .consumerMainThread(SyncPrivateChatHistoryPacket::handle)
            .add();

        // Id 60, server-bound.
        INSTANCE.messageBuilder(RequestOnlinePlayersPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(RequestOnlinePlayersPacket::encode)
            .decoder(RequestOnlinePlayersPacket::decode)
            .consumerMainThread(RequestOnlinePlayersPacket::handle)
            .add();

        // Id 61, client-bound.
        INSTANCE.messageBuilder(SyncOnlinePlayersPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncOnlinePlayersPacket::encode)
            .decoder(SyncOnlinePlayersPacket::decode)
            .consumerMainThread(SyncOnlinePlayersPacket::handle)
            .add();

        // Id 62, server-bound. Its handler runs on the server main thread, so long work inside
        // handle delays the server tick.
        INSTANCE.messageBuilder(ExecuteIngameScriptPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(ExecuteIngameScriptPacket::encode)
            .decoder(ExecuteIngameScriptPacket::decode)
            .consumerMainThread(ExecuteIngameScriptPacket::handle)
            .add();

        // Id 63, server-bound.
        INSTANCE.messageBuilder(RequestPlayerActionLogPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(RequestPlayerActionLogPacket::encode)
            .decoder(RequestPlayerActionLogPacket::decode)
            .consumerMainThread(RequestPlayerActionLogPacket::handle)
            .add();

        // Id 64, client-bound.
        INSTANCE.messageBuilder(SyncPlayerActionLogPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SyncPlayerActionLogPacket::encode)
            .decoder(SyncPlayerActionLogPacket::decode)
            .consumerMainThread(SyncPlayerActionLogPacket::handle)
            .add();

        // Id 65, server-bound.
        INSTANCE.messageBuilder(LearnEpicFightSkillPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(LearnEpicFightSkillPacket::encode)
            .decoder(LearnEpicFightSkillPacket::decode)
            .consumerMainThread(LearnEpicFightSkillPacket::handle)
            .add();

        // Id 66, server-bound.
        INSTANCE.messageBuilder(StudyEpicFightBookPacket.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(StudyEpicFightBookPacket::encode)
            .decoder(StudyEpicFightBookPacket::decode)
            .consumerMainThread(StudyEpicFightBookPacket::handle)
            .add();

        // Id 67, the highest id; packetId holds 68 once this line has run.
        INSTANCE.messageBuilder(OpenEpicFightProgressionScreenPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(OpenEpicFightProgressionScreenPacket::encode)
            .decoder(OpenEpicFightProgressionScreenPacket::decode)
            .consumerMainThread(OpenEpicFightProgressionScreenPacket::handle)
            .add();
    }

    /**
     * Meant for client code, since it writes to the local client's connection to the server. The
     * packet's runtime class selects the id and encoder, so it must be one of the server-bound
     * classes above, such as SelectClassPacket at id 0.
     */
    public static void sendToServer(Object packet) {
        INSTANCE.sendToServer(packet);
    }

    /**
     * Sends to one player's connection only. The packet should be a client-bound class, such as
     * OpenAuthScreenPacket at id 1, and its handle runs on that player's client main thread.
     */
    public static void sendToPlayer(Object packet, ServerPlayer player) {
        // The distributor reads the supplier during this send call, so the ServerPlayer passed in
        // must still be connected at that moment.
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /**
     * Broadcasts to every player connected to the server, so only client-bound classes belong
     * here. Each receiving client has passed the same PROTOCOL_VERSION check, so they all decode
     * it with the same layout.
     */
    public static void sendToAll(Object packet) {
        // ALL needs no target, so noArg() is used where PLAYER above takes a supplier.
        INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
    }

    /**
     * Private, so the class cannot be instantiated from outside.
     */
    private ModNetwork() {
    }
}
