/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** One named picture inside a texture atlas. */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    /** Host-internal: the sprite with this name. */
    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }
}
