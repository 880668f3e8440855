/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.players;

import java.util.UUID;

/**
 * Banned accounts, keyed by account UUID.
 */
public class UserBanList extends StoredUserList<UUID, UserBanListEntry> {
    /** Host-internal: {@code onChange} (may be null) runs after each change. */
    public UserBanList(Runnable onChange) {
        super(entry -> entry.getUser().getId(), onChange);
    }
}
