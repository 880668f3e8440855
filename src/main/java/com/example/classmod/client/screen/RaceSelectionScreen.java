/*
 * Runs the race picker in a chain of setup screens: race entries are parsed into a list, and a
 * scrolling column of buttons shows a window of that list. Any change in selection or scroll
 * clears the widgets and builds them again from the shared fields selectedIndex, scrollOffset and
 * the layout numbers. Each frame the layout is worked out again before drawing the panels, the
 * details and the scrollbar. Confirming sends the race id to the server, then opens either the
 * side screen or the class screen. When a selection is required, closing is blocked both by the
 * close handler and by the key handler.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.SetPlayerRacePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

public class RaceSelectionScreen extends Screen {

    /**
     * One parsed race entry; the constructor fills blank parts, so a display name and a
     * description are always set.
     */
    private static final class RaceDef {
        private final String id;
        private final String displayName;
        private final String description;

        private RaceDef(String id, String displayName, String description) {
            this.id = id;
            // A blank display name falls back to the id, so "elf||" shows as "elf".
            this.displayName = displayName == null || displayName.isBlank() ? id : displayName.trim();
            // A blank description is replaced by the localized no-description text at construction
            // time.
            this.description = description == null || description.isBlank() ? Component.m_237115_("classmod.race.no_description").getString() : description.trim();
        }

        /**
         * Parses "id|display|description"; for example "#Elf | High Elf | Old" gives id "elf",
         * display "High Elf" and description "Old". Returns null for blank input or a blank id,
         * and the constructor skips such entries.
         */
        private static RaceDef parse(String entry) {
            if (entry == null || entry.isBlank()) {
                return null;
            }
            // The -1 limit keeps trailing empty fields, so "elf||" still yields three parts rather
            // than one.
            String[] parts = entry.split("\\|", -1);
            String id = parts.length > 0 ? parts[0].trim().toLowerCase(Locale.ROOT) : "";
            // Only one leading '#' is stripped, after trimming and lower-casing.
            if (id.startsWith("#")) {
                id = id.substring(1);
            }
            if (id.isBlank()) {
                return null;
            }
            String display = parts.length > 1 ? parts[1].trim() : id;
            String desc = parts.length > 2 ? parts[2].trim() : "";
            return new RaceDef(id, display, desc);
        }
    }

    private final String currentClassId;
    private final String currentSideId;
    private final boolean sideSelectionEnabled;
    private final boolean sideRequiredBeforeClassSelection;
    private final List<String> availableSides;
    private final boolean requireSelection;
    /**
     * Parsed races in the order given; this index is what selectedIndex and scrollOffset refer to.
     */
    private final List<RaceDef> races = new ArrayList<>();

    private final List<AnimatedButton> raceButtons = new ArrayList<>();
    private AnimatedButton confirmButton;
    private AnimatedButton cancelButton;

    /**
     * -1 means nothing is selected; confirm stays inactive and the details panel shows the
     * no-selection text.
     */
    private int selectedIndex = -1;
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private int visibleRows = 1;
    private float screenTime = 0.0F;

    /**
     * Defaults for the layout fields; applyAdaptiveLayout overwrites them before any widget is
     * built or drawn.
     */
    private int outerPad = 10;
    private int rowHeight = 24;
    private int listTop = 62;
    private int listBottom = 200;
    private int leftWidth = 160;
    private int rightX = 0;
    private int rightWidth = 0;
    private boolean showSubtitle = true;

    public RaceSelectionScreen(String currentClassId, String currentRaceId, String currentSideId, List<String> raceEntries,
                               boolean sideSelectionEnabled, boolean sideRequiredBeforeClassSelection,
                               List<String> availableSides, boolean requireSelection) {
        super(Component.m_237115_("classmod.race.title").m_130938_(style -> style.m_131136_(false)));
        this.currentClassId = currentClassId == null ? "" : currentClassId;
        this.currentSideId = currentSideId == null ? "" : currentSideId;
        this.sideSelectionEnabled = sideSelectionEnabled;
        this.sideRequiredBeforeClassSelection = sideRequiredBeforeClassSelection;
        // Copied into an immutable list so it can be passed on unchanged to the side selection
        // screen.
        this.availableSides = availableSides == null ? List.of() : List.copyOf(availableSides);
        this.requireSelection = requireSelection;

        if (raceEntries != null) {
            for (String entry : raceEntries) {
                RaceDef def = RaceDef.parse(entry);
                if (def != null) {
                    races.add(def);
                }
            }
        }

        // The built-in three races are used only when no entry parsed, so the list is never empty
        // after construction.
        if (races.isEmpty()) {
            races.add(new RaceDef("human", "Human", "Versatile and ambitious people adapted to many lands"));
            races.add(new RaceDef("elf", "Elf", "Ancient race attuned to magic, forests and forgotten lore"));
            races.add(new RaceDef("dwarf", "Dwarf", "Stubborn mountain folk known for craft, stone and steel"));
        }

        // The current race id is matched after trimming and lower-casing, the same way parsed ids
        // are normalized; with no match the selection stays at -1.
        if (currentRaceId != null && !currentRaceId.isBlank()) {
            String normalized = currentRaceId.trim().toLowerCase(Locale.ROOT);
            for (int i = 0; i < races.size(); i++) {
                if (races.get(i).id.equals(normalized)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    protected void m_7856_() {
        // Resets the animation clock; widgets are then built from the current size and scroll
        // state.
        this.screenTime = 0.0F;
        rebuildRaceWidgets();
    }

    /**
     * Derives the whole layout from the screen size. For example, a width of 480 gives leftWidth
     * 160 (a third, bounded 96..200). visibleRows is how many rowHeight rows fit between listTop
     * and listBottom, and is at least 1.
     */
    private void applyAdaptiveLayout() {
        outerPad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int contentGap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int sideControlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);

        // Below a height of 260 the subtitle is hidden, and the list starts under the title
        // instead.
        showSubtitle = this.f_96544_ >= 260;
        rowHeight = GuiLayout.clamp(20, 30, sideControlH + 4);
        leftWidth = GuiLayout.clamp(96, 200, this.f_96543_ / 3);
        rightX = outerPad + leftWidth + contentGap;
        rightWidth = Math.max(60, this.f_96543_ - rightX - outerPad);

        int headerBottom = showSubtitle
            ? GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 14
            : GuiLayout.titleY(this.f_96541_, this.f_96544_) + 16;
        listTop = headerBottom + contentGap + 6;

        int footerY = GuiLayout.footerY(this.f_96544_, outerPad, sideControlH);
        listBottom = footerY - contentGap - 8;
        visibleRows = Math.max(1, (listBottom - listTop) / rowHeight);
    }

    /**
     * Clears every widget and rebuilds only the visible rows plus the footer buttons. Buttons
     * therefore carry no state of their own; selection and scroll live in fields.
     */
    private void rebuildRaceWidgets() {
        this.m_169413_();
        raceButtons.clear();
        applyAdaptiveLayout();

        int buttonH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        int contentGap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);

        // With 5 races and 3 visible rows, maxScroll is 2, so offsets 0..2 show indices 0-2, 1-3
        // or 2-4.
        maxScroll = Math.max(0, races.size() - visibleRows);
        scrollOffset = GuiLayout.clamp(0, maxScroll, scrollOffset);

        // When scrolling is possible, rows are narrowed by 7 so they don't cover the scrollbar
        // drawn at the right edge of the column.
        int buttonWidth = leftWidth - (maxScroll > 0 ? 7 : 0);
        for (int row = 0; row < visibleRows && (row + scrollOffset) < races.size(); row++) {
            // raceIndex is a fresh local for each row, so each click lambda captures its own list
            // index.
            int raceIndex = row + scrollOffset;
            RaceDef race = races.get(raceIndex);
            // The "> " prefix and the accent colour mark the selected row; this is why a selection
            // change rebuilds the widgets.
            String selectedPrefix = raceIndex == selectedIndex ? "> " : "";
            AnimatedButton button = this.m_142416_(new AnimatedButton(
                    outerPad,
                    listTop + row * rowHeight,
                    buttonWidth,
                    rowHeight - 4,
                    Component.m_237113_(selectedPrefix + clipName(race.displayName)).m_130938_(style -> style.m_131136_(false)),
                    btn -> selectRace(raceIndex),
                    raceIndex == selectedIndex ? GuiTheme.currentAccent() : 0xB86F3A
            ));
            button.setOuterGlowEnabled(false);
            raceButtons.add(button);
        }

        int confirmY = GuiLayout.footerY(this.f_96544_, outerPad, buttonH);
        int maxButtonW = 140;
        int buttonW = GuiLayout.clamp(76, maxButtonW, (this.f_96543_ - outerPad * 2 - contentGap) / 2);
        // With requireSelection only the confirm button exists, so the centred span is one button
        // wide.
        int totalButtonsW = requireSelection ? buttonW : (buttonW * 2 + contentGap);
        int buttonsX = (this.f_96543_ - totalButtonsW) / 2;

        confirmButton = this.m_142416_(new AnimatedButton(
                buttonsX,
                confirmY,
                buttonW,
                buttonH,
                Component.m_237115_("classmod.race.confirm").m_130938_(style -> style.m_131136_(false)),
            btn -> confirmSelection(),
            GuiTheme.currentAccent()
        ));
        confirmButton.setOuterGlowEnabled(false);
        // Confirm can only be clicked once some race is selected.
        confirmButton.f_93623_ = selectedIndex >= 0;

        if (!requireSelection) {
            cancelButton = this.m_142416_(new AnimatedButton(
                    buttonsX + buttonW + contentGap,
                    confirmY,
                    buttonW,
                    buttonH,
                    Component.m_237115_("classmod.gui.cancel").m_130938_(style -> style.m_131136_(false)),
                    btn -> this.m_7379_(),
                0xB86F3A
            ));
            cancelButton.setOuterGlowEnabled(false);
        } else {
            cancelButton = null;
        }
    }

    /**
     * Out-of-range indices are ignored. The sound plays only on a real change, but the rebuild
     * always runs so the scroll follows the selection.
     */
    private void selectRace(int index) {
        if (index < 0 || index >= races.size()) {
            return;
        }
        boolean changed = selectedIndex != index;
        selectedIndex = index;
        ensureSelectedVisible();
        rebuildRaceWidgets();
        if (changed && this.f_96541_ != null) {
            this.f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The clock and each button's animation advance by 0.05 per tick, so 20 ticks add 1.0.
        screenTime += 0.05F;
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof AnimatedButton button) {
                button.tick(0.05F);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Layout is recomputed every frame so that panels match the current size even before
        // widgets are rebuilt.
        applyAdaptiveLayout();
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, 1.0F,
                screenTime, accent, mouseX, mouseY);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96541_, this.f_96544_), 0xF0E0CC);
        if (showSubtitle) {
            guiGraphics.m_280653_(this.f_96547_,
                    Component.m_237115_("classmod.race.subtitle"),
                    this.f_96543_ / 2,
                GuiLayout.subtitleY(this.f_96541_, this.f_96544_),
                0xCBA579);
        }

        // Panels extend 6 pixels above and below the list area, and 4 pixels to each side.
        int panelTop = listTop - 6;
        int panelH = listBottom - panelTop + 6;
        GuiTheme.drawPanel(guiGraphics, outerPad - 4, panelTop, leftWidth + 8, panelH, accent);
        GuiTheme.drawPanel(guiGraphics, rightX - 4, panelTop, rightWidth + 8, panelH, accent);

        GuiTheme.drawScrollbar(guiGraphics,
            outerPad + leftWidth - 5,
            listTop,
            listBottom - listTop,
                scrollOffset, maxScroll, accent);

        if (selectedIndex >= 0 && selectedIndex < races.size()) {
            drawRaceDetails(guiGraphics, races.get(selectedIndex), accent);
        } else {
            guiGraphics.m_280614_(this.f_96547_,
                    Component.m_237115_("classmod.race.no_selection"),
                    rightX + 8,
                    listTop + 4,
                    0xCBA579,
                    false);
        }

        if (maxScroll > 0) {
            // Shows the first visible row as one-based against the total, for example "2 / 5" at
            // scrollOffset 1.
            String scrollInfo = (scrollOffset + 1) + " / " + races.size();
            guiGraphics.m_280056_(this.f_96547_, scrollInfo, outerPad + 2, panelTop - 10, 0x757E91, false);
        }

        // Widgets are drawn after the panels so they sit on top of them; the performance overlay
        // is drawn last of all.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    /**
     * Draws the name, a divider line, the wrapped description and a footer line in the right
     * panel.
     */
    private void drawRaceDetails(GuiGraphics guiGraphics, RaceDef selected, int accent) {
        int textX = rightX + 8;
        int textW = rightWidth - 16;

        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(selected.displayName), textX, listTop + 4, 0xF0E0CC, false);
        guiGraphics.m_280509_(textX, listTop + 15, textX + textW, listTop + 16, GuiTheme.withAlpha(110, GuiTheme.borderFrom(accent)));

        int y = listTop + 22;
        // Wraps the description to the panel width, with at least 20 pixels so a very narrow panel
        // still wraps.
        var lines = this.f_96547_.m_92923_(Component.m_237113_(selected.description), Math.max(20, textW));
        for (var line : lines) {
            // Lines stop before they would reach the footer line drawn at listBottom - 10, so a
            // long description is cut off rather than overlapping it.
            if (y + 9 > listBottom - 12) {
                break;
            }
            guiGraphics.m_280649_(this.f_96547_, line, textX, y, 0xCBA579, false);
            y += this.f_96547_.f_92712_ + 2;
        }

        guiGraphics.m_280614_(this.f_96547_,
            Component.m_237110_("classmod.race.selected", selected.displayName),
            textX,
            listBottom - 10,
            0x9E8060,
            false);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only wheel movement over the left column scrolls, and only when there is more than one
        // page. The event is consumed there even at an end stop.
        if (mouseX >= outerPad - 4 && mouseX <= outerPad + leftWidth + 4 && maxScroll > 0) {
            // Only the sign of delta counts, so each wheel step moves one row; a positive delta
            // scrolls toward the top.
            int next = GuiLayout.clamp(0, maxScroll, scrollOffset - (int) Math.signum(delta));
            if (next != scrollOffset) {
                scrollOffset = next;
                rebuildRaceWidgets();
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // With requireSelection this key is consumed here, so it never reaches the default
        // handling.
        if (keyCode == 256) {
            if (requireSelection) {
                return true;
            }
        }

        if ((keyCode == GLFW.GLFW_KEY_W || keyCode == GLFW.GLFW_KEY_UP) && !races.isEmpty()) {
            // Wraps around: with nothing selected (-1) or at index 0, up goes to the last race.
            int previous = selectedIndex <= 0 ? races.size() - 1 : selectedIndex - 1;
            selectRace(previous);
            return true;
        }
        if ((keyCode == GLFW.GLFW_KEY_S || keyCode == GLFW.GLFW_KEY_DOWN) && !races.isEmpty()) {
            // From -1, down goes to 0; from the last index it wraps to 0.
            int next = selectedIndex >= races.size() - 1 ? 0 : selectedIndex + 1;
            selectRace(next);
            return true;
        }
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && selectedIndex >= 0) {
            confirmSelection();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Moves the window only as far as needed. For example, selectedIndex 4, scrollOffset 0 and
     * visibleRows 3 give scrollOffset 2. The result is then held within 0..size-visibleRows.
     */
    private void ensureSelectedVisible() {
        if (selectedIndex < scrollOffset) {
            scrollOffset = selectedIndex;
        } else if (selectedIndex >= scrollOffset + visibleRows) {
            scrollOffset = selectedIndex - visibleRows + 1;
        }
        scrollOffset = GuiLayout.clamp(0, Math.max(0, races.size() - visibleRows), scrollOffset);
    }

    private void confirmSelection() {
        if (selectedIndex < 0 || selectedIndex >= races.size()) {
            return;
        }
        RaceDef selected = races.get(selectedIndex);
        // The packet is sent before the screen is switched, and the next screen opens without
        // waiting for any reply.
        ModNetwork.sendToServer(new SetPlayerRacePacket(selected.id));

        if (this.f_96541_ != null) {
            // The side screen comes next only when sides are enabled and none is chosen yet;
            // otherwise the flow returns to the class screen.
            boolean needSideMenu = sideSelectionEnabled && (currentSideId == null || currentSideId.isBlank());
            if (needSideMenu) {
                this.f_96541_.m_91152_(new SideSelectionScreen(currentClassId, currentSideId, availableSides, sideRequiredBeforeClassSelection));
            } else {
                this.f_96541_.m_91152_(new ClassSelectionScreen(currentClassId));
            }
        }
    }

    @Override
    public void m_7379_() {
        // With requireSelection this does nothing, so the screen cannot be left without
        // confirming.
        if (!requireSelection && this.f_96541_ != null) {
            this.f_96541_.m_91152_(new ClassSelectionScreen(currentClassId));
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private static String clipName(String value) {
        if (value == null || value.isBlank()) {
            return "?";
        }
        // Names longer than 24 characters keep 21 characters plus "...", so a clipped label is
        // exactly 24 characters long.
        return value.length() > 24 ? value.substring(0, 21) + "..." : value;
    }
}
