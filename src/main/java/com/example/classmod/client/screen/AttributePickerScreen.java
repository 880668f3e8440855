/*
 * Lists every Forge-registered attribute that has a registry key, sorted by source and then name,
 * as a scrolling list that a search box filters; clicking a row passes that attribute's id string
 * to the selection callback and returns to the parent screen. applyLayout computes the list
 * geometry fields, and rebuildVisibleEntries uses them to derive visibleEntries and maxScroll, so
 * layout has to be applied before any rebuild. Each tick compares the normalised search text with
 * appliedFilter and rebuilds the list when they differ. Closing runs the close callback first and
 * then shows the parent screen again.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.AttributeNameHelper;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Searchable Forge attribute picker.
 */
public class AttributePickerScreen extends Screen {
    private final Screen parent;
    /**
     * Null is normalised to an empty string, so the equals checks used for highlighting and for
     * scrolling to the selection never receive null.
     */
    private final String currentAttributeId;
    private final Consumer<String> onSelected;
    private final Runnable onClosed;
    /**
     * Filled and sorted once in the constructor; visibleEntries is the filtered subset in the same
     * order, and row indices on screen refer to it.
     */
    private final List<Entry> allEntries = new ArrayList<>();
    private final List<Entry> visibleEntries = new ArrayList<>();
    private EditBox searchField;
    /**
     * The trimmed, lower-cased filter that was last applied; the tick compares the live text
     * against it to detect edits.
     */
    private String appliedFilter = "";
    /**
     * Pixel offset of the list, kept within 0..maxScroll by every writer.
     */
    private int scroll = 0;
    private int maxScroll = 0;
    private int rowHeight = 30;
    private int listTop = 0;
    private int listBottom = 0;
    private int listX = 0;
    private int listWidth = 0;
    private float screenTime = 0.0f;

    public AttributePickerScreen(Screen parent, String currentAttributeId,
                                 Consumer<String> onSelected, Runnable onClosed) {
        super(Component.m_237115_("classmod.admin.pick_attribute")
                .m_130938_(style -> style.m_131136_(false)));
        this.parent = parent;
        this.currentAttributeId = currentAttributeId == null ? "" : currentAttributeId;
        this.onSelected = onSelected;
        // A missing close callback becomes a no-op, so closing can always run it.
        this.onClosed = onClosed != null ? onClosed : () -> { };

        for (Attribute attribute : ForgeRegistries.ATTRIBUTES) {
            ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(attribute);
            // Attributes whose registry key resolves to null are left out of the list.
            if (id != null) {
                allEntries.add(new Entry(id, AttributeNameHelper.displayName(attribute, id),
                        AttributeNameHelper.sourceName(id)));
            }
        }
        // Case-insensitive ordering by source label, with the display name breaking ties, so each
        // source's attributes appear together in name order.
        allEntries.sort((a, b) -> {
            int bySource = a.source.compareToIgnoreCase(b.source);
            return bySource != 0 ? bySource : a.name.compareToIgnoreCase(b.name);
        });
    }

    @Override
    protected void m_7856_() {
        screenTime = 0.0f;
        applyLayout();
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        // A new EditBox is created on every init, for example after a resize, so the old text is
        // carried over here.
        String previous = searchField == null ? "" : searchField.m_94155_();
        searchField = new EditBox(this.f_96547_, listX, searchFieldY(), listWidth, controlH,
                Component.m_237115_("classmod.admin.pick_attribute.search"));
        searchField.m_94199_(64);
        searchField.m_94144_(previous);
        searchField.m_257771_(Component.m_237115_("classmod.admin.pick_attribute.search"));
        GuiTheme.styleEditBox(searchField);
        m_142416_(searchField);
        m_264313_(searchField);

        // The Done button is a sixth of the screen width, bounded to 90..140; at width 480 that
        // gives 80, which is raised to 90.
        int doneW = GuiLayout.clamp(90, 140, this.f_96543_ / 6);
        m_142416_(new AnimatedButton((this.f_96543_ - doneW) / 2,
                GuiLayout.footerY(this.f_96544_, pad, controlH), doneW, controlH,
                Component.m_237115_("gui.done")
                        .m_130938_(style -> style.m_131136_(false)),
                btn -> m_7379_(), GuiTheme.currentAccent()));
        // The rebuild must come first, because scrollToSelected searches visibleEntries and clamps
        // to the maxScroll it computes.
        rebuildVisibleEntries();
        scrollToSelected();
    }

    private int searchFieldY() {
        return GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 12;
    }

    private void applyLayout() {
        int pad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        listX = pad;
        listWidth = Math.max(80, this.f_96543_ - pad * 2);
        // Row height is the control height plus 8, bounded to 26..34; a control height of 20 gives
        // rows of 28.
        rowHeight = GuiLayout.clamp(26, 34, controlH + 8);
        listTop = searchFieldY() + controlH + gap;
        // Keeps listBottom at least one row below listTop, so the viewport height is never zero or
        // negative.
        listBottom = Math.max(listTop + rowHeight,
                GuiLayout.footerY(this.f_96544_, pad, controlH) - gap - 4);
    }

    private void rebuildVisibleEntries() {
        appliedFilter = searchField == null ? "" : searchField.m_94155_().trim().toLowerCase(Locale.ROOT);
        visibleEntries.clear();
        for (Entry entry : allEntries) {
            if (entry.matches(appliedFilter)) {
                visibleEntries.add(entry);
            }
        }
        // Scroll range is the total content height minus the viewport: 10 rows of 30 in a 200 px
        // viewport gives maxScroll 100; content shorter than the viewport gives 0.
        int viewport = Math.max(rowHeight, listBottom - listTop);
        maxScroll = Math.max(0, visibleEntries.size() * rowHeight - viewport);
        // Re-clamps the old offset so it stays valid when the filtered list shrinks.
        scroll = GuiLayout.clamp(0, maxScroll, scroll);
    }

    /**
     * Centres the current attribute: row 8 at height 30 in a 200 px viewport gives 240 - 100 =
     * 140, then clamped to maxScroll; when the filter hides it, scroll is left unchanged.
     */
    private void scrollToSelected() {
        for (int i = 0; i < visibleEntries.size(); i++) {
            if (visibleEntries.get(i).id.toString().equals(currentAttributeId)) {
                scroll = GuiLayout.clamp(0, maxScroll, i * rowHeight - (listBottom - listTop) / 2);
                return;
            }
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Time advances 0.05 per tick; render adds partialTick * 0.05 to interpolate between
        // ticks.
        screenTime += 0.05f;
        if (searchField != null && !searchField.m_94155_().trim().toLowerCase(Locale.ROOT).equals(appliedFilter)) {
            // A changed filter starts the results from the top before the list is rebuilt and
            // re-clamped.
            scroll = 0;
            rebuildVisibleEntries();
        }
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AnimatedButton b) {
                b.tick(0.05f);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Geometry is refreshed every frame, but maxScroll changes only on a rebuild.
        applyLayout();
        // The fade reaches full strength once screenTime is 0.5, that is after 10 ticks.
        float fadeIn = Math.min(1.0f, screenTime * 2.0f);
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn,
                screenTime + partialTick * 0.05f, accent, mouseX, mouseY);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2,
                GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xEDFAFF);
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237115_("classmod.admin.pick_attribute.help"),
                this.f_96543_ / 2, GuiLayout.subtitleY(this.f_96541_, this.f_96544_), 0xB2C5EF);

        GuiTheme.drawPanel(guiGraphics, listX - 4, listTop - 4, listWidth + 8,
                listBottom - listTop + 8, accent);
        GuiTheme.drawInput(guiGraphics, searchField, accent);

        // A 7 px strip on the right is reserved for the scrollbar only when the list can scroll.
        int scrollbarSpace = maxScroll > 0 ? 7 : 0;
        int rowWidth = listWidth - scrollbarSpace;
        // Clips row drawing to the list area; it must be paired with the disable call after the
        // loop.
        guiGraphics.m_280588_(listX, listTop, listX + listWidth, listBottom);
        for (int i = 0; i < visibleEntries.size(); i++) {
            int y = listTop + i * rowHeight - scroll;
            // Rows lying wholly above the viewport are skipped; once a row starts below the
            // bottom, every later row does too, so the loop stops.
            if (y + rowHeight < listTop) {
                continue;
            }
            if (y > listBottom) {
                break;
            }
            Entry entry = visibleEntries.get(i);
            boolean selected = entry.id.toString().equals(currentAttributeId);
            boolean hover = mouseX >= listX && mouseX < listX + rowWidth
                    && mouseY >= y && mouseY < y + rowHeight;
            GuiTheme.drawMiniPanel(guiGraphics, listX, y, rowWidth, rowHeight - 3, accent);
            if (selected || hover) {
                guiGraphics.m_280509_(listX + 2, y + 2, listX + rowWidth - 2, y + rowHeight - 5,
                        GuiTheme.selectionFill(accent, selected, hover));
            }
            guiGraphics.m_280509_(listX + 3, y + 4, listX + 5, y + rowHeight - 7,
                    GuiTheme.withAlpha(selected ? 235 : 120, GuiTheme.borderFrom(accent)));
            String source = entry.source;
            int sourceWidth = this.f_96547_.m_92895_(source);
            // The name is truncated to the width left of the right-aligned source label, but never
            // to less than 20 px.
            int nameWidth = Math.max(20, rowWidth - sourceWidth - 26);
            guiGraphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(entry.name, nameWidth),
                    listX + 10, y + 4, 0xEDFAFF, false);
            guiGraphics.m_280056_(this.f_96547_, source, listX + rowWidth - sourceWidth - 8,
                    y + 4, 0x757E91, false);
            // The second line of each row shows the full id, truncated to the row width.
            guiGraphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(entry.idText, rowWidth - 18),
                    listX + 10, y + 15, 0x505A68, false);
        }
        guiGraphics.m_280618_();
        GuiTheme.drawScrollbar(guiGraphics, listX + listWidth - 5, listTop,
                listBottom - listTop, scroll, maxScroll, accent);

        if (visibleEntries.isEmpty()) {
            guiGraphics.m_280653_(this.f_96547_,
                    Component.m_237115_("classmod.admin.pick_attribute.empty"),
                    this.f_96543_ / 2, (listTop + listBottom) / 2, 0x505A68);
        } else {
            // Shows the count of matching entries against the total, for example "12 / 80".
            guiGraphics.m_280056_(this.f_96547_, visibleEntries.size() + " / " + allEntries.size(),
                    listX, listTop - 14, 0x757E91, false);
        }
        // Widgets are drawn after the list, so the search box and button appear on top of it.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (mouseY >= listTop && mouseY < listBottom && mouseX >= listX && mouseX < listX + listWidth) {
            // Converts the click into a content row: a click 45 px below listTop with scroll 30
            // and rows of 30 gives (45 + 30) / 30 = 2; the scrollbar strip also counts, since the
            // bounds test uses listWidth.
            int index = ((int) mouseY - listTop + scroll) / rowHeight;
            if (index >= 0 && index < visibleEntries.size()) {
                Entry entry = visibleEntries.get(index);
                if (onSelected != null) {
                    onSelected.accept(entry.id.toString());
                }
                // Selecting also closes the screen, so onSelected runs before onClosed.
                m_7379_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxScroll > 0) {
            // Each wheel unit moves by one row height, and positive delta moves toward the top;
            // delta 1 with rows of 30 lowers scroll by 30.
            scroll = GuiLayout.clamp(0, maxScroll, scroll - (int) (delta * rowHeight));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public void m_7379_() {
        // The close callback runs before the parent is shown, both on Done and after a pick.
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
     * An immutable row model that precomputes its id text and a lower-case search string.
     */
    private static final class Entry {
        private final ResourceLocation id;
        private final String idText;
        private final String name;
        private final String source;
        private final String searchable;

        private Entry(ResourceLocation id, String name, String source) {
            this.id = id;
            this.idText = id.toString();
            this.name = name;
            this.source = source;
            // Name, source and id are joined with spaces, so a filter can match inside any one
            // part or across a boundary, such as the end of the name and the start of the source.
            this.searchable = (name + " " + source + " " + idText).toLowerCase(Locale.ROOT);
        }

        private boolean matches(String filter) {
            // An empty filter matches every entry; otherwise the match is a plain substring test
            // against the lower-case text.
            return filter.isEmpty() || searchable.contains(filter);
        }
    }
}
