/*
 * Client-side store for private chats, grouped per partner under a trimmed lower-case key, plus a
 * separate capped monitor list of sender-to-recipient messages. Chats arrive one message at a time
 * through addPrivateMessage or as a whole history through replacePrivateHistory, and getters hand
 * out copies. Two counters let screens spot changes cheaply: conversationRevision rises when
 * messages change, partnerRevision when the partner set, the active partner or a pin changes.
 * Every public method is synchronized on the class.
 */
package com.example.classmod.client;

import com.example.classmod.data.PrivateChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ClientMessengerData {
    /**
     * Each conversation keeps its newest 300 lines, dropping the oldest first.
     */
    private static final int MAX_MESSAGES_PER_CHAT = 300;
    private static final int MAX_MONITOR_MESSAGES = 1000;

    public record ChatLine(String partnerName, String senderName, String message, long timestamp) {
    }

    public record MonitorLine(String senderName, String recipientName, String message, long timestamp) {
    }

    /**
     * Keyed by normalizeName; each ChatLine keeps the partner name with its original spelling.
     */
    private static final Map<String, List<ChatLine>> conversations = new HashMap<>();
    /**
     * Newest timestamp seen per partner key; it only moves forward.
     */
    private static final Map<String, Long> lastMessageTimestamps = new HashMap<>();
    /**
     * Neither clearAll nor replacePrivateHistory touches pins or lastActivePartner, so both
     * outlive a history reload.
     */
    private static final Set<String> pinnedPartners = new HashSet<>();
    private static final List<MonitorLine> monitorLines = new ArrayList<>();
    private static String lastActivePartner = "";
    private static int conversationRevision = 0;
    private static int partnerRevision = 0;

    private ClientMessengerData() {
    }

    public static synchronized void addPrivateMessage(String partnerName, String senderName, String message, long timestamp) {
        String key = normalizeName(partnerName);
        // Checked before computeIfAbsent, because the key always exists after that call.
        boolean isNewPartner = !conversations.containsKey(key);
        List<ChatLine> lines = conversations.computeIfAbsent(key, ignored -> new ArrayList<>());
        lines.add(new ChatLine(partnerName, senderName, message, timestamp));

        // One line is added per call, so a single removal keeps the list at 300.
        if (lines.size() > MAX_MESSAGES_PER_CHAT) {
            lines.remove(0);
        }
        long prev = lastMessageTimestamps.getOrDefault(key, 0L);
        // A late message with an older timestamp does not move this back: prev 1000 and timestamp
        // 900 keeps 1000.
        if (timestamp > prev) {
            lastMessageTimestamps.put(key, timestamp);
        }
        conversationRevision++;
        if (isNewPartner) {
            partnerRevision++;
        }
    }

    public static synchronized List<ChatLine> getConversation(String partnerName) {
        String key = normalizeName(partnerName);
        List<ChatLine> lines = conversations.get(key);
        if (lines == null) {
            return List.of();
        }
        return Collections.unmodifiableList(new ArrayList<>(lines));
    }

    /**
     * One name per conversation, taken from its latest line, so "Alex" and "alex" share one entry
     * shown in the last-used spelling; the order follows the HashMap.
     */
    public static synchronized List<String> getKnownPartners() {
        List<String> names = new ArrayList<>();
        for (List<ChatLine> lines : conversations.values()) {
            if (!lines.isEmpty()) {
                names.add(lines.get(lines.size() - 1).partnerName());
            }
        }
        return names;
    }

    public static synchronized void addMonitorMessage(String senderName, String recipientName, String message, long timestamp) {
        monitorLines.add(new MonitorLine(senderName, recipientName, message, timestamp));
        if (monitorLines.size() > MAX_MONITOR_MESSAGES) {
            monitorLines.remove(0);
        }
    }

    public static synchronized List<MonitorLine> getMonitorLines() {
        return Collections.unmodifiableList(new ArrayList<>(monitorLines));
    }

    public static synchronized void replaceMonitorLines(List<MonitorLine> lines) {
        monitorLines.clear();
        if (lines == null || lines.isEmpty()) {
            return;
        }

        // Keeps the newest 1000 monitor lines, the same cut addMonitorMessage applies.
        int start = Math.max(0, lines.size() - MAX_MONITOR_MESSAGES);
        monitorLines.addAll(lines.subList(start, lines.size()));
    }

    /**
     * Counters rise only if there was something to clear, so clearing an empty store triggers no
     * refresh.
     */
    public static synchronized void clearAll() {
        if (!conversations.isEmpty()) {
            partnerRevision++;
        }
        if (!conversations.isEmpty() || !monitorLines.isEmpty()) {
            conversationRevision++;
        }
        conversations.clear();
        lastMessageTimestamps.clear();
        monitorLines.clear();
    }

    public static synchronized void replacePrivateHistory(String ownerName, List<PrivateChatMessage> lines) {
        conversations.clear();
        lastMessageTimestamps.clear();
        // Both counters still rise, so screens redraw the now empty history.
        if (lines == null || lines.isEmpty() || ownerName == null || ownerName.isBlank()) {
            partnerRevision++;
            conversationRevision++;
            return;
        }

        String owner = ownerName.trim().toLowerCase(Locale.ROOT);
        for (PrivateChatMessage message : lines) {
            if (message == null) {
                continue;
            }

            String sender = message.senderName() == null ? "" : message.senderName();
            String recipient = message.recipientName() == null ? "" : message.recipientName();
            String senderKey = sender.trim().toLowerCase(Locale.ROOT);
            String recipientKey = recipient.trim().toLowerCase(Locale.ROOT);
            // The partner is whichever side is not the owner: for owner "Steve", both Steve to
            // Alex and Alex to Steve file under Alex.
            String partner = owner.equals(senderKey) ? recipient : sender;

            // Messages whose other side has a blank name are skipped.
            if (partner == null || partner.isBlank()) {
                continue;
            }

            String key = normalizeName(partner);
            List<ChatLine> list = conversations.computeIfAbsent(key, ignored -> new ArrayList<>());
            list.add(new ChatLine(partner, sender, message.message(), message.timestamp()));
            if (list.size() > MAX_MESSAGES_PER_CHAT) {
                list.remove(0);
            }
            long prev = lastMessageTimestamps.getOrDefault(key, 0L);
            if (message.timestamp() > prev) {
                lastMessageTimestamps.put(key, message.timestamp());
            }
        }
        partnerRevision++;
        conversationRevision++;
    }

    public static synchronized long getLastMessageTimestamp(String partnerName) {
        String key = normalizeName(partnerName);
        return lastMessageTimestamps.getOrDefault(key, 0L);
    }

    /**
     * Stores the normalized key, so getLastActivePartner returns the trimmed lower-case form.
     */
    public static synchronized void setLastActivePartner(String partnerName) {
        String key = normalizeName(partnerName);
        if (!key.equals(lastActivePartner)) {
            lastActivePartner = key;
            partnerRevision++;
        }
    }

    public static synchronized String getLastActivePartner() {
        return lastActivePartner;
    }

    public static synchronized boolean isPinnedPartner(String partnerName) {
        return pinnedPartners.contains(normalizeName(partnerName));
    }

    public static synchronized void setPinnedPartner(String partnerName, boolean value) {
        String key = normalizeName(partnerName);
        if (key.isBlank()) {
            return;
        }
        // Set.add and Set.remove report whether the set changed, so pinning an already pinned
        // partner bumps nothing.
        boolean changed = value ? pinnedPartners.add(key) : pinnedPartners.remove(key);
        if (changed) {
            partnerRevision++;
        }
    }

    public static synchronized int getConversationRevision() {
        return conversationRevision;
    }

    public static synchronized int getPartnerRevision() {
        return partnerRevision;
    }

    /**
     * Null becomes the empty string; lower-casing uses the default locale.
     */
    private static String normalizeName(String name) {
        return name == null ? "" : name.trim().toLowerCase();
    }
}
