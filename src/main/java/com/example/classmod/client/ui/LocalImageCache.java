/*
 * Turns an image reference, either relative to a subfolder under the directory from
 * minecraft.f_91069_ or an absolute path, into a registered texture location, and records its
 * pixel size for later layout. resolve finds the file, with a ".png" fallback, and reuses a cached
 * texture while the file's modification time is unchanged. Otherwise it reads the image with
 * NativeImage and clears near-white or near-black matte pixels connected to the image edge with a
 * flood fill. It then registers the result as a DynamicTexture and releases any texture it
 * replaces. The cache maps and the id counter are shared static state, and the public methods that
 * touch them are synchronized.
 */
package com.example.classmod.client.ui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public final class LocalImageCache {
    /**
     * Keyed by absolute normalized file path, so different refs that name the same file share one
     * texture.
     */
    private static final Map<String, CachedTexture> CACHE = new HashMap<>();
    /**
     * Filled and cleared alongside CACHE, so getSize returns null for textures that were replaced
     * or never cached.
     */
    private static final Map<ResourceLocation, TextureSize> SIZE_BY_TEXTURE = new HashMap<>();
    /**
     * Counter appended to each registered name so every load gets a different name, including
     * reloads of the same file.
     */
    private static long nextId = 1L;

    private LocalImageCache() {}

    /**
     * Any failure to create the folder is ignored. resolve then simply finds no file.
     */
    public static void ensureFolder(Minecraft minecraft, String subfolder) {
        if (minecraft == null) return;
        try {
            Files.createDirectories(minecraft.f_91069_.toPath().resolve(subfolder));
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a missing or blank ref, an unreadable image, or a relative ref that escapes
     * the subfolder.
     */
    public static synchronized ResourceLocation resolve(Minecraft minecraft, String subfolder, String ref) {
        if (minecraft == null || ref == null || ref.isBlank()) return null;

        Path baseDir = minecraft.f_91069_.toPath().resolve(subfolder).normalize();
        Path filePath = resolvePath(baseDir, ref);
        if (filePath == null || !Files.isRegularFile(filePath)) {
            filePath = resolvePathWithPngFallback(baseDir, ref);
            if (filePath == null || !Files.isRegularFile(filePath)) return null;
        }

        String key = filePath.toAbsolutePath().normalize().toString();
        long modified = readModifiedTime(filePath);

        CachedTexture cached = CACHE.get(key);
        // The cached texture is reused only when the timestamp matches. Because an unreadable
        // timestamp is always Long.MIN_VALUE, a file whose time can't be read keeps its first
        // texture.
        if (cached != null && cached.lastModified == modified) {
            return cached.textureLocation;
        }

        // The new image is loaded before the old texture is released, so a failed reload keeps the
        // previous texture cached.
        LoadResult loaded = loadAsDynamicTexture(minecraft, filePath);
        if (loaded == null) return null;

        if (cached != null) {
            try {
                cached.texture.close();
                minecraft.m_91097_().m_118513_(cached.textureLocation);
            } catch (Exception e) {
            }
            SIZE_BY_TEXTURE.remove(cached.textureLocation);
        }

        // Only a location that looks up as a DynamicTexture is cached. Otherwise the location is
        // still returned, but the next call loads the file again.
        DynamicTexture textureObj = findDynamicTexture(minecraft, loaded.textureLocation);
        if (textureObj != null) {
            CACHE.put(key, new CachedTexture(modified, loaded.textureLocation, textureObj));
            SIZE_BY_TEXTURE.put(loaded.textureLocation, loaded.textureSize);
        }
        return loaded.textureLocation;
    }

    public static synchronized TextureSize getSize(ResourceLocation texture) {
        return SIZE_BY_TEXTURE.get(texture);
    }

    /**
     * Backslashes become slashes. A relative ref that normalizes outside baseDir, such as
     * "../x.png", is rejected, while an absolute ref is accepted as given.
     */
    private static Path resolvePath(Path baseDir, String ref) {
        if (ref == null || ref.isBlank()) return null;
        String normalized = ref.trim().replace('\\', '/');
        Path raw = Paths.get(normalized);
        Path resolved = raw.isAbsolute() ? raw.normalize() : baseDir.resolve(raw).normalize();
        if (!raw.isAbsolute() && !resolved.startsWith(baseDir)) return null;
        return resolved;
    }

    /**
     * For example, "icons/knight" is tried as "icons/knight.png". A ref that already ends in .png
     * in any case resolves to the same path again.
     */
    private static Path resolvePathWithPngFallback(Path baseDir, String ref) {
        if (ref == null || ref.isBlank()) return null;
        String normalized = ref.trim().replace('\\', '/');
        if (normalized.toLowerCase(Locale.ROOT).endsWith(".png")) {
            return resolvePath(baseDir, normalized);
        }
        return resolvePath(baseDir, normalized + ".png");
    }

    private static long readModifiedTime(Path filePath) {
        try {
            return Files.getLastModifiedTime(filePath).toMillis();
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }

    private static LoadResult loadAsDynamicTexture(Minecraft minecraft, Path filePath) {
        try (InputStream input = Files.newInputStream(filePath)) {
            NativeImage image = NativeImage.m_85058_(input);
            // Caso tenha sido exportado com fundo branco/preto (matte), limpa borda conectada.
            stripBorderMatte(image);
            // The recorded size is clamped to at least 1 so layout code never divides by zero.
            int w = Math.max(1, image.m_84982_());
            int h = Math.max(1, image.m_85084_());
            DynamicTexture dynamicTexture = new DynamicTexture(image);
            ResourceLocation rl = minecraft.m_91097_().m_118490_("classmod/local_" + (nextId++), dynamicTexture);
            return new LoadResult(rl, new TextureSize(w, h));
        } catch (Exception e) {
            return null;
        }
    }

    private static DynamicTexture findDynamicTexture(Minecraft minecraft, ResourceLocation rl) {
        try {
            AbstractTexture tex = minecraft.m_91097_().m_118506_(rl);
            return tex instanceof DynamicTexture dynamic ? dynamic : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Images smaller than 4 pixels on either side are left untouched. Only matte pixels reachable
     * from the edge through other matte pixels are written with 0, so enclosed white or black
     * areas inside the artwork survive.
     */
    private static void stripBorderMatte(NativeImage image) {
        int w = image.m_84982_();
        int h = image.m_85084_();
        if (w < 4 || h < 4) return;

        boolean[] visited = new boolean[w * h];
        ArrayDeque<Integer> q = new ArrayDeque<>();

        for (int x = 0; x < w; x++) {
            enqueueIfBorderMatte(image, visited, q, x, 0, w);
            enqueueIfBorderMatte(image, visited, q, x, h - 1, w);
        }
        for (int y = 0; y < h; y++) {
            enqueueIfBorderMatte(image, visited, q, 0, y, w);
            enqueueIfBorderMatte(image, visited, q, w - 1, y, w);
        }

        // Breadth-first flood: each dequeued pixel is cleared and its four neighbors are tested.
        // Marking pixels visited when they are queued keeps corners and shared neighbors from
        // being queued twice.
        while (!q.isEmpty()) {
            int idx = q.removeFirst();
            int x = idx % w;
            int y = idx / w;
            image.m_84988_(x, y, 0);

            if (x > 0) enqueueIfBorderMatte(image, visited, q, x - 1, y, w);
            if (x + 1 < w) enqueueIfBorderMatte(image, visited, q, x + 1, y, w);
            if (y > 0) enqueueIfBorderMatte(image, visited, q, x, y - 1, w);
            if (y + 1 < h) enqueueIfBorderMatte(image, visited, q, x, y + 1, w);
        }
    }

    private static void enqueueIfBorderMatte(NativeImage image, boolean[] visited, ArrayDeque<Integer> q, int x, int y, int w) {
        int idx = y * w + x;
        if (visited[idx]) return;
        int rgba = image.m_84985_(x, y);
        int a = (rgba >>> 24) & 0xFF;
        if (a < 230) return;

        // The red channel is read from the low byte and blue from bits 16 to 23, with alpha in the
        // top byte.
        int r = rgba & 0xFF;
        int g = (rgba >>> 8) & 0xFF;
        int b = (rgba >>> 16) & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        int brightness = (r + g + b) / 3;
        // A pixel counts as matte when it is nearly opaque, nearly gray and very bright or very
        // dark. Example: RGB 240,240,240 with alpha 255 has spread 0 and brightness 240, so it
        // qualifies, while 240,240,200 has spread 40 and is kept.
        boolean nearGray = (max - min) <= 22;
        boolean whiteMatte = brightness >= 232;
        boolean blackMatte = brightness <= 18;
        if (!nearGray || (!whiteMatte && !blackMatte)) return;

        visited[idx] = true;
        q.addLast(idx);
    }

    public static record TextureSize(int width, int height) {}

    private static record LoadResult(ResourceLocation textureLocation, TextureSize textureSize) {}

    private static record CachedTexture(long lastModified, ResourceLocation textureLocation, DynamicTexture texture) {}
}
