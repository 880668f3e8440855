/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * An image held in memory as pixels. Pixels are ints in ABGR order: red in the low byte, then
 * green, blue and alpha in the high byte.
 */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /** Makes a blank (all transparent) image of the given size. */
    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /**
     * Reads a PNG (or any format javax.imageio reads) from the stream.
     *
     * @throws IOException when the stream holds no readable image
     */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight());
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = img.getRGB(x, y);
                int a = (argb >>> 24) & 0xFF;
                int r = (argb >>> 16) & 0xFF;
                int g = (argb >>> 8) & 0xFF;
                int b = argb & 0xFF;
                out.pixels[y * out.width + x] = (a << 24) | (b << 16) | (g << 8) | r;
            }
        }
        return out;
    }

    /** The width in pixels. */
    public int m_84982_() {
        return width;
    }

    /** The height in pixels. */
    public int m_85084_() {
        return height;
    }

    /** The pixel at (x, y) in ABGR order. */
    public int m_84985_(int x, int y) {
        check(x, y);
        return pixels[y * width + x];
    }

    /** Sets the pixel at (x, y), given in ABGR order. */
    public void m_84988_(int x, int y, int abgr) {
        check(x, y);
        pixels[y * width + x] = abgr;
    }

    private void check(int x, int y) {
        if (pixels == null) {
            throw new IllegalStateException("Image is closed");
        }
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") is outside " + width + "x" + height);
        }
    }

    /** Frees the pixels; reading or writing them afterwards fails. */
    @Override
    public void close() {
        pixels = null;
    }
}
