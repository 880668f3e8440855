/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

/** What the client knows of one online player: the account and its skin. */
public class PlayerInfo {
    private final GameProfile profile;

    /** Host-internal: the entry for the account. */
    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    /** The account. */
    public GameProfile m_105312_() {
        return profile;
    }

    /** The skin texture (every player has the default skin here). */
    public ResourceLocation m_105337_() {
        return LocalPlayer.DEFAULT_SKIN;
    }
}
