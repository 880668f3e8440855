/*
 * Builds a sorted list of every entity type that has a registry key, once, when the screen is
 * constructed. It then narrows that list to rows whose lowercased text contains the trimmed,
 * lowercased search text. Typing in the search field runs applyFilter, which rebuilds
 * filteredEntries and resets scroll. m_88315_ clamps scroll and draws a window of rowsVisible
 * rows, and m_6375_ maps a click back to the same row using the same geometry. A clicked row's id
 * goes to onSelected before m_7379_ runs onClosed and switches back to parent.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.StreamSupport;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Searchable list of the entity types in ForgeRegistries.ENTITY_TYPES. Clicking a row hands its
 * "namespace:path" id to onSelected, then runs onClosed and returns to the parent screen.
 */
public class MobEntityPickerScreen extends Screen {
    /**
     * Row pitch in pixels, shared by drawing, click mapping and rowsVisible; the row text sits 3
     * pixels below each row's top.
     */
    private static final int ROW_HEIGHT = 14;

    private final Screen parent;
    private final Consumer<String> onSelected;
    /**
     * Replaced by a no-op when null, so m_7379_ can run it without a check.
     */
    private final Runnable onClosed;

    /**
     * Every entity type with a registry key, sorted by id. filteredEntries is rebuilt from it by
     * applyFilter.
     */
    private final List<Entry> allEntries = new ArrayList<>();
    /**
     * The rows currently shown, in allEntries order; scroll is an index into this list, not a
     * pixel offset.
     */
    private final List<Entry> filteredEntries = new ArrayList<>();
    private int scroll = 0;
    /**
     * Advances by 0.05 per tick in m_86600_; the background fade is min(1, screenTime * 2), so it
     * is complete after 10 ticks.
     */
    private float screenTime = 0;

    private EditBox searchField;

    /**
     * onSelected may be null, since m_6375_ checks it before calling.
     */
    public MobEntityPickerScreen(Screen parent, Consumer<String> onSelected, Runnable onClosed) {
        super(Component.m_237115_("classmod.admin.pick_entity").m_130938_(s -> s.m_131136_(false)));
        this.parent = parent;
        this.onSelected = onSelected;
        this.onClosed = onClosed != null ? onClosed : () -> {};

        // Types without a registry key are left out, because the id is what gets selected.
        StreamSupport.stream(ForgeRegistries.ENTITY_TYPES.spliterator(), false)
            .forEach(type -> {
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(type);
                if (id != null) {
                    // The row text starts with the type's display name; Entry appends the id to
                    // it.
                    allEntries.add(new Entry(id.toString(), type.m_20676_().getString()));
                }
            });
        // Sorting compares id strings, so types from one namespace end up next to each other.
        allEntries.sort((a, b) -> a.id.compareTo(b.id));

        // The filter runs once here so the list has contents before the first frame.
        applyFilter("");
    }

    @Override
    protected void m_7856_() {
        // The fade-in restarts each time this runs.
        screenTime = 0;

        // When this runs again, the old field's text carries over to the new field;
        // filteredEntries still holds the result for that text, and the responder is attached only
        // after the text is restored.
        String previousQuery = searchField != null ? searchField.m_94155_() : "";
        // Screen width minus 40, kept within 80..260: 200 gives 160, 100 gives 80, 400 gives 260.
        // The field is centred.
        int fieldWidth = Math.max(80, Math.min(260, this.f_96543_ - 40));
        searchField = new EditBox(this.f_96547_, (this.f_96543_ - fieldWidth) / 2, GuiLayout.searchFieldY(this.f_96541_, this.f_96544_), fieldWidth, GuiLayout.controlHeight(this.f_96541_, this.f_96544_), Component.m_237115_("classmod.admin.pick_entity.search_hint").m_130938_(s -> s.m_131136_(false)));
        // The query is limited to 100 characters.
        searchField.m_94199_(100);
        searchField.m_94144_(previousQuery);
        GuiTheme.styleEditBox(searchField);
        searchField.m_94151_(this::applyFilter);
        this.m_142416_(searchField);
        this.m_7522_(searchField);
    }

    private int listTop() {
        return GuiLayout.contentTopBelowSearch(this.f_96541_, this.f_96543_, this.f_96544_);
    }

    private int listWidth() {
        // Screen width minus 40, kept within 120..320: 480 gives 320, and 140 gives 120 even
        // though only 100 remains.
        return Math.max(120, Math.min(320, this.f_96543_ - 40));
    }

    private int rowsVisible() {
        // The bottom margin of 22 keeps the list clear of the count line drawn at height - 16. At
        // least one row is always shown.
        int bottom = this.f_96544_ - GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_) - 22;
        // For example, a bottom of 200 and a listTop of 60 give 140 / 14 = 10 rows.
        return Math.max(1, (bottom - listTop()) / ROW_HEIGHT);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTime += 0.05f;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        float fadeIn = Math.min(1f, screenTime * 2f);
        int accent = GuiTheme.currentAccent();
        // The background time adds the partial tick at the same 0.05-per-tick rate, so the
        // animation moves between ticks.
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, screenTime + partialTick * 0.05f, accent, mouseX, mouseY);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);
        GuiTheme.drawInput(guiGraphics, searchField, accent);

        int rowsVisible = rowsVisible();
        // When every row fits, the upper bound is negative and scroll clamps to 0.
        scroll = Math.max(0, Math.min(scroll, filteredEntries.size() - rowsVisible));

        int y0 = listTop();
        int w = listWidth();
        int x0 = (this.f_96543_ - w) / 2;

        // This row geometry must match the click test in m_6375_.
        for (int row = 0; row < rowsVisible; row++) {
            int index = row + scroll;
            if (index >= filteredEntries.size()) {
                break;
            }
            Entry entry = filteredEntries.get(index);
            int y = y0 + row * ROW_HEIGHT;
            // Hover uses the half-open span y..y + ROW_HEIGHT, the same bounds that m_6375_
            // divides by.
            boolean hover = mouseX >= x0 && mouseX < x0 + w && mouseY >= y && mouseY < y + ROW_HEIGHT;
            int bgColor = hover ? GuiTheme.withAlpha(200, GuiTheme.steelFrom(accent)) : GuiTheme.withAlpha(200, 0x211915);
            // The full row is drawn dark first and the fill is inset by 1 pixel, which leaves a
            // 1-pixel border.
            guiGraphics.m_280509_(x0, y, x0 + w, y + ROW_HEIGHT, GuiTheme.withAlpha(210, 0x17120F));
            guiGraphics.m_280509_(x0 + 1, y + 1, x0 + w - 1, y + ROW_HEIGHT - 1, bgColor);
            // Text is trimmed to w - 8 pixels so it fits between the 4-pixel margins.
            guiGraphics.m_280488_(this.f_96547_, this.f_96547_.m_92834_(entry.name, w - 8), x0 + 4, y + 3, 0xF0E0CC);
        }

        // Shows the filtered count against the total.
        guiGraphics.m_280653_(this.f_96547_, Component.m_237110_("classmod.picker.visible_count", this.filteredEntries.size(), this.allEntries.size()), this.f_96543_ / 2, this.f_96544_ - 16, 0xCBA579);

        // super runs after the list is drawn, so whatever it draws lies on top of the rows.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The search field is offered the click first; the list is tested only when the field does
        // not take it.
        if (searchField != null && searchField.m_6375_(mouseX, mouseY, button)) {
            this.m_7522_(searchField);
            return true;
        }

        int y0 = listTop();
        int w = listWidth();
        int x0 = (this.f_96543_ - w) / 2;
        if (mouseX >= x0 && mouseX < x0 + w && mouseY >= y0) {
            // There is no lower bound on mouseY here; rows past the visible ones are rejected by
            // row < rowsVisible(). For example, mouseY = y0 + 30 gives row 2 (30 / 14), which is
            // index 2 + scroll.
            int row = (int) ((mouseY - y0) / ROW_HEIGHT);
            int index = row + scroll;
            if (row < rowsVisible() && index < filteredEntries.size()) {
                if (this.onSelected != null) {
                    this.onSelected.accept(filteredEntries.get(index).id);
                }
                // The id has already been handed over, so closing here runs onClosed afterwards.
                this.m_7379_();
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * A positive delta lowers scroll: delta 1 from scroll 5 gives 2, and delta 0.5 gives 3.5,
     * truncated to 3.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel unit moves three rows. The event is always consumed.
        scroll = (int) Math.max(0, Math.min(filteredEntries.size() - rowsVisible(), scroll - delta * 3));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys go to the search field first, so any key it uses never reaches super.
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
        filteredEntries.clear();
        // Null counts as an empty query and surrounding spaces are ignored; an empty needle keeps
        // every entry.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (Entry entry : allEntries) {
            // This is a plain substring test on name and id together, so typing a namespace
            // followed by ':' matches every id in that namespace.
            if (needle.isEmpty() || entry.searchable.contains(needle)) {
                filteredEntries.add(entry);
            }
        }
        // Scroll goes back to the top, because an old offset may lie past the end of a shorter
        // list.
        scroll = 0;
    }

    @Override
    public void m_7379_() {
        // onClosed runs before the screen switches, on every close, whether or not a row was
        // chosen.
        onClosed.run();
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() { return true; }

    /**
     * One entity type: its registry id, the row text (display name and id) and that text
     * lowercased for the search.
     */
    private static final class Entry {
        private final String id;
        private final String name;
        private final String searchable;

        private Entry(String id, String name) {
            this.id = id;
            // Two spaces separate the name from the bracketed id, for example "Zombie
            // [minecraft:zombie]".
            this.name = name + "  [" + id + "]";
            // Lowercased with Locale.ROOT, like the needle in applyFilter, so matching does not
            // depend on the system locale.
            this.searchable = this.name.toLowerCase(Locale.ROOT);
        }
    }
}
