/*
 * Lets the user pick one item from every registered item except air, sorted by registry id, and
 * can add per-gun and per-ammo stacks from the tacz compat layer as extra entries. The constructor
 * fills three parallel "all" lists holding an item, a display stack and a payload string.
 * applyFilter copies the entries that match the selected category and the search text into three
 * parallel "filtered" lists. Render, click and scroll all index those filtered lists by grid
 * position. A pick, by clicking a slot or pressing Enter in the search field, passes the payload
 * string to onSelected and then closes, which runs onClosed and returns to the parent screen.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.compat.TaczCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemPickerScreen extends Screen {
    /**
     * Each grid cell is a square of this many pixels. The icon is drawn at a 2-pixel inset inside
     * a 1-pixel border.
     */
    private static final int SLOT_SIZE = 20;
    private static final int TITLE_HEIGHT = 25;
    private static final int CATEGORY_BUTTON_HEIGHT = 20;

    private final Screen parent;
    /**
     * Stored as a non-null string. Render compares it with both the payload and the plain registry
     * id of each slot to highlight the current pick.
     */
    private final String currentItemId;
    private final Consumer<String> onSelected;
    private final Runnable onClosed;
    private final boolean includeTaczVariants;

    /**
     * The three "all" lists are parallel, so index i in each describes the same entry. A tacz item
     * can add several entries that share one Item, so allItems can hold duplicates and its size
     * counts entries, not distinct items.
     */
    private final List<Item> allItems = new ArrayList<>();
    private final List<ItemStack> allItemStacks = new ArrayList<>();
    private final List<String> allItemPayloads = new ArrayList<>();
    /**
     * These lists keep the same parallel-index rule and are rebuilt only by applyFilter.
     */
    private final List<Item> filteredItems = new ArrayList<>();
    private final List<ItemStack> filteredItemStacks = new ArrayList<>();
    private final List<String> filteredItemPayloads = new ArrayList<>();

    /**
     * Holds the index of the first visible grid row, not a pixel offset.
     */
    private int scroll = 0;
    /**
     * Grows by 0.05 per tick, so the fade-in in render reaches full strength at 0.5, which is
     * after 10 ticks.
     */
    private float screenTime = 0f;
    private EditBox searchField;
    private int columns = 9;
    private ItemCategory selectedCategory = ItemCategory.ALL;
    /**
     * gridTop reads this value, so grid positions are right only after the layout method has set
     * it from the current width.
     */
    private int categoryAreaHeight = CATEGORY_BUTTON_HEIGHT;

    public ItemPickerScreen(Screen parent, String currentItemId, Consumer<String> onSelected, Runnable onClosed) {
        this(parent, currentItemId, onSelected, onClosed, false);
    }

    public ItemPickerScreen(Screen parent, String currentItemId, Consumer<String> onSelected, Runnable onClosed,
                            boolean includeTaczVariants) {
        super(Component.m_237115_("classmod.admin.pick_item").m_130938_(style -> style.m_131136_(false)));
        this.parent = parent;
        this.currentItemId = currentItemId == null ? "" : currentItemId;
        this.onSelected = onSelected;
        this.onClosed = onClosed != null ? onClosed : () -> {
        };
        this.includeTaczVariants = includeTaczVariants;

        // Entries are built in registry-id order. An item with no key sorts as the empty string,
        // which places it first.
        StreamSupport.stream(ForgeRegistries.ITEMS.spliterator(), false)
                .filter(item -> item != Items.f_41852_)
                .sorted(Comparator.comparing(item -> {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                    return id == null ? "" : id.toString();
                }))
                .forEach(item -> {
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);

                    // When variants are included, an item that the compat layer flags as a variant
                    // base gets no plain entry of its own.
                    boolean taczVariantBase = includeTaczVariants && TaczCompat.isTaczVariantItem(item);
                    boolean isTaczNamespace = id != null && "tacz".equals(id.m_135827_());
                    // With variants off, every item passes. With variants on, an item in the
                    // "tacz" namespace gets a plain entry only if the compat layer calls it
                    // weapon-like or ammo-like.
                    boolean allowBaseItem = !includeTaczVariants
                            || !isTaczNamespace
                            || TaczCompat.isTaczWeaponOrAmmoLike(item);

                    if (!taczVariantBase && allowBaseItem) {
                        allItems.add(item);
                        ItemStack stack = new ItemStack(item, 1);
                        allItemStacks.add(stack);
                        allItemPayloads.add(id == null ? "" : id.toString());
                    }

                    // Each default gun stack becomes its own entry that shares the base Item. Its
                    // payload is the encoded form, so picking it yields that string instead of the
                    // registry id.
                    if (includeTaczVariants && TaczCompat.isTaczGunItem(item)) {
                        for (ItemStack taczGunStack : TaczCompat.defaultGunStacks(item)) {
                            allItems.add(item);
                            allItemStacks.add(taczGunStack);
                            allItemPayloads.add(TaczCompat.encodedItemId(taczGunStack));
                        }
                    }

                    if (includeTaczVariants && TaczCompat.isTaczAmmoItem(item)) {
                        for (ItemStack taczAmmoStack : TaczCompat.defaultAmmoStacks(item)) {
                            allItems.add(item);
                            allItemStacks.add(taczAmmoStack);
                            allItemPayloads.add(TaczCompat.encodedItemId(taczAmmoStack));
                        }
                    }
                });
        // Runs with an empty query and category ALL, so the filtered lists start out as a copy of
        // every entry.
        applyFilter("");
    }

    @Override
    protected void m_7856_() {
        screenTime = 0f;
        // Column count is the width minus a 40-pixel margin, in slots, clamped to 4..14. Width 300
        // gives 260/20 = 13, width 100 gives 3 and is raised to 4, and width 400 gives 18 and is
        // cut to 14.
        this.columns = Math.max(4, Math.min(14, (this.f_96543_ - 40) / SLOT_SIZE));
        int fieldWidth = Math.max(80, Math.min(260, this.f_96543_ - 40));
        // Keeps the text from the old field when the layout is rebuilt, so the search is not lost.
        String previousQuery = this.searchField != null ? this.searchField.m_94155_() : "";
        this.searchField = new EditBox(this.f_96547_, (this.f_96543_ - fieldWidth) / 2, searchY(), fieldWidth, GuiLayout.controlHeight(this.f_96541_, this.f_96544_), Component.m_237115_("classmod.admin.pick_item.search_hint").m_130938_(style -> style.m_131136_(false)));
        this.searchField.m_94199_(100);
        this.searchField.m_94144_(previousQuery);
        GuiTheme.styleEditBox(this.searchField);
        // The responder is attached after the text is restored, so restoring the text does not
        // re-run the filter or reset the scroll.
        this.searchField.m_94151_(this::applyFilter);
        this.m_142416_(this.searchField);
        this.m_7522_(this.searchField);

        int categoryBtnW = 72;
        int categoryGap = 4;
        // Fits as many 72-pixel buttons with 4-pixel gaps as the width allows, between 2 and the
        // number of categories. At width 320, 304/76 = 4 per row, which gives 2 rows, an area
        // height of 2*20+4 = 44, a grid width of 300 and a left edge of 10.
        int categoriesPerRow = Math.max(2, Math.min(ItemCategory.values().length, (this.f_96543_ - 20 + categoryGap) / (categoryBtnW + categoryGap)));
        int rows = (int) Math.ceil(ItemCategory.values().length / (double) categoriesPerRow);
        this.categoryAreaHeight = rows * CATEGORY_BUTTON_HEIGHT + (rows - 1) * categoryGap;
        int gridW = categoriesPerRow * categoryBtnW + (categoriesPerRow - 1) * categoryGap;
        int bx = (this.f_96543_ - gridW) / 2;
        int by = categoriesY();
        int idx = 0;
        for (ItemCategory category : ItemCategory.values()) {
            int col = idx % categoriesPerRow;
            int row = idx / categoriesPerRow;
            // Each button captures its own category. A click re-filters with the current search
            // text, which also resets the scroll to the top.
            final Button btn = Button.m_253074_(Component.m_237113_(category.label), b -> {
                this.selectedCategory = category;
                applyFilter(this.searchField != null ? this.searchField.m_94155_() : "");
                refreshCategoryButtons();
            }).m_252987_(bx + col * (categoryBtnW + categoryGap), by + row * (CATEGORY_BUTTON_HEIGHT + categoryGap), categoryBtnW, CATEGORY_BUTTON_HEIGHT).m_253136_();
            this.m_142416_(btn);
            idx++;
        }
        refreshCategoryButtons();
    }

    private int searchY() {
        return GuiLayout.searchFieldY(this.f_96541_, this.f_96544_);
    }

    private int categoriesY() {
        return GuiLayout.contentTopBelowSearch(this.f_96541_, this.f_96543_, this.f_96544_);
    }

    /**
     * Places the grid 7 pixels below the last row of category buttons.
     */
    private int gridTop() { return categoriesY() + categoryAreaHeight + 7; }

    private int rowsVisible() {
        // The bottom limit leaves the outer pad plus 22 pixels for the count line. At least one
        // row is always reported, even on a very short screen.
        int bottom = this.f_96544_ - GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_) - 22;
        return Math.max(1, (bottom - gridTop()) / SLOT_SIZE);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        this.screenTime += 0.05f;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        float fadeIn = Math.min(1f, this.screenTime * 2f);
        int accent = GuiTheme.currentAccent();

        // Adds a fraction of one tick step to the animation time, so the background moves smoothly
        // between ticks.
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, this.screenTime + partialTick * 0.05f, accent, mouseX, mouseY);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);

        GuiTheme.drawInput(guiGraphics, this.searchField, accent);

        int rowsVisible = rowsVisible();
        // Row count uses ceiling division. For example, 23 entries in 9 columns gives (23+8)/9 = 3
        // rows.
        int totalRows = (filteredItems.size() + columns - 1) / columns;
        // Clamps the scroll each frame, since filtering or resizing can shrink the row count. When
        // every row fits, the upper bound is negative and max makes the scroll 0.
        scroll = Math.max(0, Math.min(scroll, totalRows - rowsVisible));

        int y0 = gridTop();
        int x0 = (this.f_96543_ - columns * SLOT_SIZE) / 2;
        int hoveredIndex = -1;

        for (int row = 0; row < rowsVisible; row++) {
            int listRow = row + scroll;
            for (int col = 0; col < columns; col++) {
                // Once the index passes the end of the list, the row stops drawing, and every
                // later row stops at once as well.
                int index = listRow * columns + col;
                if (index >= filteredItems.size()) {
                    break;
                }
                Item item = filteredItems.get(index);
                int x = x0 + col * SLOT_SIZE;
                int y = y0 + row * SLOT_SIZE;
                boolean hover = mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE;
                if (hover) {
                    hoveredIndex = index;
                }

                int bgColor = hover ? GuiTheme.withAlpha(200, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(200, 0x211915);
                guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GuiTheme.withAlpha(210, 0x17120F));
                guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, bgColor);
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                String payload = filteredItemPayloads.get(index);
                // A slot is also highlighted when its registry id equals the current id. So if the
                // current id is a plain gun id, every variant entry of that gun is highlighted.
                boolean selected = payload.equals(currentItemId) || (id != null && id.toString().equals(currentItemId));
                if (selected) {
                    guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GuiTheme.selectionFill(accent, true, false));
                    GuiTheme.drawOuterGlow(guiGraphics, x, y, SLOT_SIZE, SLOT_SIZE, GuiTheme.glowRgb(accent), GuiTheme.GlowLevel.SOFT, 0.9f);
                }

                ItemStack stack = filteredItemStacks.get(index);
                guiGraphics.m_280480_(stack, x + 2, y + 2);
                guiGraphics.m_280370_(this.f_96547_, stack, x + 2, y + 2);
            }
        }

        // Scrollbar example: with 5 visible rows of 20 total and barH 100, the handle is max(10,
        // 25) = 25 tall and travels 75 pixels. At scroll 15 (the maximum), 15/15*75 places the
        // handle at the bottom.
        if (totalRows > rowsVisible) {
            int barX = x0 + columns * SLOT_SIZE + 8;
            int barH = rowsVisible * SLOT_SIZE;
            guiGraphics.m_280509_(barX, y0, barX + 4, y0 + barH, GuiTheme.withAlpha(120, 0x33261E));
            int handleH = Math.max(10, (int) ((float) rowsVisible / totalRows * barH));
            int maxTrack = Math.max(1, barH - handleH);
            int handleY = y0 + (int) ((float) scroll / Math.max(1, totalRows - rowsVisible) * maxTrack);
            guiGraphics.m_280509_(barX, handleY, barX + 4, handleY + handleH, GuiTheme.withAlpha(220, GuiTheme.borderFrom(accent)));
        }

        // Shows filtered entries against all entries, so each variant stack counts on its own.
        guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("classmod.picker.visible_count", filteredItems.size(), allItems.size()), this.f_96543_ / 2, this.f_96544_ - 16, 0xCBA579);

        if (hoveredIndex >= 0 && hoveredIndex < filteredItems.size()) {
            Item hovered = filteredItems.get(hoveredIndex);
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(hovered);
            // The hover line shows the registry id. A stack that the compat layer gives a gun id
            // shows its tacz display name instead, cut to the screen width minus 20 and centred 12
            // pixels above the grid.
            String hoverText = id == null ? hovered.m_41466_().getString() : id.toString();
            ItemStack hoveredStack = filteredItemStacks.get(hoveredIndex);
            if (TaczCompat.getGunId(hoveredStack) != null) {
                hoverText = TaczCompat.displayName(hoveredStack);
            }
            guiGraphics.m_280137_(this.f_96547_, this.f_96547_.m_92834_(hoverText, this.f_96543_ - 20), this.f_96543_ / 2, y0 - 12, 0xF0E0CC);
        }

        // Widgets are drawn after the grid so they appear on top of it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The search field gets the first chance at a click and keeps focus when it takes one.
        if (this.searchField != null && this.searchField.m_6375_(mouseX, mouseY, button)) {
            this.m_7522_(this.searchField);
            return true;
        }

        // The hit test repeats render's grid math step by step. Both must change together, or
        // clicks land on the wrong entry.
        int rowsVisible = rowsVisible();
        int y0 = gridTop();
        int x0 = (this.f_96543_ - columns * SLOT_SIZE) / 2;
        for (int row = 0; row < rowsVisible; row++) {
            int listRow = row + scroll;
            for (int col = 0; col < columns; col++) {
                int index = listRow * columns + col;
                if (index >= filteredItems.size()) {
                    break;
                }
                int x = x0 + col * SLOT_SIZE;
                int y = y0 + row * SLOT_SIZE;
                if (mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE) {
                    Item item = filteredItems.get(index);
                    // With no callback, a click on a slot is still consumed but the screen stays
                    // open. With a callback, onSelected runs before the close runs onClosed.
                    if (onSelected != null) {
                        onSelected.accept(filteredItemPayloads.get(index));
                        this.m_7379_();
                    }
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int rowsVisible = rowsVisible();
        int totalRows = (filteredItems.size() + columns - 1) / columns;
        // Each scroll step of 1.0 moves two rows toward the top; for example, scroll 5 with delta
        // 1 becomes 3. The lower bound of 0 is applied last, so a negative limit from a short list
        // still gives 0.
        scroll = (int) Math.max(0, Math.min(totalRows - rowsVisible, scroll - delta * 2));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter or keypad Enter picks the item typed into the search field
        if (keyCode == 257 || keyCode == 335) {
            if (trySelectFromSearchField()) {
                return true;
            }
        }

        // Keys other than a handled Enter go to the search field before the default handling.
        if (this.searchField != null && this.searchField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (this.searchField != null && this.searchField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Clears and rebuilds the filtered lists in "all" order, then resets the scroll to 0, so any
     * change to the query jumps back to the top. Entries with no registry id are dropped even
     * under ALL. A trimmed, lower-cased query such as " Gun " becomes "gun" and must appear in the
     * id, the item name, the tacz display name or the payload.
     */
    private void applyFilter(String query) {
        filteredItems.clear();
        filteredItemStacks.clear();
        filteredItemPayloads.clear();
        String needle = query == null ? "" : query.trim().toLowerCase();
        for (int i = 0; i < allItems.size(); i++) {
            Item item = allItems.get(i);
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id != null && selectedCategory.matches(item, id)) {
                if (needle.isEmpty()) {
                    filteredItems.add(item);
                    filteredItemStacks.add(allItemStacks.get(i));
                    filteredItemPayloads.add(allItemPayloads.get(i));
                } else {
                    String idStr = id.toString().toLowerCase();
                    String nameStr = item.m_41466_().getString().toLowerCase();
                    String taczName = TaczCompat.displayName(allItemStacks.get(i)).toLowerCase(Locale.ROOT);
                    if (idStr.contains(needle) || nameStr.contains(needle) || taczName.contains(needle) || allItemPayloads.get(i).toLowerCase(Locale.ROOT).contains(needle)) {
                        filteredItems.add(item);
                        filteredItemStacks.add(allItemStacks.get(i));
                        filteredItemPayloads.add(allItemPayloads.get(i));
                    }
                }
            }
        }
        scroll = 0;
    }

    /**
     * Enter picks without clicking. With variants on, it searches the payloads of the filtered
     * entries. Otherwise it resolves the text as a registry id whatever the filter shows, so
     * "diamond" becomes "minecraft:diamond". Blank text, an unknown id or air returns false, so
     * the key falls through to the search field.
     */
    private boolean trySelectFromSearchField() {
        if (this.searchField == null || onSelected == null) {
            return false;
        }
        String raw = this.searchField.m_94155_();
        if (raw == null || raw.isBlank()) {
            return false;
        }

        if (includeTaczVariants) {
            String payload = findBestPayloadForQuery(raw);
            if (payload == null || payload.isBlank()) {
                return false;
            }
            onSelected.accept(payload);
            this.m_7379_();
            return true;
        }

        String normalized = normalizeItemId(raw);
        if (normalized == null) {
            return false;
        }
        ResourceLocation loc = ResourceLocation.m_135820_(normalized);
        if (loc == null) {
            return false;
        }
        Item item = ForgeRegistries.ITEMS.getValue(loc);
        if (item == null || item == Items.f_41852_) {
            return false;
        }

        onSelected.accept(loc.toString());
        this.m_7379_();
        return true;
    }

    /**
     * Searches only the currently filtered payloads in list order, and the first match wins. Stage
     * one compares the whole payload with the query, ignoring case. Stage two compares the
     * normalised id with the id that the compat layer decodes from each payload. Stage three looks
     * for a quoted id. Returns null when no stage matches.
     */
    private String findBestPayloadForQuery(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }

        String needle = rawQuery.trim().toLowerCase(Locale.ROOT);
        if (needle.isBlank()) {
            return null;
        }

        for (String payload : filteredItemPayloads) {
            if (payload != null && payload.equalsIgnoreCase(needle)) {
                return payload;
            }
        }

        // A bare word is given the default namespace here, so "rifle" becomes "minecraft:rifle"
        // and can only match payloads whose decoded id has that form.
        String normalized = normalizeItemId(needle);
        if (normalized != null) {
            for (String payload : filteredItemPayloads) {
                if (normalized.equalsIgnoreCase(TaczCompat.itemIdFromEncoded(payload))) {
                    return payload;
                }
            }
        }

        // Fall back to matching a quoted gun or ammo id inside the encoded payload
        String compact = needle.contains(":") ? needle : ("tacz:" + needle);
        // The tacz namespace is added when the query has none, so "rifle" becomes the needle
        // "\"tacz:rifle\"". The needle is then searched only in payloads that mention a gun or
        // ammo key.
        String gunNeedle = "\"" + compact + "\"";
        for (String payload : filteredItemPayloads) {
            if (payload == null) {
                continue;
            }
            String lower = payload.toLowerCase(Locale.ROOT);
            if (lower.contains("gunid") && lower.contains(gunNeedle)) {
                return payload;
            }
            if (lower.contains("ammoid") && lower.contains(gunNeedle)) {
                return payload;
            }
        }

        return null;
    }

    /**
     * Trims the text, lower-cases it, drops one leading "#" and adds the default namespace when
     * none is given, so "#Stone" becomes "minecraft:stone". Returns null for blank text or when
     * parsing yields null.
     */
    private static String normalizeItemId(String raw) {
        if (raw == null) {
            return null;
        }
        String cleaned = raw.trim().toLowerCase(Locale.ROOT);
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        if (cleaned.isBlank()) {
            return null;
        }
        if (!cleaned.contains(":")) {
            cleaned = "minecraft:" + cleaned;
        }
        ResourceLocation loc = ResourceLocation.m_135820_(cleaned);
        return loc != null ? loc.toString() : null;
    }

    // The selected category's button label is shown wrapped in brackets
    private void refreshCategoryButtons() {
        // Buttons are recognised only by their text, with or without brackets. This relies on each
        // category label being unique among the screen's buttons.
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof Button btn) {
                String label = btn.m_6035_().getString();
                for (ItemCategory category : ItemCategory.values()) {
                    if (label.equals(category.label) || label.equals("[" + category.label + "]")) {
                        btn.m_93666_(Component.m_237113_(category == selectedCategory ? "[" + category.label + "]" : category.label));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void m_7379_() {
        if (onClosed != null) {
            onClosed.run();
        }
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent);
        }
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    /**
     * The order of the constants sets the order and grid position of the category buttons.
     */
    private enum ItemCategory {
        ALL("All"),
        ARMOR("Armor"),
        BLOCKS("Blocks"),
        FOOD("Food"),
        COMBAT("Combat"),
        MATERIALS("Materials");

        private final String label;

        ItemCategory(String label) {
            this.label = label;
        }

        /**
         * MATERIALS holds exactly the items that fail every ARMOR, BLOCKS, FOOD and COMBAT test.
         * An item can match several of those four at once, but each item falls under ALL plus
         * either MATERIALS or at least one of the others. COMBAT includes digging tools and tacz
         * guns but not tacz ammo.
         */
        private boolean matches(Item item, ResourceLocation id) {
            return switch (this) {
                case ALL -> true;
                case ARMOR -> item instanceof ArmorItem;
                case BLOCKS -> item instanceof BlockItem;
                case FOOD -> item.m_41472_();
                case COMBAT -> item instanceof SwordItem
                        || item instanceof BowItem
                        || item instanceof CrossbowItem
                        || item instanceof TridentItem
                        || item instanceof ShieldItem
                    || item instanceof DiggerItem
                    || TaczCompat.isTaczGunItem(item);
                case MATERIALS -> !(item instanceof ArmorItem)
                        && !(item instanceof BlockItem)
                        && !item.m_41472_()
                        && !(item instanceof SwordItem)
                        && !(item instanceof BowItem)
                        && !(item instanceof CrossbowItem)
                        && !(item instanceof TridentItem)
                        && !(item instanceof ShieldItem)
                        && !(item instanceof DiggerItem)
                    && !TaczCompat.isTaczGunItem(item);
            };
        }
    }
}
