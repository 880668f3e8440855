/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

/**
 * The players online, their operator levels and the ban lists. Bans are kept in
 * {@code banned-players.json} and {@code banned-ips.json} in the run folder.
 */
public class PlayerList {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final Path runDir;
    private final UserBanList bans;
    private final IpBanList ipBans;

    /** Host-internal: the player list of a server running in {@code runDir} (bans are read from there). */
    public PlayerList(Path runDir) {
        this.runDir = runDir;
        this.bans = new UserBanList(this::saveBans);
        this.ipBans = new IpBanList(this::saveBans);
        loadBans();
    }

    /** The players online, in joining order. */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** The online player with the UUID, or null. */
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The online player with the name (ignoring case), or null. */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** The banned accounts. */
    public UserBanList m_11295_() {
        return bans;
    }

    /** The banned IP addresses. */
    public IpBanList m_11299_() {
        return ipBans;
    }

    /** Host-internal: the operator level of the account (0 for non-operators). */
    public int getOpLevel(UUID id) {
        return opLevels.getOrDefault(id, 0);
    }

    /** Host-internal: sets the operator level of the account (0 removes it). */
    public void setOpLevel(UUID id, int level) {
        if (level <= 0) {
            opLevels.remove(id);
        } else {
            opLevels.put(id, level);
        }
    }

    /** Host-internal: adds a player that joined. */
    public void add(ServerPlayer player) {
        players.add(player);
    }

    /** Host-internal: removes a player that left. */
    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** Host-internal: puts {@code replacement} in the place of {@code old} (respawn). */
    public void replace(ServerPlayer old, ServerPlayer replacement) {
        int index = players.indexOf(old);
        if (index >= 0) {
            players.set(index, replacement);
        } else {
            players.add(replacement);
        }
    }

    private void saveBans() {
        JsonArray users = new JsonArray();
        for (UserBanListEntry entry : bans.getEntries()) {
            JsonObject json = entryJson(entry);
            json.addProperty("uuid", entry.getUser().getId().toString());
            json.addProperty("name", entry.getUser().getName());
            users.add(json);
        }
        JsonArray ips = new JsonArray();
        for (IpBanListEntry entry : ipBans.getEntries()) {
            JsonObject json = entryJson(entry);
            json.addProperty("ip", entry.getUser());
            ips.add(json);
        }
        try {
            Files.createDirectories(runDir);
            Files.writeString(runDir.resolve("banned-players.json"), GSON.toJson(users), StandardCharsets.UTF_8);
            Files.writeString(runDir.resolve("banned-ips.json"), GSON.toJson(ips), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static JsonObject entryJson(BanListEntry<?> entry) {
        JsonObject json = new JsonObject();
        json.addProperty("created", entry.getCreated().getTime());
        json.addProperty("source", entry.getSource());
        if (entry.getExpires() != null) {
            json.addProperty("expires", entry.getExpires().getTime());
        }
        json.addProperty("reason", entry.getReason());
        return json;
    }

    /** Reads both files before adding an entry, as each added entry saves both. */
    private void loadBans() {
        JsonArray bannedIps = readArray(runDir.resolve("banned-ips.json"));
        for (JsonElement element : readArray(runDir.resolve("banned-players.json"))) {
            JsonObject json = element.getAsJsonObject();
            GameProfile profile = new GameProfile(UUID.fromString(json.get("uuid").getAsString()), json.get("name").getAsString());
            bans.m_11381_(new UserBanListEntry(profile, date(json, "created"), json.get("source").getAsString(),
                    date(json, "expires"), json.get("reason").getAsString()));
        }
        for (JsonElement element : bannedIps) {
            JsonObject json = element.getAsJsonObject();
            ipBans.m_11381_(new IpBanListEntry(json.get("ip").getAsString(), date(json, "created"),
                    json.get("source").getAsString(), date(json, "expires"), json.get("reason").getAsString()));
        }
    }

    private static Date date(JsonObject json, String key) {
        return json.has(key) ? new Date(json.get(key).getAsLong()) : null;
    }

    private static JsonArray readArray(Path file) {
        if (!Files.isRegularFile(file)) {
            return new JsonArray();
        }
        try {
            return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
