/*
 * Shows a searchable, scrollable grid of every registered block except one excluded constant, and
 * hands the chosen block's id string to a caller-supplied callback. The constructor builds the
 * sorted master lists once. Initialisation lays out the search box and a wrapped row of category
 * buttons from the current screen size. Each edit or category click rebuilds the filtered lists
 * through applyFilter. Drawing and click handling both derive the same grid geometry from columns,
 * scroll and gridTop. Closing runs the close callback and returns to the parent screen.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockPickerScreen extends Screen {
    /**
     * Side length in pixels of one grid cell, shared by drawing, hit testing and the row count
     * that fits on screen.
     */
    private static final int SLOT_SIZE = 20;
    private static final int TITLE_HEIGHT = 25;
    private static final int CATEGORY_BUTTON_HEIGHT = 20;
    
    private final Screen parent;
    /**
     * Compared against each block id's full string form to highlight the current choice; a null
     * argument becomes empty, so nothing is highlighted.
     */
    private final String currentBlockId;
    private final Consumer<String> onSelected;
    /**
     * Replaced by a no-op when null, so it is never null after construction.
     */
    private final Runnable onClosed;
    
    /**
     * These four lists are paired by index: entry i of a block list and entry i of its stack list
     * describe the same block, so every add or clear must touch both.
     */
    private final List<Block> allBlocks = new ArrayList<>();
    private final List<ItemStack> allBlockStacks = new ArrayList<>();
    private final List<Block> filteredBlocks = new ArrayList<>();
    private final List<ItemStack> filteredBlockStacks = new ArrayList<>();
    /**
     * First visible grid row, counted in rows, not pixels; clamped when drawing and scrolling and
     * reset to 0 on every refilter.
     */
    private int scroll = 0;
    /**
     * Grows by 0.05 per tick and is reset on each layout, so the fade-in factor (screenTime * 2)
     * reaches 1 after 10 ticks.
     */
    private float screenTime = 0;
    
    private EditBox searchField;
    /**
     * Placeholder until layout recomputes it from the screen width.
     */
    private int columns = 9;
    private BlockCategory selectedCategory = BlockCategory.ALL;
    /**
     * Height of the wrapped category button block; gridTop depends on it, so layout must set it
     * before the grid is drawn or clicked.
     */
    private int categoryAreaHeight = CATEGORY_BUTTON_HEIGHT;

    public BlockPickerScreen(Screen parent, String currentBlockId, Consumer<String> onSelected, Runnable onClosed) {
        super(Component.m_237115_("classmod.admin.pick_block").m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
        this.currentBlockId = currentBlockId == null ? "" : currentBlockId;
        this.onSelected = onSelected;
        this.onClosed = onClosed != null ? onClosed : () -> {};
        
        // Sorting uses the full namespaced id string; a block with no registry key sorts as an
        // empty string, ahead of the rest.
        StreamSupport.stream(ForgeRegistries.BLOCKS.spliterator(), false)
            .filter(block -> block != Blocks.f_50016_)
            .sorted((a, b) -> {
                ResourceLocation aId = ForgeRegistries.BLOCKS.getKey(a);
                ResourceLocation bId = ForgeRegistries.BLOCKS.getKey(b);
                String aName = aId == null ? "" : aId.toString();
                String bName = bId == null ? "" : bId.toString();
                return aName.compareTo(bName);
            })
            .forEach(block -> {
                allBlocks.add(block);
                // One stack is built per block here and reused by every later filter pass instead
                // of being rebuilt each time.
                allBlockStacks.add(new ItemStack(block.m_5456_()));
            });
        
        // Fills the filtered lists with the ALL category and no query, so the grid has content
        // before any typing.
        applyFilter("");
    }

    @Override
    protected void m_7856_() {
        screenTime = 0;
        
        // Fits as many 20-pixel cells as the width minus 40 allows, clamped to 4..14; width 300
        // gives 13, width 100 gives 4, width 500 gives 14.
        columns = Math.max(4, Math.min(14, (this.f_96543_ - 40) / SLOT_SIZE));
        int fieldWidth = Math.max(80, Math.min(260, this.f_96543_ - 40));
        
        // Create search field
        String previousQuery = searchField != null ? searchField.m_94155_() : "";
        searchField = new EditBox(this.f_96547_, (this.f_96543_ - fieldWidth) / 2, searchY(), fieldWidth, GuiLayout.controlHeight(this.f_96541_, this.f_96544_), Component.m_237115_("classmod.admin.pick_block.search_hint").m_130938_(s -> s.m_131136_(false)));
        searchField.m_94199_(100);
        searchField.m_94144_(previousQuery);
        GuiTheme.styleEditBox(searchField);
        // Every text change refilters immediately, which also resets scroll to the top.
        searchField.m_94151_(this::applyFilter);
        this.m_142416_(searchField);
        this.m_7522_(searchField);
        
        int categoryBtnW = 72;
        int categoryGap = 4;
        // Counts how many 72-pixel buttons with 4-pixel gaps fit, clamped to at least 2 and at
        // most the category count; width 200 gives 2 per row, so the 6 categories need 3 rows and
        // a height of 3*20 + 2*4 = 68.
        int categoriesPerRow = Math.max(2, Math.min(BlockCategory.values().length, (this.f_96543_ - 20 + categoryGap) / (categoryBtnW + categoryGap)));
        int rows = (int) Math.ceil((double) BlockCategory.values().length / (double) categoriesPerRow);
        categoryAreaHeight = rows * CATEGORY_BUTTON_HEIGHT + (rows - 1) * categoryGap;
        int gridW = categoriesPerRow * categoryBtnW + (categoriesPerRow - 1) * categoryGap;
        int bx = (this.f_96543_ - gridW) / 2;
        int by = categoriesY();
        int idx = 0;
        for (BlockCategory category : BlockCategory.values()) {
            int col = idx % categoriesPerRow;
            int row = idx / categoriesPerRow;
            // Clicking stores the category, refilters with the live query text, then relabels
            // every category button so the brackets move.
            Button btn = Button.m_253074_(Component.m_237113_(category.label), b -> {
                selectedCategory = category;
                applyFilter(searchField != null ? searchField.m_94155_() : "");
                refreshCategoryButtons();
            }).m_252987_(bx + col * (categoryBtnW + categoryGap), by + row * (CATEGORY_BUTTON_HEIGHT + categoryGap), categoryBtnW, CATEGORY_BUTTON_HEIGHT).m_253136_();
            this.m_142416_(btn);
            idx++;
        }
        // Brackets the initially selected category once the buttons exist.
        refreshCategoryButtons();
    }

    private int searchY() {
        return GuiLayout.searchFieldY(this.f_96541_, this.f_96544_);
    }

    private int categoriesY() {
        return GuiLayout.contentTopBelowSearch(this.f_96541_, this.f_96543_, this.f_96544_);
    }

    private int gridTop() {
        // The grid starts 7 pixels below the last row of category buttons.
        return categoriesY() + categoryAreaHeight + 7;
    }

    private int rowsVisible() {
        // Leaves the outer padding plus 22 pixels at the bottom for the count line; always at
        // least one row, even on very short screens.
        int bottom = this.f_96544_ - GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_) - 22;
        return Math.max(1, (bottom - gridTop()) / SLOT_SIZE);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTime += 0.05f;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Animated background
        float fadeIn = Math.min(1f, screenTime * 2f);
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, screenTime + partialTick * 0.05f, accent, mouseX, mouseY);
        
        // Draw title
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);
        GuiTheme.drawInput(guiGraphics, searchField, accent);
        
        int rowsVisible = rowsVisible();
        // Ceiling division: 25 blocks in 9 columns give 3 rows.
        int totalRows = (filteredBlocks.size() + columns - 1) / columns;
        // When all rows fit, totalRows - rowsVisible is negative and the outer max keeps scroll at
        // 0.
        scroll = Math.max(0, Math.min(scroll, totalRows - rowsVisible));
        
        int y0 = gridTop();
        int x0 = (this.f_96543_ - columns * SLOT_SIZE) / 2;
        int hoveredIndex = -1;
        
        for (int row = 0; row < rowsVisible; row++) {
            int listRow = row + scroll;
            for (int col = 0; col < columns; col++) {
                // Cells are filled row-major, so the break below ends a short final row early.
                int index = listRow * columns + col;
                if (index >= filteredBlocks.size()) {
                    break;
                }
                
                Block block = filteredBlocks.get(index);
                int x = x0 + col * SLOT_SIZE;
                int y = y0 + row * SLOT_SIZE;
                
                boolean hover = mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE;
                if (hover) {
                    hoveredIndex = index;
                }
                
                // Draw slot background
                int bgColor = hover ? GuiTheme.withAlpha(200, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(200, 0x211915);
                // A darker full-cell fill is drawn first and an inset fill over it, leaving a
                // 1-pixel border.
                guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GuiTheme.withAlpha(210, 0x17120F));
                guiGraphics.m_280509_(x + 1, y + 1, x + SLOT_SIZE - 1, y + SLOT_SIZE - 1, bgColor);
                
                ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
                // Highlights the block whose full id equals the current id, wherever it lies in
                // the filtered list.
                boolean selected = id != null && id.toString().equals(currentBlockId);
                if (selected) {
                    guiGraphics.m_280509_(x, y, x + SLOT_SIZE, y + SLOT_SIZE, GuiTheme.selectionFill(accent, true, false));
                    GuiTheme.drawOuterGlow(guiGraphics, x, y, SLOT_SIZE, SLOT_SIZE, GuiTheme.glowRgb(accent), GuiTheme.GlowLevel.SOFT, 0.90f);
                }
                
                // Draw block icon
                ItemStack stack = filteredBlockStacks.get(index);
                guiGraphics.m_280480_(stack, x + 2, y + 2);
                // Decorations are drawn at the same 2-pixel inset so they line up with the icon.
                guiGraphics.m_280370_(this.f_96547_, stack, x + 2, y + 2);
            }
        }
        
        // Draw visible count
        guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("classmod.picker.visible_count", this.filteredBlocks.size(), this.allBlocks.size()), this.f_96543_ / 2, this.f_96544_ - 16, 0xCBA579);
        
        // Draw hover tooltip
        if (hoveredIndex >= 0 && hoveredIndex < filteredBlocks.size()) {
            Block hovered = filteredBlocks.get(hoveredIndex);
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(hovered);
            String hoverText = id == null ? hovered.m_49954_().getString() : id.toString();
            guiGraphics.m_280137_(this.f_96547_, this.f_96547_.m_92834_(hoverText, this.f_96543_ - 20), this.f_96543_ / 2, y0 - 12, 0xF0E0CC);
        }
        
        // Child widgets are drawn after the grid so the buttons sit on top; the performance
        // overlay comes last.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Handle search field
        if (searchField != null && searchField.m_6375_(mouseX, mouseY, button)) {
            this.m_7522_(searchField);
            return true;
        }
        
        int rowsVisible = rowsVisible();
        int y0 = gridTop();
        // This geometry must match the drawing code exactly, or clicks would select a different
        // block than the one under the cursor.
        int x0 = (this.f_96543_ - columns * SLOT_SIZE) / 2;
        
        // Handle block selection
        for (int row = 0; row < rowsVisible; row++) {
            int listRow = row + scroll;
            for (int col = 0; col < columns; col++) {
                int index = listRow * columns + col;
                if (index >= filteredBlocks.size()) {
                    break;
                }
                
                int x = x0 + col * SLOT_SIZE;
                int y = y0 + row * SLOT_SIZE;
                
                if (mouseX >= x && mouseX < x + SLOT_SIZE && mouseY >= y && mouseY < y + SLOT_SIZE) {
                    Block block = filteredBlocks.get(index);
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
                    // Picking a block passes its id to the callback and then closes the screen; a
                    // click on a cell is consumed even when the id is missing.
                    if (id != null && this.onSelected != null) {
                        this.onSelected.accept(id.toString());
                        // Closing also runs onClosed, so a successful pick fires both callbacks,
                        // onSelected first.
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
        int totalRows = (filteredBlocks.size() + columns - 1) / columns;
        // Each scroll step moves two rows against the wheel direction: scroll 5 with delta -1.5
        // becomes 8, then the value is clamped to 0..totalRows - rowsVisible and truncated to an
        // int.
        scroll = (int) Math.max(0, Math.min(totalRows - rowsVisible, scroll - delta * 2));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys go to the search field first so typing edits the query before the screen handles
        // the key.
        if (searchField != null && searchField.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (searchField != null && searchField.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    private void applyFilter(String query) {
        filteredBlocks.clear();
        filteredBlockStacks.clear();
        // Matching is case-insensitive and ignores surrounding spaces; a blank query keeps every
        // block in the category.
        String needle = query == null ? "" : query.trim().toLowerCase();
        
        for (int i = 0; i < allBlocks.size(); i++) {
            Block block = allBlocks.get(i);
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
            // The category test runs first; blocks without a registry id are always excluded.
            if (id == null || !selectedCategory.matches(block, id)) {
                continue;
            }
            if (needle.isEmpty()) {
                filteredBlocks.add(block);
                filteredBlockStacks.add(allBlockStacks.get(i));
            } else {
                // A block matches when the needle appears anywhere in its namespaced id or its
                // display name.
                String idStr = id.toString().toLowerCase();
                String nameStr = block.m_49954_().getString().toLowerCase();
                if (idStr.contains(needle) || nameStr.contains(needle)) {
                    filteredBlocks.add(block);
                    filteredBlockStacks.add(allBlockStacks.get(i));
                }
            }
        }
        // Resetting scroll keeps a shorter result list from leaving the view past its end.
        scroll = 0;
    }

    private void refreshCategoryButtons() {
        // Category buttons are found by their label text, plain or bracketed, and other buttons
        // are left alone; selecting Ores turns its label into "[Ores]" and strips the brackets
        // from the rest.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof Button btn) {
                String label = btn.m_6035_().getString();
                for (BlockCategory category : BlockCategory.values()) {
                    if (label.equals(category.label) || label.equals("[" + category.label + "]")) {
                        btn.m_93666_(Component.m_237113_(category == selectedCategory ? "["+category.label+"]" : category.label));
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void m_7379_() {
        if (onClosed != null) onClosed.run();
        // Returns to the screen this picker was opened from.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent); 
    }

    @Override
    public boolean m_7043_() { return true; }

    /**
     * Categories are judged by substring tests on the id plus block-state checks, so one block can
     * fall into several categories.
     */
    private enum BlockCategory {
        ALL("All"),
        BUILDING("Building"),
        NATURAL("Natural"),
        ORES("Ores"),
        REDSTONE("Redstone"),
        DECOR("Decor");

        private final String label;

        BlockCategory(String label) {
            this.label = label;
        }

        /**
         * The tests run on the full namespaced id, so namespace text can match too. isNatural
         * includes every ore, and isBuilding excludes ores, redstone matches and EntityBlock
         * types. isDecor takes every block whose default state fails the check that isBuilding
         * requires, so such a block is never Building but always Decor.
         */
        private boolean matches(Block block, ResourceLocation id) {
            String s = id.toString();
            boolean isOre = s.contains("ore");
            boolean isRedstone = s.contains("redstone") || s.contains("repeater") || s.contains("comparator") || s.contains("observer") || s.contains("piston") || s.contains("lever") || s.contains("button") || s.contains("pressure_plate") || s.contains("rail") || s.contains("tripwire") || s.contains("daylight_detector") || block.m_49966_().m_60803_();
            boolean isNatural = s.contains("stone") || s.contains("dirt") || s.contains("sand") || s.contains("gravel") || s.contains("grass") || s.contains("log") || s.contains("wood") || s.contains("leaves") || s.contains("flower") || s.contains("mushroom") || s.contains("ice") || s.contains("snow") || isOre;
            boolean isDecor = s.contains("glass") || s.contains("carpet") || s.contains("banner") || s.contains("bed") || s.contains("candle") || s.contains("lantern") || s.contains("pot") || s.contains("painting") || !block.m_49966_().m_60815_();
            boolean isBuilding = block.m_49966_().m_60815_() && !(block instanceof EntityBlock) && !isRedstone && !isOre;
            return switch (this) {
                case ALL -> true;
                case BUILDING -> isBuilding;
                case NATURAL -> isNatural;
                case ORES -> isOre;
                case REDSTONE -> isRedstone;
                case DECOR -> isDecor;
            };
        }
    }
}
