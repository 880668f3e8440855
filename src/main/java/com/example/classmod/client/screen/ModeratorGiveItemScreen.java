/*
 * Shows a moderator a scrollable grid of registered items and TaCZ gun and ammo stacks, lets them
 * pick one and a count, and sends a give request for a named player to the server. The constructor
 * fills three parallel lists once, so index i in each list describes the same grid entry.
 * Rendering, clicking and scrolling each recompute the same grid geometry from GuiLayout and
 * gridCols, so they must stay in step or clicks hit a different slot than the one drawn. The
 * selection is kept as a payload string, and the Give button sends it with the clamped count, then
 * returns to the parent screen.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.compat.TaczCompat;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.ModeratorActionPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class ModeratorGiveItemScreen extends Screen {

    /**
     * Edge length in pixels of one grid cell; it drives column count, slot positions, hit testing
     * and visible row count alike.
     */
    private static final int SLOT_SIZE = 22;

    private final Screen parent;
    private final String targetPlayerName;
    /**
     * items, itemStacks and itemPayloads are appended together, so one Item can appear at several
     * indices, each with its own stack and encoded payload.
     */
    private final List<Item> items = new ArrayList<>();
    private final List<ItemStack> itemStacks = new ArrayList<>();
    private final List<String> itemPayloads = new ArrayList<>();
    /**
     * Empty means nothing is selected, and applyAndClose then does nothing.
     */
    private String selectedItemId = "";
    /**
     * Index of the first visible grid row, not a pixel offset.
     */
    private int scroll = 0;
    private EditBox countField;
    /**
     * Advances 0.05 per rendered frame, so the fade-in (screenTime * 2) reaches full opacity after
     * 10 frames.
     */
    private float screenTime = 0f;

    public ModeratorGiveItemScreen(Screen parent, String targetPlayerName) {
        super(Component.m_237115_("classmod.moderator.give_item").m_130938_(style -> style.m_131136_(false)));
        this.parent = parent;
        // A null name becomes empty so the title and packet always get a string.
        this.targetPlayerName = targetPlayerName == null ? "" : targetPlayerName;
        StreamSupport.stream(ForgeRegistries.ITEMS.spliterator(), false)
                .filter(item -> item != null && item != Items.f_41852_)
                .forEach(item -> {
                    // Items TaczCompat reports as variants get no plain entry; they can still
                    // contribute entries through the gun and ammo loops below.
                    if (!TaczCompat.isTaczVariantItem(item)) {
                        items.add(item);
                        ItemStack stack = new ItemStack(item, 1);
                        itemStacks.add(stack);
                        itemPayloads.add(TaczCompat.encodedItemId(stack));
                    }

                    for (ItemStack taczGunStack : TaczCompat.defaultGunStacks(item)) {
                        items.add(item);
                        itemStacks.add(taczGunStack);
                        itemPayloads.add(TaczCompat.encodedItemId(taczGunStack));
                    }
                    for (ItemStack taczAmmoStack : TaczCompat.defaultAmmoStacks(item)) {
                        items.add(item);
                        itemStacks.add(taczAmmoStack);
                        itemPayloads.add(TaczCompat.encodedItemId(taczAmmoStack));
                    }
                });
    }

    @Override
    protected void m_7856_() {
        // Restarts the fade each time the screen is initialised, including after a resize.
        screenTime = 0f;
        int pad      = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        int gap      = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);

        int fieldY = GuiLayout.footerY(f_96544_, pad, controlH);
        int totalW = Math.min(168, f_96543_ - pad * 2);
        int startX = (f_96543_ - totalW) / 2;
        // init builds a fresh EditBox, so the old text is carried over; the first init starts at
        // "1".
        String previousCount = countField == null ? "1" : countField.m_94155_();
        // Width leaves 108 pixels for the 100-wide button plus spacing, with a floor of 50; with
        // totalW 168 the field is 60 wide.
        countField = new EditBox(f_96547_, startX, fieldY, Math.max(50, totalW - 108), controlH, Component.m_237113_("Count"));
        countField.m_94144_(previousCount);
        countField.m_94199_(3);
        GuiTheme.styleEditBox(countField);
        m_142416_(countField);
        // Button height is controlH bounded between 28 and controlH + gap.
        m_142416_(new AnimatedButton(startX + totalW - 100, fieldY - 2, 100,
                GuiLayout.clamp(controlH, 28, controlH + gap),
                Component.m_237115_("classmod.moderator.give").m_130938_(s -> s.m_131136_(false)),
                btn -> applyAndClose(),
                0xB86F3A));
    }

    private void applyAndClose() {
        if (!selectedItemId.isEmpty()) {
            int count = 1;
            try {
                // Clamps to 1..64: "200" gives 64, "0" gives 1, and non-numeric text keeps the
                // default 1.
                count = Math.max(1, Math.min(64, Integer.parseInt(countField.m_94155_())));
            } catch (NumberFormatException ignored) {
            }
            // Sends the encoded payload rather than the plain registry id, so gun or ammo stacks
            // of the same Item stay distinct.
            ModNetwork.sendToServer(new ModeratorActionPacket((byte) 3, targetPlayerName, selectedItemId, count, "", 30, 0));
            m_7379_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Computed before the increment, so the first frame draws at zero opacity.
        float fadeIn = Math.min(1f, screenTime * 2f);
        screenTime += 0.05f;
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, f_96543_, f_96544_, fadeIn, screenTime + partialTick * 0.05f, accent, mouseX, mouseY);
        guiGraphics.m_280137_(f_96547_, Component.m_237110_("classmod.moderator.give_item_to", targetPlayerName).getString(), f_96543_ / 2, GuiLayout.titleY(f_96541_, f_96544_), 0xF0E0CC);

        int pad      = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        int gap      = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        int cols  = gridCols(pad);
        int listTop = GuiLayout.subtitleY(f_96541_, f_96544_) + gap + 4;
        int listBottom = GuiLayout.footerY(f_96544_, pad, controlH) - controlH - gap;
        // listBottom sits a control height plus gap above the count field, leaving room for its
        // label; at least one row is always drawn.
        int rowsVisible = Math.max(1, (listBottom - listTop) / SLOT_SIZE);
        // Ceiling division: 20 entries in 9 columns need 3 rows.
        int totalRows = (items.size() + cols - 1) / cols;
        // When all rows fit, totalRows - rowsVisible is negative and the outer max pins scroll to
        // 0.
        scroll = Math.max(0, Math.min(scroll, totalRows - rowsVisible));
        int y0 = listTop;
        // Centres the grid horizontally.
        int x0 = (f_96543_ - cols * SLOT_SIZE) / 2;

        for (int row = 0; row < rowsVisible; row++) {
            int listRow = row + scroll;
            for (int col = 0; col < cols; col++) {
                int index = listRow * cols + col;
                // Stops the row at the last entry; any remaining visible rows break on their first
                // column.
                if (index >= items.size()) break;
                Item item = items.get(index);
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                // Falls back to the registry id only if the payload list is shorter than the item
                // list.
                String idStr = index < itemPayloads.size() ? itemPayloads.get(index) : (id != null ? id.toString() : "");
                int x = x0 + col * SLOT_SIZE;
                int y = y0 + row * SLOT_SIZE;
                // Matching is by payload string, so entries with equal payloads highlight
                // together.
                boolean selected = idStr.equals(selectedItemId);
                boolean hover = mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE;
                int bg = selected ? GuiTheme.selectionFill(accent, true, false)
                        : hover ? GuiTheme.withAlpha(0xBE, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(0xC8, 0x211915);
                // A dark outer square drawn first, then the state fill inset by one pixel, forms a
                // border.
                guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GuiTheme.withAlpha(0xD2, 0x17120F));
                guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, bg);

                ItemStack stack = itemStacks.get(index);
                guiGraphics.m_280480_(stack, x + 3, y + 3);
                // Draws stack decorations such as count or durability over the item icon.
                guiGraphics.m_280370_(f_96547_, stack, x + 3, y + 3);
            }
        }

        // Count label above the count field
        guiGraphics.m_280488_(f_96547_, Component.m_237115_("classmod.moderator.count").getString(),
                countField.m_252754_(), countField.m_252907_() - 12, 0xCBA579);

        GuiTheme.drawInput(guiGraphics, countField, accent);
        // Widgets are drawn after the grid so the field and button sit on top.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, f_96547_, f_96543_, f_96544_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int pad = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int gap = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        int cols = gridCols(pad);
        int y0 = GuiLayout.subtitleY(f_96541_, f_96544_) + gap + 4;
        // Must match the row geometry in the render method, or the clicked index differs from the
        // slot drawn there.
        int rowsVisible = Math.max(1, (GuiLayout.footerY(f_96544_, pad, GuiLayout.controlHeight(f_96541_, f_96544_)) - GuiLayout.controlHeight(f_96541_, f_96544_) - gap - y0) / SLOT_SIZE);
        int x0 = (f_96543_ - cols * SLOT_SIZE) / 2;

        for (int row = 0; row < rowsVisible; row++) {
            int listRow = row + scroll;
            for (int col = 0; col < cols; col++) {
                int index = listRow * cols + col;
                if (index >= items.size()) break;
                int x = x0 + col * SLOT_SIZE;
                int y = y0 + row * SLOT_SIZE;
                if (mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE) {
                    // Blank payloads cannot be selected, yet the click is still consumed below.
                    if (index < itemPayloads.size() && !itemPayloads.get(index).isBlank()) {
                        selectedItemId = itemPayloads.get(index);
                    }
                    return true;
                }
            }
        }
        // Clicks outside the grid reach the count field and Give button.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int pad = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int cols = gridCols(pad);
        int rowsVisible = Math.max(1, (GuiLayout.footerY(f_96544_, pad, GuiLayout.controlHeight(f_96541_, f_96544_)) - GuiLayout.controlHeight(f_96541_, f_96544_) - GuiLayout.contentGap(f_96541_, f_96543_, f_96544_) - (GuiLayout.subtitleY(f_96541_, f_96544_) + GuiLayout.contentGap(f_96541_, f_96543_, f_96544_) + 4)) / SLOT_SIZE);
        int totalRows = (items.size() + cols - 1) / cols;
        // Each wheel step moves two rows in the opposite direction to delta, truncated to int and
        // clamped like render; delta 1 from scroll 5 gives 3.
        scroll = (int) Math.max(0, Math.min(totalRows - rowsVisible, scroll - delta * 2));
        return true;
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            // Returns to the screen that opened this one instead of closing all screens.
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7043_() { return true; }

    private int gridCols(int pad) {
        // Fits as many slots as the padded width allows, kept between 3 and 9: width 300 with pad
        // 10 gives 280 / 22 = 12, clamped to 9.
        return Math.max(3, Math.min(9, (f_96543_ - pad * 2) / SLOT_SIZE));
    }
}
