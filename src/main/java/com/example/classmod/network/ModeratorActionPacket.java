/*
 * Carries one moderator command from client to server and runs it there. A byte action code
 * selects kick, ban, IP ban, item grant, effect grant, effect removal, teleport, or one of two
 * unbans, and the other fields hold that action's arguments. The constructor normalizes the
 * fields, and encode and decode write and read them in one fixed order. handle checks the sender,
 * then acts on the player found online by name. BANNED_IPS is state shared between the IP-ban and
 * IP-unban branches, so an address can still be pardoned after its owner has disconnected.
 */
package com.example.classmod.network;

import com.example.classmod.compat.TaczCompat;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ModeratorActionPacket {
    /**
     * Action codes travel as the first byte and are matched in handle's switch; a byte with no
     * matching case falls to the default branch and does nothing.
     */
    public static final byte ACTION_KICK = 0;
    public static final byte ACTION_BAN = 1;
    public static final byte ACTION_BAN_IP = 2;
    public static final byte ACTION_GIVE_ITEM = 3;
    public static final byte ACTION_GIVE_EFFECT = 4;
    public static final byte ACTION_TP_TO_ME = 5;
    public static final byte ACTION_UNBAN = 6;
    public static final byte ACTION_UNBAN_IP = 7;
    public static final byte ACTION_REMOVE_EFFECT = 8;

    /** The address each player was IP-banned by, by name, so the ban can be lifted while they are away. */
    private static final Map<String, String> BANNED_IPS = new ConcurrentHashMap<>();

    private final byte action;
    private final String targetPlayerName;
    private final String itemId;
    private final int itemCount;
    private final String effectId;
    private final int effectDuration;
    private final int effectAmplifier;
    /**
     * Empty when no reason was given; handle then substitutes its own default text for bans and IP
     * bans.
     */
    private final String banReason;
    /**
     * Ban length in minutes; 0 means the ban entry gets no expiry date.
     */
    private final int banDurationMinutes;

    public ModeratorActionPacket(
            byte action,
            String targetPlayerName,
            String itemId,
            int itemCount,
            String effectId,
            int effectDuration,
            int effectAmplifier
    ) {
        // Delegates with an empty reason and zero minutes, so a ban sent through this constructor
        // is permanent with the default reason.
        this(action, targetPlayerName, itemId, itemCount, effectId, effectDuration, effectAmplifier, "", 0);
    }

    public ModeratorActionPacket(
            byte action,
            String targetPlayerName,
            String itemId,
            int itemCount,
            String effectId,
            int effectDuration,
            int effectAmplifier,
            String banReason,
            int banDurationMinutes
    ) {
        this.action = action;
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName;
        this.itemId = itemId == null ? "" : itemId;
        // Clamped to 1..64, so a requested 0 becomes 1 and 100 becomes 64. decode also builds
        // through this constructor, so the server sees clamped values whatever the sender wrote.
        this.itemCount = Math.max(1, Math.min(64, itemCount));
        this.effectId = effectId == null ? "" : effectId;
        // Duration is at least 1 and amplifier at least 0, so a negative amplifier arrives as 0.
        this.effectDuration = Math.max(1, effectDuration);
        this.effectAmplifier = Math.max(0, effectAmplifier);
        // Trimming makes a whitespace-only reason blank, and handle then falls back to the default
        // reason.
        this.banReason = banReason == null ? "" : banReason.trim();
        // Clamped to 0..525600; a negative request becomes 0, which handle treats as permanent.
        this.banDurationMinutes = Math.max(0, Math.min(525600, banDurationMinutes));
    }

    /**
     * Fields must be written in exactly the order decode reads them, or every later field is
     * misread.
     */
    public static void encode(ModeratorActionPacket msg, FriendlyByteBuf buf) {
        buf.writeByte(msg.action);
        buf.m_130070_(msg.targetPlayerName);
        buf.m_130070_(msg.itemId);
        buf.m_130130_(msg.itemCount);
        buf.m_130070_(msg.effectId);
        buf.m_130130_(msg.effectDuration);
        buf.m_130130_(msg.effectAmplifier);
        // The 300 limit here matches the 300 passed when decode reads the reason.
        buf.m_130072_(msg.banReason, 300);
        buf.m_130130_(msg.banDurationMinutes);
    }

    public static ModeratorActionPacket decode(FriendlyByteBuf buf) {
        // Reading back through the full constructor re-applies its clamping and trimming to
        // whatever arrived.
        return new ModeratorActionPacket(
                buf.readByte(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.m_130242_(),
                buf.m_130277_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130136_(300),
                buf.m_130242_()
        );
    }

    public static void handle(ModeratorActionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the action later on the main server thread, while setPacketHandled at
        // the end is called straight away.
        ctx.get().enqueueWork(() -> {
            ServerPlayer moderator = ctx.get().getSender();
            // Senders that fail NetworkSecurity.isAuthenticated or m_20310_(2) are ignored without
            // any reply.
            if (!NetworkSecurity.isAuthenticated(moderator) || !moderator.m_20310_(2)) {
                return;
            }

            PlayerList playerList = moderator.m_20194_().m_6846_();
            // Null when no player of that name is online; each branch decides whether that is
            // silent or reported.
            ServerPlayer target = playerList.m_11255_(msg.targetPlayerName);

            switch (msg.action) {
                case ACTION_KICK -> {
                    // An offline kick target gets no message back to the moderator.
                    if (target != null) {
                        target.f_8906_.m_9942_(Component.m_237113_("Kicked by moderator."));
                        moderator.m_213846_(Component.m_237113_("Kicked " + msg.targetPlayerName));
                    }
                }
                case ACTION_BAN -> {
                    if (target != null) {
                        String sourceName = moderator.m_36316_().getName();
                        String reason = msg.banReason == null || msg.banReason.isBlank() ? "Banned by moderator" : msg.banReason;
                        // With 60 minutes the expiry is now plus 3,600,000 ms; the L suffix keeps
                        // the product in long arithmetic. Zero gives null, which the suffix below
                        // reports as permanent.
                        Date expires = msg.banDurationMinutes > 0
                                ? new Date(System.currentTimeMillis() + (msg.banDurationMinutes * 60_000L))
                                : null;

                        playerList.m_11295_().m_11381_(new UserBanListEntry(
                                target.m_36316_(),
                                null,
                                sourceName,
                                expires,
                                reason
                        ));
                        // The target is disconnected with the ban reason as the message shown.
                        target.f_8906_.m_9942_(Component.m_237113_(reason));
                        String suffix = msg.banDurationMinutes > 0
                                ? " for " + msg.banDurationMinutes + " min"
                                : " permanently";
                        moderator.m_213846_(Component.m_237113_("Banned " + msg.targetPlayerName + suffix));
                    } else {
                        moderator.m_213846_(Component.m_237113_("Player " + msg.targetPlayerName + " not online."));
                    }
                }
                case ACTION_BAN_IP -> {
                    // Unlike a user ban, an offline target or an empty address ends this branch
                    // with no message to the moderator.
                    if (target != null) {
                        String ip = target.m_9239_();
                        if (ip != null && !ip.isEmpty()) {
                            String sourceName = moderator.m_36316_().getName();
                            String reason = msg.banReason == null || msg.banReason.isBlank() ? "Banned by moderator (IP)" : msg.banReason;
                            Date expires = msg.banDurationMinutes > 0
                                    ? new Date(System.currentTimeMillis() + (msg.banDurationMinutes * 60_000L))
                                    : null;

                            playerList.m_11299_().m_11381_(new IpBanListEntry(
                                    ip,
                                    null,
                                    sourceName,
                                    expires,
                                    reason
                            ));
                            // Remembered by name for ACTION_UNBAN_IP; a later IP ban of the same
                            // name replaces the stored address.
                            BANNED_IPS.put(msg.targetPlayerName, ip);
                            target.f_8906_.m_9942_(Component.m_237113_(reason));
                            String suffix = msg.banDurationMinutes > 0
                                    ? " for " + msg.banDurationMinutes + " min"
                                    : " permanently";
                            moderator.m_213846_(Component.m_237113_("Banned IP of " + msg.targetPlayerName + suffix));
                        }
                    }
                }
                case ACTION_GIVE_ITEM -> {
                    if (target != null && !msg.itemId.isEmpty()) {
                        ItemStack stack = TaczCompat.createStackFromEncoded(msg.itemId, msg.itemCount);
                        // An empty stack from TaczCompat ends the branch with no message.
                        if (!stack.m_41619_()) {
                            // The name is read before the insert, which may drain the stack.
                            String name = TaczCompat.displayName(stack);
                            // When m_36054_ on the inventory returns false, the stack is passed to
                            // m_36176_ instead.
                            if (!target.m_150109_().m_36054_(stack)) {
                                target.m_36176_(stack, false);
                            }
                            // The count reported is the requested msg.itemCount, not a count read
                            // back from the inventory.
                            moderator.m_213846_(Component.m_237113_(
                                    "Gave " + msg.itemCount + "x " + name + " to " + msg.targetPlayerName
                            ));
                        }
                    }
                }
                case ACTION_GIVE_EFFECT -> {
                    if (target != null && !msg.effectId.isEmpty()) {
                        // An id whose registry lookup gives null ends the branch with no message.
                        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_(msg.effectId));
                        if (effect != null) {
                            // MobEffectInstance counts ticks, at 20 per second, so an
                            // effectDuration of 30 becomes 600 ticks.
                            target.m_7292_(new MobEffectInstance(effect, msg.effectDuration * 20, msg.effectAmplifier));
                            moderator.m_213846_(Component.m_237113_("Applied effect to " + msg.targetPlayerName));
                        }
                    }
                }
                case ACTION_TP_TO_ME -> {
                    if (target != null) {
                        // The target is moved to the moderator's level, x, y and z, and takes both
                        // of the moderator's rotation values.
                        target.m_8999_(moderator.m_284548_(), moderator.m_20185_(), moderator.m_20186_(), moderator.m_20189_(), moderator.m_146908_(), moderator.m_146909_());
                        moderator.m_213846_(Component.m_237113_("Teleported " + msg.targetPlayerName + " to you"));
                    } else {
                        moderator.m_213846_(Component.m_237113_("Player " + msg.targetPlayerName + " not online."));
                    }
                }
                case ACTION_UNBAN -> {
                    // Runs pardon through the server's command dispatcher with the moderator's
                    // command source, so it also works for offline names; a result of 0 or less
                    // sends no message.
                    int result = moderator.m_20194_().m_129892_().m_230957_(moderator.m_20203_(), "pardon " + msg.targetPlayerName);
                    if (result > 0) {
                        moderator.m_213846_(Component.m_237113_("Unbanned " + msg.targetPlayerName));
                    }
                }
                case ACTION_UNBAN_IP -> {
                    // pardon-ip needs the address: the live one while the target is connected,
                    // else the one this action banned. A banned address cannot be online.
                    String ip = target != null ? target.m_9239_() : BANNED_IPS.get(msg.targetPlayerName);
                    // An online target with an empty address sends nothing. Only a name that is
                    // neither online nor in BANNED_IPS gets the not-online reply.
                    if (target != null || ip != null) {
                        if (ip != null && !ip.isEmpty()) {
                            int result = moderator.m_20194_().m_129892_().m_230957_(moderator.m_20203_(), "pardon-ip " + ip);
                            if (result > 0) {
                                moderator.m_213846_(Component.m_237113_("Unbanned IP of " + msg.targetPlayerName));
                            }
                        }
                    } else {
                        moderator.m_213846_(Component.m_237113_("Player " + msg.targetPlayerName + " not online."));
                    }
                }
                case ACTION_REMOVE_EFFECT -> {
                    if (target != null && !msg.effectId.isEmpty()) {
                        // Same lookup rules as the give-effect branch: an empty id or a null
                        // effect ends it silently.
                        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(ResourceLocation.m_135820_(msg.effectId));
                        if (effect != null) {
                            target.m_21195_(effect);
                            moderator.m_213846_(Component.m_237113_("Removed effect from " + msg.targetPlayerName));
                        }
                    }
                }
                // Unknown action codes are dropped without a reply.
                default -> {
                }
            }
        });

        ctx.get().setPacketHandled(true);
    }
}
