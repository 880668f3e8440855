/*
 * Sends a private message from one player to another by name and copies it to staff. The
 * constructor sanitizes both fields, so the client and server apply the same limits. The handler
 * requires an authenticated sender and an enabled messenger. It drops empty input, applies a 700
 * ms per-sender cooldown, and looks up the target exactly first and then without regard to case. A
 * found message is stored in PrivateChatManager and sent as a delivery packet to sender and
 * recipient. Both get a chat line, and every online player passing m_20310_(2) gets a
 * ModeratorChatTapPacket.
 */
package com.example.classmod.network;

import com.example.classmod.data.MessengerSettingsManager;
import com.example.classmod.data.PrivateChatManager;
import com.example.classmod.data.PrivateChatMessage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.network.NetworkEvent;

public class SendPrivateMessagePacket {
    private static final int MAX_MESSAGE_LEN = 280;
    /**
     * Minimum gap in milliseconds between two accepted messages from the same sender.
     */
    private static final long CHAT_COOLDOWN_MS = 700;
    // Time of each sender's last accepted message, for the send cooldown
    private static final Map<UUID, Long> LAST_MESSAGE_TIME = new ConcurrentHashMap<>();

    private final String targetPlayerName;
    private final String message;

    public SendPrivateMessagePacket(String targetPlayerName, String message) {
        // Trimmed here and capped at 16 on encode and decode.
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName.trim();
        // Sanitizing in the constructor also applies to decode, so server-side text never contains
        // line breaks or exceeds the cap.
        this.message = sanitize(message);
    }

    public static void encode(SendPrivateMessagePacket msg, FriendlyByteBuf buf) {
        buf.m_130072_(msg.targetPlayerName, 16);
        buf.m_130072_(msg.message, MAX_MESSAGE_LEN);
    }

    public static SendPrivateMessagePacket decode(FriendlyByteBuf buf) {
        return new SendPrivateMessagePacket(buf.m_130136_(16), buf.m_130136_(MAX_MESSAGE_LEN));
    }

    public static void handle(SendPrivateMessagePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (!NetworkSecurity.isAuthenticated(sender)) return;
            if (!MessengerSettingsManager.isMessengerEnabled()) return;

            // Empty input returns before the cooldown check, so it does not start a cooldown.
            if (msg.targetPlayerName.isEmpty() || msg.message.isEmpty()) return;

            long now = System.currentTimeMillis();
            long last = LAST_MESSAGE_TIME.getOrDefault(sender.m_20148_(), 0L);
            // A first message uses the default of 0 and always passes. A message sent 500 ms after
            // the last accepted one gives 500 < 700 and is refused.
            if (now - last < CHAT_COOLDOWN_MS) {
                sender.m_213846_(Component.m_237115_("classmod.chat.cooldown"));
                return;
            }
            // The time is stored before the target lookup, so a message to an unknown name still
            // starts the cooldown.
            LAST_MESSAGE_TIME.put(sender.m_20148_(), now);

            PlayerList list = sender.f_8924_.m_6846_();
            ServerPlayer target = findPlayerByName(list, msg.targetPlayerName);
            if (target == null) {
                sender.m_213846_(Component.m_237110_("classmod.chat.player_not_found", msg.targetPlayerName));
                return;
            }

            long timestamp = System.currentTimeMillis();
            String senderName = sender.m_36316_().getName();
            String recipientName = target.m_36316_().getName();
            String text = msg.message;

            PrivateChatManager.addMessage(new PrivateChatMessage(senderName, recipientName, text, timestamp));

            PrivateMessageDeliveryPacket delivery = new PrivateMessageDeliveryPacket(senderName, recipientName, text, timestamp);
            ModNetwork.sendToPlayer(delivery, sender);
            // When a player messages themselves, the delivery packet goes out only once.
            if (!target.m_20148_().equals(sender.m_20148_())) {
                ModNetwork.sendToPlayer(delivery, target);
            }

            sender.m_213846_(Component.m_237110_("classmod.chat.sent_to", recipientName, text));
            // For a message to oneself, the sender gets both the sent and the received line.
            target.m_213846_(Component.m_237110_("classmod.chat.received_from", senderName, text));

            ModeratorChatTapPacket tap = new ModeratorChatTapPacket(senderName, recipientName, text, timestamp);
            // Staff are found by scanning the same player list used for the target lookup.
            for (ServerPlayer p : list.m_11314_()) {
                if (p.m_20310_(2)) {
                    ModNetwork.sendToPlayer(tap, p);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static String sanitize(String input) {
        if (input == null) return "";
        // Example: a 300-character text with line breaks has each CR and LF turned into a space,
        // is trimmed, and is cut to its first 280 characters.
        String out = input.replace('\r', ' ').replace('\n', ' ').trim();
        if (out.length() > MAX_MESSAGE_LEN) {
            out = out.substring(0, MAX_MESSAGE_LEN);
        }
        return out;
    }

    private static ServerPlayer findPlayerByName(PlayerList list, String rawName) {
        if (list == null || rawName == null) {
            return null;
        }

        String query = rawName.trim();
        if (query.isEmpty()) {
            return null;
        }

        // The exact lookup is tried first; the loop below runs only if it returns null.
        ServerPlayer exact = list.m_11255_(query);
        if (exact != null) {
            return exact;
        }

        // Fall back to a case-insensitive match on profile or entity name
        for (ServerPlayer p : list.m_11314_()) {
            String profile = p.m_36316_().getName();
            String display = p.m_7755_().getString();
            if ((profile != null && profile.equalsIgnoreCase(query))
                    || (display != null && display.equalsIgnoreCase(query))) {
                return p;
            }
        }
        return null;
    }
}
