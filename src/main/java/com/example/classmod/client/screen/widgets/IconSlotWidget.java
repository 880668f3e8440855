/*
 * An 18-pixel square slot widget that shows one item, picked by an id string plus optional NBT
 * text, and runs a callback when clicked. Every id passes through normalizeItemId, so the stored
 * id is never null or blank. The item stack is built lazily in getCachedStack and reused across
 * frames until the id or NBT text changes. The setters also clear the cache key, which forces a
 * rebuild. When the id does not resolve to a registered item, the stack is empty and only the slot
 * frame is drawn.
 */
package com.example.classmod.client.screen.widgets;

import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.compat.TaczCompat;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class IconSlotWidget extends AbstractWidget {
	private static final int SLOT_SIZE = 18;

	private String itemId;
	private String nbtData;
	private final Runnable onPickRequested;
	private String cachedStackKey = "";
	/**
	 * Starts with an empty key, while a real key always contains a normalized non-empty id, so the
	 * first render always builds the stack.
	 */
	private ItemStack cachedStack = ItemStack.f_41583_;

	/**
	 * 创建图标槽控件。
	 *
	 * @param x 位置 X
	 * @param y 位置 Y
	 * @param itemId 物品 ID
	 * @param onPickRequested 点击打开选择器回调
	 */
	public IconSlotWidget(int x, int y, String itemId, Runnable onPickRequested) {
		this(x, y, itemId, "", onPickRequested);
	}

	/**
	 * 创建支持枪械 NBT 的图标槽控件。
	 *
	 * @param x 位置 X
	 * @param y 位置 Y
	 * @param itemId 物品 ID
	 * @param nbtData 枪械 NBT 数据
	 * @param onPickRequested 点击打开选择器回调
	 */
	public IconSlotWidget(int x, int y, String itemId, String nbtData, Runnable onPickRequested) {
		super(x, y, SLOT_SIZE, SLOT_SIZE, Component.m_237119_());
		this.itemId = normalizeItemId(itemId);
		// A null NBT value becomes an empty string, so getCachedStack skips the encoded-stack path
		// and uses the plain item.
		this.nbtData = nbtData == null ? "" : nbtData.trim();
		this.onPickRequested = onPickRequested;
	}

	/**
	 * 设置图标槽物品 ID。
	 *
	 * @param id 物品 ID
	 */
	public void setItemId(String id) {
		this.itemId = normalizeItemId(id);
		// Changing only the id drops any earlier NBT. Clearing the key makes the next render
		// rebuild the stack even if the id is unchanged.
		this.nbtData = "";
		this.cachedStackKey = "";
	}

	/**
	 * 同步显示物品和枪械 NBT。
	 *
	 * @param id 物品 ID
	 * @param nbtData 枪械 NBT 数据
	 */
	public void setItem(String id, String nbtData) {
		this.itemId = normalizeItemId(id);
		this.nbtData = nbtData == null ? "" : nbtData.trim();
		this.cachedStackKey = "";
	}

	/**
	 * 读取当前图标槽物品 ID。
	 *
	 * @return 规范化后的物品 ID
	 */
	public String getItemId() {
		return itemId;
	}

	@Override
	protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		int accent = GuiTheme.currentAccent();
		int x = this.m_252754_();
		int y = this.m_252907_();
		int border = GuiTheme.borderFrom(accent);
		// The same m_274382_() flag picks the stronger accent blend (0.18 instead of 0.08), the
		// glow level and the glow alpha, so all three change together.
		int top = GuiTheme.blendRgb(3352094, accent, this.m_274382_() ? 0.18f : 0.08f);
		int bot = 1511951;
		GuiTheme.drawOuterGlow(guiGraphics, x, y, this.f_93618_, this.f_93619_, GuiTheme.glowRgb(accent),
			this.m_274382_() ? GuiTheme.GlowLevel.MEDIUM : GuiTheme.GlowLevel.SOFT, this.m_274382_() ? 1f : 0.6f);
		guiGraphics.m_280024_(x, y, x + this.f_93618_, y + this.f_93619_,
			GuiTheme.withAlpha(210, top), GuiTheme.withAlpha(218, bot));
		guiGraphics.m_280656_(x, x + this.f_93618_ - 1, y, GuiTheme.withAlpha(180, GuiTheme.lighten(border, 0.12f)));
		guiGraphics.m_280315_(x, y, y + this.f_93619_ - 1, GuiTheme.withAlpha(150, border));
		guiGraphics.m_280656_(x, x + this.f_93618_ - 1, y + this.f_93619_ - 1, GuiTheme.withAlpha(110, GuiTheme.darken(border, 0.4f)));
		guiGraphics.m_280315_(x + this.f_93618_ - 1, y, y + this.f_93619_ - 1, GuiTheme.withAlpha(100, GuiTheme.darken(border, 0.4f)));
		guiGraphics.m_280509_(x + 2, y + 2, x + this.f_93618_ - 2, y + 3, GuiTheme.withAlpha(85, GuiTheme.highlightFrom(accent)));
		// The stack is drawn at a one-pixel inset, which leaves a 16-pixel area inside the
		// 18-pixel frame.
		ItemStack stack = this.getCachedStack();
		if (!stack.m_41619_()) {
			guiGraphics.m_280480_(stack, x + 1, y + 1);
			guiGraphics.m_280370_(Minecraft.m_91087_().f_91062_, stack, x + 1, y + 1);
		}
	}

	private ItemStack getCachedStack() {
		// The key is the id and NBT text joined together. A change to either causes exactly one
		// rebuild, and later frames return the cached stack.
		String key = itemId + nbtData;
		if (key.equals(cachedStackKey)) {
			return cachedStack;
		}
		cachedStackKey = key;
		if (!nbtData.isBlank()) {
			// The id is prefixed to the NBT text for decoding. If the result is empty, control
			// falls through and the plain item is used instead.
			cachedStack = TaczCompat.createStackFromEncoded(itemId + nbtData, 1);
			if (!cachedStack.m_41619_()) {
				return cachedStack;
			}
		}
		Item item = this.getItem();
		cachedStack = item == null || item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item, 1);
		return cachedStack;
	}

	private Item getItem() {
		ResourceLocation id = ResourceLocation.m_135820_(itemId);
		if (id == null) {
			return null;
		}
		Item item = ForgeRegistries.ITEMS.getValue(id);
		// Air is treated the same as an unknown id.
		return item == Items.f_41852_ ? null : item;
	}

	/**
	 * Trims, lower-cases and strips a leading '#', then adds the minecraft namespace when none is
	 * given, so " #Stone " becomes "minecraft:stone". Null, blank or unparsable input falls back
	 * to "minecraft:barrier".
	 */
	private static String normalizeItemId(String raw) {
		if (raw == null) {
			return "minecraft:barrier";
		}
		String cleaned = raw.trim().toLowerCase(Locale.ROOT);
		if (cleaned.startsWith("#")) {
			cleaned = cleaned.substring(1);
		}
		if (cleaned.isBlank()) {
			return "minecraft:barrier";
		}
		if (!cleaned.contains(":")) {
			cleaned = "minecraft:" + cleaned;
		}
		ResourceLocation id = ResourceLocation.m_135820_(cleaned);
		return id == null ? "minecraft:barrier" : id.toString();
	}

	@Override
	public void m_5716_(double mouseX, double mouseY) {
		// With a null callback, a click does nothing.
		if (this.onPickRequested != null) {
			this.onPickRequested.run();
		}
	}

	@Override
	protected void m_168797_(NarrationElementOutput narrationElementOutput) {
		this.m_168802_(narrationElementOutput);
	}
}
