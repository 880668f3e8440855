/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.server.packs.resources;

import java.net.URL;

/** One file found in the loaded resource packs (here: on the classpath under assets/). */
public class Resource {
    private final URL url;

    /** Host-internal: the resource at this URL. */
    public Resource(URL url) {
        this.url = url;
    }
}
