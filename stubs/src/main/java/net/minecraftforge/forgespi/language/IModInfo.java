/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraftforge.forgespi.language;

/** What a mod says about itself in its metadata. */
public interface IModInfo {
    /** The name shown to players. */
    String getDisplayName();
}
