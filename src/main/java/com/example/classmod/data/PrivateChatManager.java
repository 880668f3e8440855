/*
 * Keeps recent private chat messages in memory and persists them as a pretty-printed JSON file in
 * the config directory's classmod folder. initialize must run first to set the file path and load
 * existing messages; until then writes are skipped because the path is null. addMessage marks the
 * history dirty and schedules one debounced write on a daemon thread. A JVM shutdown hook calls
 * flushNow so pending changes are written on exit. Reads and changes synchronize on the class,
 * while writes hold WRITE_LOCK so file output happens outside the class lock.
 */
package com.example.classmod.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public final class PrivateChatManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Cap on kept messages: both adding and loading drop the oldest messages beyond this count.
     */
    private static final int MAX_STORED_MESSAGES = 1500;
    /**
     * Delay before a queued write runs, so messages added within this window share one save.
     */
    private static final long SAVE_DEBOUNCE_MS = 1500L;
    private static final List<PrivateChatMessage> history = new ArrayList<>();
    /**
     * A single worker thread runs queued saves one after another, and as a daemon it does not keep
     * the JVM alive.
     */
    private static final ScheduledExecutorService IO_EXECUTOR = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "classmod-private-chat-save");
        t.setDaemon(true);
        return t;
    });

    static {
        // Registered when the class loads, so a flush runs on normal JVM exit even while a
        // debounced save is still waiting.
        Runtime.getRuntime().addShutdownHook(new Thread(PrivateChatManager::flushNow, "classmod-private-chat-flush"));
    }
    private static Path storageFile;
    /**
     * Set when history has changed since the last snapshot was taken for writing. saveScheduled is
     * true while a deferred write is queued, which stops duplicate scheduling.
     */
    private static boolean dirty;
    private static boolean saveScheduled;
    // Held while a snapshot is taken and written, so only one thread writes the file at a time.
    private static final Object WRITE_LOCK = new Object();

    private PrivateChatManager() {
    }

    /**
     * Each call points storage at configDir/classmod/private_chats.json and replaces the in-memory
     * history with that file's contents.
     */
    public static synchronized void initialize(Path configDir) {
        Path modDir = configDir.resolve("classmod");
        storageFile = modDir.resolve("private_chats.json");
        loadFromDisk();
    }

    public static synchronized void addMessage(PrivateChatMessage message) {
        history.add(message);
        trimToLimit();
        dirty = true;
        scheduleDeferredSave();
    }

    private static void trimToLimit() {
        while (history.size() > MAX_STORED_MESSAGES) {
            history.remove(0);
        }
    }

    public static synchronized List<PrivateChatMessage> getRecentMessages(int limit) {
        if (history.isEmpty()) {
            return List.of();
        }

        int capped = Math.max(1, Math.min(limit, MAX_STORED_MESSAGES));
        int start = Math.max(0, history.size() - capped);
        return List.copyOf(history.subList(start, history.size()));
    }

    /**
     * Walks history from newest to oldest, matching the trimmed, lowercased name against sender or
     * recipient. It stops after limit matches, then reverses the result so it reads oldest first.
     * For example, limit 2 with matches at positions 3, 7 and 9 returns 7 then 9.
     */
    public static synchronized List<PrivateChatMessage> getMessagesForPlayer(String playerName, int limit) {
        if (playerName == null || playerName.isBlank() || history.isEmpty()) {
            return List.of();
        }

        String needle = playerName.trim().toLowerCase(Locale.ROOT);
        int capped = Math.max(1, Math.min(limit, MAX_STORED_MESSAGES));
        ArrayList<PrivateChatMessage> out = new ArrayList<>();

        for (int i = history.size() - 1; i >= 0 && out.size() < capped; i--) {
            PrivateChatMessage msg = history.get(i);
            String sender = msg.senderName() == null ? "" : msg.senderName().trim().toLowerCase(Locale.ROOT);
            String recipient = msg.recipientName() == null ? "" : msg.recipientName().trim().toLowerCase(Locale.ROOT);
            if (needle.equals(sender) || needle.equals(recipient)) {
                out.add(msg);
            }
        }

        Collections.reverse(out);
        return List.copyOf(out);
    }

    private static void loadFromDisk() {
        history.clear();
        // A missing file is not an error; history simply starts empty.
        if (storageFile == null || !Files.exists(storageFile)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(storageFile, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Missing fields default to empty strings or timestamp 0, and a missing "messages"
            // array loads nothing.
            for (JsonElement element : (root.has("messages") ? root.getAsJsonArray("messages") : new JsonArray())) {
                JsonObject obj = element.getAsJsonObject();
                String sender = obj.has("senderName") ? obj.get("senderName").getAsString() : "";
                String recipient = obj.has("recipientName") ? obj.get("recipientName").getAsString() : "";
                String message = obj.has("message") ? obj.get("message").getAsString() : "";
                long timestamp = obj.has("timestamp") ? obj.get("timestamp").getAsLong() : 0L;
                history.add(new PrivateChatMessage(sender, recipient, message, timestamp));
            }

            trimToLimit();
            LOGGER.info("Loaded {} private chat messages", history.size());
        } catch (Exception e) {
            LOGGER.error("Failed to load private chat history", e);
            history.clear();
        }
    }

    private static synchronized void scheduleDeferredSave() {
        if (saveScheduled) {
            return;
        }
        saveScheduled = true;
        IO_EXECUTOR.schedule(PrivateChatManager::flushDirtySnapshot, SAVE_DEBOUNCE_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Takes WRITE_LOCK before the class monitor, the same order as flushNow. The copy is made
     * under the class lock and the file is written after that lock is released, so addMessage is
     * not blocked by disk I/O.
     */
    private static void flushDirtySnapshot() {
        synchronized (WRITE_LOCK) {
            List<PrivateChatMessage> snapshot;
            Path file;
            synchronized (PrivateChatManager.class) {
                // Cleared first so that a message added during the write can queue another save.
                saveScheduled = false;
                if (!dirty) {
                    return;
                }
                dirty = false;
                snapshot = new ArrayList<>(history);
                file = storageFile;
            }
            writeSnapshot(file, snapshot);
        }
        // If changes arrived while writing and no save is queued, one is queued so those changes
        // get written too.
        synchronized (PrivateChatManager.class) {
            if (dirty && !saveScheduled) {
                scheduleDeferredSave();
            }
        }
    }

    /**
     * Writes at once on the calling thread if anything is dirty. Because dirty is cleared here, a
     * deferred task that is still queued finds nothing to do and returns without writing.
     */
    public static void flushNow() {
        synchronized (WRITE_LOCK) {
            List<PrivateChatMessage> snapshot;
            Path file;
            synchronized (PrivateChatManager.class) {
                if (!dirty) {
                    return;
                }
                dirty = false;
                saveScheduled = false;
                snapshot = new ArrayList<>(history);
                file = storageFile;
            }
            writeSnapshot(file, snapshot);
        }
    }

    /**
     * Creates missing parent directories, then overwrites the whole file with every message in the
     * snapshot. Errors are only logged, and dirty is not set again.
     */
    private static void writeSnapshot(Path file, List<PrivateChatMessage> snapshot) {
        if (file == null) {
            return;
        }
        try {
            Path parent = file.getParent();
            if (parent != null && !Files.exists(parent)) {
                Files.createDirectories(parent);
            }

            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (PrivateChatMessage msg : snapshot) {
                JsonObject obj = new JsonObject();
                obj.addProperty("senderName", msg.senderName());
                obj.addProperty("recipientName", msg.recipientName());
                obj.addProperty("message", msg.message());
                obj.addProperty("timestamp", msg.timestamp());
                arr.add(obj);
            }
            root.add("messages", arr);

            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save private chat history", e);
        }
    }
}
