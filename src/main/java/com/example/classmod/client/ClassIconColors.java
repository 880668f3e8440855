/*
 * Picks a 24-bit RGB glow color for a class icon. It first asks the client's ItemColors about the
 * icon item, then, for block items, asks BlockColors about the block's default state. When neither
 * gives a tint, or there is no icon or client, it uses the class accent color. Each returned value
 * is masked with 0x00FFFFFF, which drops the top alpha byte.
 */
package com.example.classmod.client;

import com.example.classmod.data.ClassDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

public final class ClassIconColors {
    /**
     * Returned only for a null class definition; every other miss falls back to that class's
     * accent color instead.
     */
    private static final int FALLBACK = 0x4488CC;

    private ClassIconColors() {
    }

    public static int getGlowColor(ClassDefinition classDef) {
        if (classDef == null) {
            return FALLBACK;
        }
        Item item = classDef.getIconItem();
        if (item == null || item == Items.f_41852_) {
            return classDef.getAccentColor() & 0x00FFFFFF;
        }

        // The color registries come from the client instance, so without one the accent color is
        // used.
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return classDef.getAccentColor() & 0x00FFFFFF;
        }

        ItemColors itemColors = mc.getItemColors();
        ItemStack stack = new ItemStack(item, 1);
        int color = itemColors.m_92676_(stack, 0);
        // -1 means no tint. For example,
        // 0xFF55AA33 yields 0x55AA33.
        if (color != -1) {
            return color & 0x00FFFFFF;
        }

        if (item instanceof BlockItem blockItem) {
            BlockColors blockColors = mc.m_91298_();
            BlockState state = blockItem.m_40614_().m_49966_();
            // Both world arguments are passed as null; a -1 result falls through to the accent
            // color, like the item case.
            int blockColor = blockColors.m_92577_(state, null, null, 0);
            if (blockColor != -1) {
                return blockColor & 0x00FFFFFF;
            }
        }

        return classDef.getAccentColor() & 0x00FFFFFF;
    }
}
