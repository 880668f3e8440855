/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.players;

/**
 * Banned IP addresses.
 */
public class IpBanList extends StoredUserList<String, IpBanListEntry> {
    /** Host-internal: {@code onChange} (may be null) runs after each change. */
    public IpBanList(Runnable onChange) {
        super(BanListEntry::getUser, onChange);
    }
}
