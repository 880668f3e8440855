/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.renderer.texture;

/** A texture the game can draw with. Closing frees what it holds. */
public abstract class AbstractTexture implements AutoCloseable {
    /** Frees the texture; does nothing unless overridden. */
    @Override
    public void close() {
    }
}
