/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

/**
 * A player's account: UUID and name. Equal when both are equal.
 */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GameProfile p && Objects.equals(p.id, id) && Objects.equals(p.name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "GameProfile{id=" + id + ", name=" + name + "}";
    }
}
