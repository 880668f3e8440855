/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.network;

/** Which way a message travels during play. */
public enum NetworkDirection {
    /** From the server to a client; handled on the client. */
    PLAY_TO_CLIENT,
    /** From a client to the server; handled on the server. */
    PLAY_TO_SERVER
}
