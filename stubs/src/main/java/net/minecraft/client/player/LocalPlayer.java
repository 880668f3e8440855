/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The player this client plays as. Messages shown to it are kept in {@link #chat}; its permission
 * level is the one the server gives the player with the same UUID.
 */
public class LocalPlayer extends Player {
    /** Host-internal: the skin every player has here. */
    public static final ResourceLocation DEFAULT_SKIN =
            ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/default.png");

    /** Host-internal: called with each message shown to a local player (null means silent). */
    public static Consumer<Component> CHAT_SINK;

    /** Host-internal: every message shown to this player, oldest first. */
    public final List<Component> chat = new ArrayList<>();

    /** Host-internal: the local player for the account, in the given level (may be null). */
    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    /** Host-internal: the local player with this name and UUID, in no level. */
    public LocalPlayer(String name, UUID id) {
        this(null, new GameProfile(id, name));
    }

    /** Shows the message in the chat. */
    @Override
    public void m_213846_(Component message) {
        chat.add(message);
        if (CHAT_SINK != null) {
            CHAT_SINK.accept(message);
        }
    }

    /** Whether the server gives this player at least the permission level. */
    @Override
    public boolean m_20310_(int permissionLevel) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return false;
        }
        ServerPlayer self = server.m_6846_().m_11259_(m_20148_());
        return self != null && self.m_20310_(permissionLevel);
    }

    /** The skin texture. */
    public ResourceLocation m_108560_() {
        return DEFAULT_SKIN;
    }
}
