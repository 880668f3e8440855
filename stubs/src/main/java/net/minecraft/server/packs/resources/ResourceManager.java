/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Finds files of the loaded resource packs: {@code ns:path} is {@code assets/ns/path} on the classpath. */
public class ResourceManager {
    /** The resource at the location, if there is one. */
    public Optional<Resource> m_213713_(ResourceLocation location) {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ResourceManager.class.getClassLoader();
        }
        URL url = loader.getResource(path);
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
