/* Stand-in for the host (Minecraft 1.20.1 and Forge): a plain replacement so the mod builds and runs here; not the real game. */
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing surface handed to screens and widgets. Nothing is drawn here: the fill, line and
 * image calls do nothing, and the text calls only measure, returning where the text ends. Text and
 * items are noted with their screen position in {@link #drawn}, so the launcher can show them.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Host-internal: each text or item drawn, as "x,y text" or "x,y [item id xcount]". */
    public final List<String> drawn = new ArrayList<>();

    private int note(int x, int y, String text, int width) {
        int[] at = pose.apply(x, y);
        if (!text.isBlank()) {
            drawn.add(at[0] + "," + at[1] + " " + text);
        }
        return x + width;
    }

    /** The transform stack used while drawing. */
    public PoseStack m_280168_() {
        return pose;
    }

    /** Fills the rectangle from (x1, y1) to (x2, y2) with a colour. */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** Fills the rectangle with a vertical gradient from the top colour to the bottom one. */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    /** Draws a horizontal line from x1 to x2 at y. */
    public void m_280656_(int x1, int x2, int y, int color) {
    }

    /** Draws a vertical line at x from y1 to y2. */
    public void m_280315_(int x, int y1, int y2, int color) {
    }

    /** Limits drawing to the rectangle until the matching {@link #m_280618_()}. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** Ends the innermost drawing limit. */
    public void m_280618_() {
    }

    /** Draws a texture region scaled to width x height at (x, y). */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** Draws an atlas sprite at (x, y). */
    public void m_280159_(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
    }

    /** Draws an item icon at (x, y). */
    public void m_280480_(ItemStack stack, int x, int y) {
        if (!stack.m_41619_()) {
            note(x, y, "[" + ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + " x" + stack.m_41613_() + "]", 16);
        }
    }

    /** Draws an item's count and damage bar at (x, y). */
    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    /** Draws text with a shadow; returns the x where it ends. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return note(x, y, text, font.m_92895_(text));
    }

    /** Draws text, with or without a shadow; returns the x where it ends. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return note(x, y, text, font.m_92895_(text));
    }

    /** Draws a component's text with a shadow; returns the x where it ends. */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return note(x, y, text.getString(), font.m_92852_(text));
    }

    /** Draws a component's text, with or without a shadow; returns the x where it ends. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return note(x, y, text.getString(), font.m_92852_(text));
    }

    /** Draws one laid-out line, with or without a shadow; returns the x where it ends. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return note(x, y, text.text(), font.width(text));
    }

    /** Draws text centred on x, with a shadow. */
    public void m_280137_(Font font, String text, int x, int y, int color) {
        note(x - font.m_92895_(text) / 2, y, text, 0);
    }

    /** Draws a component's text centred on x, with a shadow. */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        note(x - font.m_92852_(text) / 2, y, text.getString(), 0);
    }
}
