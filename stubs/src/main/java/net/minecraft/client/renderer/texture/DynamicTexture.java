/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image held in memory; closing it closes the image. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    /** Makes the texture from the image, which it now owns. */
    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /** Closes the image. */
    @Override
    public void close() {
        if (pixels != null) {
            pixels.close();
            pixels = null;
        }
    }
}
