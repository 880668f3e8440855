/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The game server: one level, the player list, the command dispatcher and the run folder where
 * player data ({@code playerdata/<uuid>.dat}, SNBT) and ban lists are kept.
 */
public class MinecraftServer {
    /** Host-internal: where a player appears on joining and respawning. */
    public static final double SPAWN_X = 0.5;
    public static final double SPAWN_Y = 64.0;
    public static final double SPAWN_Z = 0.5;

    private final Path runDir;
    private final boolean dedicated;
    private final ServerLevel level;
    private final PlayerList playerList;
    private final Commands commands;
    private int tickCount;
    private boolean running = true;
    /** Host-internal: why the last {@link #connect} was refused, or null if it was not. */
    public Component lastLoginRefusal;

    /** Host-internal: a server keeping its data in {@code runDir}; {@code dedicated} for a dedicated server. */
    public MinecraftServer(Path runDir, boolean dedicated) {
        this.runDir = runDir;
        this.dedicated = dedicated;
        this.level = new ServerLevel(this);
        this.playerList = new PlayerList(runDir);
        this.commands = new Commands();
    }

    /** The player list. */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** Whether this is a dedicated server. */
    public boolean m_6982_() {
        return dedicated;
    }

    /** The commands. */
    public Commands m_129892_() {
        return commands;
    }

    /** A command source for the server itself (permission level 4) in its level, at the spawn point. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, null, 4)
                .m_81327_(level)
                .m_81348_(new net.minecraft.world.phys.Vec3(SPAWN_X, SPAWN_Y, SPAWN_Z));
    }

    /** Host-internal: the level. */
    public ServerLevel overworld() {
        return level;
    }

    /**
     * Host-internal: one server tick. The level ticks, then each online player: {@code PlayerTickEvent}
     * START, the player's own tick, {@code PlayerTickEvent} END.
     */
    public void tick() {
        tickCount++;
        level.tick();
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            if (!playerList.m_11314_().contains(player)) {
                continue;
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.tick();
            if (playerList.m_11314_().contains(player)) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
        }
    }

    /**
     * Host-internal: logs a player in. A banned account or address is refused: the result is null
     * and {@link #lastLoginRefusal} says why. Otherwise the player is made (capabilities attached),
     * its saved data is read from {@code playerdata/<uuid>.dat}, it joins the level and the list,
     * gets operator level 4 when {@code op}, and {@code PlayerLoggedInEvent} is posted.
     */
    public ServerPlayer connect(String name, UUID id, boolean op, String ipAddress) {
        lastLoginRefusal = null;
        GameProfile profile = new GameProfile(id, name);
        UserBanListEntry ban = playerList.m_11295_().get(id);
        if (ban != null) {
            lastLoginRefusal = Component.m_237113_("You are banned from this server.\nReason: " + ban.getReason());
            return null;
        }
        IpBanListEntry ipBan = playerList.m_11299_().get(ipAddress);
        if (ipBan != null) {
            lastLoginRefusal = Component.m_237113_("Your IP address is banned from this server.\nReason: " + ipBan.getReason());
            return null;
        }
        ServerPlayer existing = playerList.m_11259_(id);
        if (existing != null) {
            existing.f_8906_.m_9942_(Component.m_237113_("You logged in from another location"));
        }
        ServerPlayer player = new ServerPlayer(this, level, profile);
        player.setIpAddress(ipAddress);
        player.setPos(SPAWN_X, SPAWN_Y, SPAWN_Z);
        loadPlayerData(player);
        playerList.setOpLevel(id, op ? 4 : 0);
        level.addFreshEntity(player);
        playerList.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Host-internal: logs a player out: posts {@code PlayerLoggedOutEvent}, saves its data and removes it. */
    public void disconnect(ServerPlayer player) {
        if (!playerList.m_11314_().contains(player)) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayerData(player);
        playerList.remove(player);
        level.removeEntity(player);
    }

    /**
     * Host-internal: respawns a player (after death, or {@code wasDeath} false for a copy on
     * returning from the End): a new player object with the same account, connection and chat
     * takes the old one's place at the spawn point; the old one's capabilities are invalidated,
     * {@code PlayerEvent.Clone} and then {@code PlayerRespawnEvent} are posted. Returns the new player.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean wasDeath) {
        ServerPlayer player = new ServerPlayer(this, level, old.m_36316_());
        player.setIpAddress(old.m_9239_());
        player.f_8906_ = old.f_8906_;
        player.f_8906_.f_9743_ = player;
        player.chat.addAll(old.chat);
        player.m_150110_().f_35937_ = old.m_150110_().f_35937_;
        if (!wasDeath) {
            player.m_150109_().load(old.m_150109_().save());
        }
        player.setPos(SPAWN_X, SPAWN_Y, SPAWN_Z);
        old.invalidateCaps();
        level.removeEntity(old);
        level.addFreshEntity(player);
        playerList.replace(old, player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, wasDeath));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        return player;
    }

    /** Host-internal: logs every player out (saving their data). */
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            disconnect(player);
        }
        running = false;
    }

    /** Host-internal: the file holding the player's saved data. */
    public Path playerDataFile(UUID id) {
        return runDir.resolve("playerdata").resolve(id + ".dat");
    }

    /** Host-internal: writes capabilities, persistent data, inventory, position and health as SNBT. */
    public void savePlayerData(ServerPlayer player) {
        CompoundTag data = new CompoundTag();
        data.put("ForgeCaps", player.saveCapabilities());
        data.put("ForgeData", player.getPersistentData().copy());
        data.put("Inventory", player.m_150109_().save());
        data.m_128347_("X", player.m_20185_());
        data.m_128347_("Y", player.m_20186_());
        data.m_128347_("Z", player.m_20189_());
        data.m_128347_("Health", player.getHealth());
        Path file = playerDataFile(player.m_20148_());
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, data.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Host-internal: reads what {@link #savePlayerData} wrote, if the file exists. */
    public void loadPlayerData(ServerPlayer player) {
        Path file = playerDataFile(player.m_20148_());
        if (!Files.isRegularFile(file)) {
            return;
        }
        CompoundTag data;
        try {
            data = TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Unreadable player data " + file + ": " + e.getMessage(), e);
        }
        if (data.get("ForgeCaps") instanceof CompoundTag caps) {
            player.loadCapabilities(caps);
        }
        if (data.get("ForgeData") instanceof CompoundTag forgeData) {
            for (String key : forgeData.m_128431_()) {
                Tag value = forgeData.get(key);
                player.getPersistentData().put(key, value);
            }
        }
        if (data.get("Inventory") instanceof CompoundTag inventory) {
            player.m_150109_().load(inventory);
        }
        if (data.m_128425_("X", 99)) {
            player.setPos(data.m_128459_("X"), data.m_128459_("Y"), data.m_128459_("Z"));
        }
        if (data.m_128425_("Health", 99)) {
            player.setHealth((float) data.m_128459_("Health"));
        }
    }
}
