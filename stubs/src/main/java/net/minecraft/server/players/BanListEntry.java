/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.players;

import java.util.Date;

/**
 * A ban of one user or address: when it was made, by whom, until when (null for ever) and why.
 */
public abstract class BanListEntry<T> {
    private final T user;
    private final Date created;
    private final String source;
    private final Date expires;
    private final String reason;

    /** {@code created} null means now; {@code expires} null means for ever. */
    protected BanListEntry(T user, Date created, String source, Date expires, String reason) {
        this.user = user;
        this.created = created == null ? new Date() : created;
        this.source = source == null ? "(Unknown)" : source;
        this.expires = expires;
        this.reason = reason == null ? "Banned by an operator." : reason;
    }

    /** Host-internal: who or what is banned. */
    public T getUser() {
        return user;
    }

    /** Host-internal: when the ban was made. */
    public Date getCreated() {
        return created;
    }

    /** Host-internal: who made the ban. */
    public String getSource() {
        return source;
    }

    /** Host-internal: when the ban ends, or null for ever. */
    public Date getExpires() {
        return expires;
    }

    /** Host-internal: why. */
    public String getReason() {
        return reason;
    }

    /** Host-internal: whether the ban has ended. */
    public boolean hasExpired() {
        return expires != null && expires.before(new Date());
    }
}
