/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The client's connection to the server; it keeps the list of online players the server told it of. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    /** The online players, in the order they joined (read-only). */
    public Collection<PlayerInfo> m_105142_() {
        return Collections.unmodifiableCollection(new ArrayList<>(players.values()));
    }

    /**
     * Host-internal: replaces the player list with these accounts (as the server's player list
     * updates do); entries for accounts still online are kept.
     */
    public void setPlayers(Collection<GameProfile> profiles) {
        Map<UUID, PlayerInfo> next = new LinkedHashMap<>();
        for (GameProfile profile : profiles) {
            PlayerInfo old = players.get(profile.getId());
            next.put(profile.getId(), old != null && old.m_105312_().equals(profile) ? old : new PlayerInfo(profile));
        }
        players.clear();
        players.putAll(next);
    }
}
