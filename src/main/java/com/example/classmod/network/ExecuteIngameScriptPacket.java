/*
 * Lets an operator send a block of text that the server splits into separate commands and runs as
 * that player, then reports how many succeeded and how many failed. The constructor trims the text
 * to 8000 characters on both the sending and the receiving side. The handler checks
 * authentication, the m_20310_(2) level and a per-player 1500 ms cooldown kept in a static
 * concurrent map. It then runs at most 60 non-empty commands in order.
 */
package com.example.classmod.network;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ExecuteIngameScriptPacket {
    private static final int NETWORK_MAX_SCRIPT_LENGTH = 32767;
    private static final int MAX_SCRIPT_LENGTH = 8000;
    private static final int MAX_COMMANDS_PER_RUN = 60;
    private static final long SCRIPT_COOLDOWN_MS = 1500L;
    /**
     * Shared by all packets, keyed by player UUID; a ConcurrentHashMap is used for this static map
     * shared by all packets.
     */
    private static final Map<UUID, Long> LAST_SCRIPT_TIME = new ConcurrentHashMap<>();

    private final String scriptBody;

    public ExecuteIngameScriptPacket(String scriptBody) {
        this.scriptBody = sanitize(scriptBody);
    }

    public static void encode(ExecuteIngameScriptPacket msg, FriendlyByteBuf buf) {
        // The constructor has already cut the text to 8000 characters, so the body fits this
        // limit.
        buf.m_130072_(msg.scriptBody, MAX_SCRIPT_LENGTH);
    }

    public static ExecuteIngameScriptPacket decode(FriendlyByteBuf buf) {
        // Decoding goes through the constructor, so the received text is truncated again by
        // sanitize.
        return new ExecuteIngameScriptPacket(buf.m_130136_(MAX_SCRIPT_LENGTH));
    }

    public static void handle(ExecuteIngameScriptPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // An unauthenticated sender is ignored silently; only an authenticated player below
            // m_20310_(2) receives the denied message.
            if (!NetworkSecurity.isAuthenticated(player)) {
                return;
            }
            if (!player.m_20310_(2)) {
                player.m_213846_(Component.m_237115_("classmod.script.denied"));
                return;
            }

            long now = System.currentTimeMillis();
            long last = LAST_SCRIPT_TIME.getOrDefault(player.m_20148_(), 0L);
            // Example: with a last run at 10000 ms and a new request at 11000 ms, 1000 < 1500, so
            // the request is refused. A refused request does not move the stored time.
            if (now - last < SCRIPT_COOLDOWN_MS) {
                player.m_213846_(Component.m_237115_("classmod.script.cooldown"));
                return;
            }
            // The time is stored before the empty-script check, so even an empty script starts a
            // new cooldown.
            LAST_SCRIPT_TIME.put(player.m_20148_(), now);

            String script = msg.scriptBody == null ? "" : msg.scriptBody.trim();
            if (script.isEmpty()) {
                player.m_213846_(Component.m_237115_("classmod.script.empty"));
                return;
            }

            // Commands are separated by line breaks or semicolons
            String[] rawCommands = script.split("[\\r\\n;]+");
            int executed = 0;
            int failed = 0;
            int processed = 0;
            boolean limitReached = false;
            for (String raw : rawCommands) {
                // Example: "say hi; /TP a b" splits into "say hi" and " /TP a b"; trimming,
                // removing the slash and normalizing gives "tp a b".
                String command = raw.trim();
                if (command.isEmpty()) {
                    continue;
                }
                if (command.startsWith("/")) {
                    command = command.substring(1).trim();
                }
                command = normalizeCommandAlias(command);
                if (command.isEmpty()) {
                    continue;
                }
                // The limit is checked only after blank pieces are skipped, so empty fragments do
                // not count. With 61 real commands, 60 run and the 61st sets limitReached.
                if (processed >= MAX_COMMANDS_PER_RUN) {
                    limitReached = true;
                    break;
                }
                processed++;
                try {
                    // The host reports a failed or unknown command to the source and returns 0.
                    if (player.f_8924_.m_129892_().m_230957_(player.m_20203_(), command) > 0) {
                        executed++;
                    } else {
                        failed++;
                    }
                } catch (Exception ex) {
                    // An exception counts as one failure, and the loop carries on with the next
                    // command.
                    failed++;
                }
            }

            player.m_213846_(Component.m_237110_("classmod.script.result", executed, failed));
            // Shown only when 60 commands were processed and a further non-empty command was left
            // unrun.
            if (limitReached) {
                player.m_213846_(Component.m_237110_("classmod.script.limit_reached", MAX_COMMANDS_PER_RUN));
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private static String sanitize(String raw) {
        if (raw == null) {
            return "";
        }
        String s = raw;
        // Evaluates to 8000, so a 10000-character script keeps only its first 8000 characters.
        int maxLength = Math.min(NETWORK_MAX_SCRIPT_LENGTH, MAX_SCRIPT_LENGTH);
        if (raw.length() > maxLength) {
            s = raw.substring(0, maxLength);
        }
        return s;
    }

    private static String normalizeCommandAlias(String command) {
        if (command == null || command.isBlank()) {
            return "";
        }
        String trimmed = command.trim();
        int firstSpace = trimmed.indexOf(' ');
        String first = firstSpace >= 0 ? trimmed.substring(0, firstSpace) : trimmed;
        String rest = firstSpace >= 0 ? trimmed.substring(firstSpace) : "";
        // Only the first word is lowercased; rest keeps its leading space and original case, so
        // "TP Steve 0 64 0" becomes "tp Steve 0 64 0".
        String normalizedFirst = first.toLowerCase(Locale.ROOT);

        // Cyrillic alias for tp
        if ("тп".equals(normalizedFirst)) {
            normalizedFirst = "tp";
        }

        return normalizedFirst + rest;
    }
}
