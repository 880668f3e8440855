/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** Keeps the textures registered under their locations. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /**
     * Registers the texture under a new location {@code minecraft:dynamic/<name>_<n>} (n counts
     * up from 1 for each name) and returns that location.
     */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int n = counters.merge(name, 1, Integer::sum);
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("minecraft", "dynamic/" + name + "_" + n);
        textures.put(location, texture);
        return location;
    }

    /** The texture registered under the location, or null. */
    public AbstractTexture m_118506_(ResourceLocation location) {
        return textures.get(location);
    }

    /** Drops the registration under the location. */
    public void m_118513_(ResourceLocation location) {
        textures.remove(location);
    }
}
