/*
 * Shows server-supplied player action records in two panes: a sidebar that counts records per
 * player, and a list of the records that pass the action filter, the search text and the selected
 * player. Ticks send a request packet every 1.5 seconds. They rebuild from ClientActionLogData
 * when its line count or the trimmed, lower-cased search text changes. Only rebuildData writes
 * filteredLines, playerEntries and both scroll limits; rendering, scrolling and clicking read them
 * along with the geometry that applyLayout recomputes. While followNewest is set, the list scroll
 * stays at its maximum so the bottom rows stay visible.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientActionLogData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.data.PlayerActionLogEntry;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.RequestPlayerActionLogPacket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Server-backed player action history with player and action filters. */
public class PlayerActionLogScreen extends Screen {
    /**
     * Key of the sidebar's all-players row; rebuildData falls back to it when the selected key has
     * no entry under the current filters.
     */
    private static final String ALL_PLAYERS_KEY = "__all_players__";
    /**
     * The filter button steps through these in order; index 0, the empty string, means no action
     * filter, and every other value is matched with equals against each entry's action().
     */
    private static final String[] ACTION_FILTERS = {
            "", "BREAK_BLOCK", "PLACE_BLOCK", "USE_ITEM", "INTERACT_BLOCK",
            "INTERACT_ENTITY", "TAKE_ITEM", "MOVE"
    };
    /**
     * TIME_FORMAT is used for rows narrower than 320 pixels and DATE_TIME_FORMAT otherwise; no
     * time zone is set, so both format in the JVM default zone.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd.MM HH:mm:ss", Locale.ROOT);

    /**
     * Entries that pass the action filter, the search and the player selection, kept in the order
     * ClientActionLogData returns them.
     */
    private final List<PlayerActionLogEntry> filteredLines = new ArrayList<>();
    /**
     * The first row is always the all-players row with the total count, followed by one row per
     * normalized name sorted by descending count.
     */
    private final List<PlayerEntry> playerEntries = new ArrayList<>();

    private EditBox searchField;
    private AnimatedButton actionFilterButton;
    private AnimatedButton followButton;
    /**
     * Trimmed, lower-cased query last used for filtering; the tick compares the live box text
     * against it to spot edits.
     */
    private String appliedSearch = "";
    private int actionFilterIndex = 0;
    /**
     * Holds either a normalized name (trimmed, lower-case) or ALL_PLAYERS_KEY.
     */
    private String selectedPlayerKey = ALL_PLAYERS_KEY;
    private boolean followNewest = true;
    /**
     * Pixel offsets, kept within 0..maxScroll and 0..maxPlayerScroll by every write except the
     * follow toggle, which sets scroll to maxScroll directly.
     */
    private int scroll = 0;
    private int maxScroll = 0;
    private int playerScroll = 0;
    private int maxPlayerScroll = 0;
    private float screenTime = 0f;
    /**
     * Set by requestRefresh; the tick sends another request once 1500 ms have passed since this
     * value.
     */
    private long lastRefreshMs = 0L;
    /**
     * Starts at -1 so it cannot equal a real size before the first rebuildData runs.
     */
    private int lastLineCount = -1;

    /**
     * Geometry recomputed by applyLayout on every rebuild and every render frame, so these
     * starting values matter only until the first of those.
     */
    private int pad = 10;
    private int contentTop = 0;
    private int contentBottom = 0;
    private int sidebarX = 0;
    private int sidebarWidth = 0;
    private int listX = 0;
    private int listWidth = 0;
    private int rowHeight = 34;
    private int playerRowHeight = 18;

    public PlayerActionLogScreen() {
        super(Component.m_237115_("classmod.moderator.action_log").m_130938_(style -> style.m_131136_(false)));
    }

    /**
     * Recreates the widgets: a search box, the action-filter and follow buttons on one toolbar
     * row, and a centered button that calls m_7379_. Because the old box's text is copied into the
     * new box, recreating the widgets keeps the current query.
     */
    @Override
    protected void m_7856_() {
        screenTime = 0f;
        applyLayout();
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        int gap = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        int accent = GuiTheme.currentAccent();
        String previousSearch = searchField == null ? "" : searchField.m_94155_();

        int toolbarY = toolbarY();
        int filterW = GuiLayout.clamp(96, 150, f_96543_ / 6);
        int followW = GuiLayout.clamp(76, 120, f_96543_ / 8);
        // The search box takes whatever width is left; e.g. f_96543_ 960, pad 10, gap 6, filterW
        // 150, followW 120 gives 960 - 20 - 150 - 120 - 12 = 658, and the result is never below
        // 70.
        int searchW = Math.max(70, f_96543_ - pad * 2 - filterW - followW - gap * 2);
        searchField = new EditBox(f_96547_, pad, toolbarY, searchW, controlH, Component.m_237115_("classmod.log.search"));
        searchField.m_94199_(64);
        searchField.m_94144_(previousSearch);
        searchField.m_257771_(Component.m_237115_("classmod.log.search"));
        GuiTheme.styleEditBox(searchField);
        m_142416_(searchField);

        actionFilterButton = m_142416_(new AnimatedButton(pad + searchW + gap, toolbarY, filterW, controlH,
                actionFilterLabel(), b -> {
            // After the last action the index wraps back to 0 (no filter); scroll goes to the top,
            // but rebuildData replaces it with maxScroll while follow is on.
            actionFilterIndex = (actionFilterIndex + 1) % ACTION_FILTERS.length;
            actionFilterButton.m_93666_(actionFilterLabel());
            scroll = 0;
            rebuildData();
        }, accent));

        followButton = m_142416_(new AnimatedButton(pad + searchW + gap + filterW + gap, toolbarY, followW, controlH,
                followLabel(), b -> {
            followNewest = !followNewest;
            followButton.m_93666_(followLabel());
            // Turning follow on jumps to the bottom at once; turning it off leaves the position
            // where it is.
            if (followNewest) scroll = maxScroll;
        }, accent));

        int doneW = GuiLayout.clamp(90, 140, f_96543_ / 6);
        m_142416_(new AnimatedButton((f_96543_ - doneW) / 2, GuiLayout.footerY(f_96544_, pad, controlH),
                doneW, controlH, Component.m_237115_("gui.done").m_130938_(style -> style.m_131136_(false)),
                b -> m_7379_(), accent));

        // The reply is not awaited; rebuildData here uses the lines already cached, and the tick
        // rebuilds once a reply changes the line count.
        requestRefresh();
        rebuildData();
    }

    /**
     * The toolbar row sits 6 pixels below GuiLayout's subtitle position; contentTop is derived
     * from this row as well.
     */
    private int toolbarY() {
        return GuiLayout.subtitleY(f_96541_, f_96544_) + 6;
    }

    /**
     * Places the panels: contentTop under the toolbar, and contentBottom above the footer but at
     * least one rowHeight below contentTop. The sidebar gets a clamped quarter of the inner width,
     * and the list fills the rest with a minimum width of 90.
     */
    private void applyLayout() {
        pad = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int gap = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        rowHeight = GuiLayout.clamp(30, 40, controlH + 12);
        playerRowHeight = GuiLayout.clamp(16, 22, controlH);
        contentTop = toolbarY() + controlH + gap + 4;
        contentBottom = Math.max(contentTop + rowHeight,
                GuiLayout.footerY(f_96544_, pad, controlH) - gap - 4);

        int available = f_96543_ - pad * 2;
        sidebarX = pad;
        sidebarWidth = GuiLayout.clamp(80, 190, available / 4);
        listX = sidebarX + sidebarWidth + gap;
        listWidth = Math.max(90, f_96543_ - listX - pad);
    }

    private Component actionFilterLabel() {
        String action = ACTION_FILTERS[actionFilterIndex];
        Component value = action.isEmpty()
                ? Component.m_237115_("classmod.log.filter.all")
                : Component.m_237113_(actionLabel(action));
        return Component.m_237110_("classmod.log.filter", value).m_130938_(style -> style.m_131136_(false));
    }

    private Component followLabel() {
        return Component.m_237115_(followNewest
                ? "classmod.log.follow.on" : "classmod.log.follow.off").m_130938_(style -> style.m_131136_(false));
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Advances 0.05 per tick; render passes min(1, screenTime * 2) to the background, which
        // reaches 1 after 10 ticks.
        screenTime += 0.05f;
        long now = System.currentTimeMillis();
        if (now - lastRefreshMs >= 1500L) requestRefresh();

        String search = searchField == null ? "" : searchField.m_94155_().trim().toLowerCase(Locale.ROOT);
        int lineCount = ClientActionLogData.getLines().size();
        // A change in the query text resets scroll to the top; a change in the line count alone
        // keeps the current position.
        if (!search.equals(appliedSearch) || lineCount != lastLineCount) {
            if (!search.equals(appliedSearch)) scroll = 0;
            rebuildData();
        }
        // Buttons are advanced by the same 0.05 step as screenTime.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AnimatedButton b) b.tick(0.05f);
        }
    }

    /**
     * Reapplies the layout, then filters the cached lines in a single pass that also counts
     * matches per normalized name. It then rebuilds the sidebar rows and recomputes the scroll
     * limits.
     */
    private void rebuildData() {
        applyLayout();
        List<PlayerActionLogEntry> allLines = ClientActionLogData.getLines();
        lastLineCount = allLines.size();
        appliedSearch = searchField == null ? "" : searchField.m_94155_().trim().toLowerCase(Locale.ROOT);

        Map<String, Integer> counts = new LinkedHashMap<>();
        filteredLines.clear();
        String actionFilter = ACTION_FILTERS[actionFilterIndex];
        for (PlayerActionLogEntry line : allLines) {
            // Filtering happens before counting, so sidebar counts reflect the action filter and
            // the search but not which player is selected.
            if (!actionFilter.isEmpty() && !actionFilter.equals(line.action())) continue;
            if (!matchesSearch(line)) continue;

            // Names are trimmed and lower-cased, so " Name" and "name" share one key and one
            // sidebar row.
            String key = normalizeName(line.playerName());
            counts.put(key, counts.getOrDefault(key, 0) + 1);
            // A null selection is treated the same as the all-players row.
            if (selectedPlayerKey == null || ALL_PLAYERS_KEY.equals(selectedPlayerKey)
                    || selectedPlayerKey.equals(key)) {
                filteredLines.add(line);
            }
        }

        int total = 0;
        for (Integer value : counts.values()) total += value;
        playerEntries.clear();
        playerEntries.add(new PlayerEntry(ALL_PLAYERS_KEY,
                Component.m_237115_("classmod.moderator.action_log.all_players").getString(), total));
        // Sorting a stream is stable here, so players with equal counts keep the first-seen order
        // of the LinkedHashMap; each row's label is the normalized key itself.
        counts.entrySet().stream()
                .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
                .forEach(e -> playerEntries.add(new PlayerEntry(e.getKey(), e.getKey(), e.getValue())));
        // When the selection no longer matches any row, it resets to all players and rebuilds once
        // more; that second pass always finds the all-players row, so the recursion stops there.
        if (playerEntries.stream().noneMatch(p -> p.key().equals(selectedPlayerKey))) {
            selectedPlayerKey = ALL_PLAYERS_KEY;
            rebuildData();
            return;
        }

        // For example, 10 rows of 34 pixels against a 300-pixel viewport give maxScroll = 340 -
        // 300 = 40.
        int viewport = Math.max(rowHeight, contentBottom - contentTop);
        maxScroll = Math.max(0, filteredLines.size() * rowHeight - viewport);
        maxPlayerScroll = Math.max(0, playerEntries.size() * playerRowHeight - viewport);
        scroll = followNewest ? maxScroll : GuiLayout.clamp(0, maxScroll, scroll);
        playerScroll = GuiLayout.clamp(0, maxPlayerScroll, playerScroll);
    }

    /**
     * The haystack joins the name, the translated label, the raw action code and the details with
     * spaces, so a query matches either "break_block" or its translated label, and can even match
     * across a separator.
     */
    private boolean matchesSearch(PlayerActionLogEntry line) {
        if (appliedSearch.isEmpty()) return true;
        String haystack = (line.playerName() + " " + actionLabel(line.action()) + " "
                + line.action() + " " + (line.details() == null ? "" : line.details()))
                .toLowerCase(Locale.ROOT);
        return haystack.contains(appliedSearch);
    }

    /**
     * Recomputes the layout every frame, then draws in this order: background, title, panels,
     * search box backdrop, both lists, the super call, and finally the performance overlay.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        applyLayout();
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(g, f_96543_, f_96544_,
                Math.min(1f, screenTime * 2f), screenTime, accent, mouseX, mouseY);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, GuiLayout.titleY(f_96541_, f_96544_), 0xF0E0CC);

        int panelHeight = contentBottom - contentTop;
        GuiTheme.drawPanel(g, sidebarX - 4, contentTop - 4, sidebarWidth + 8, panelHeight + 8, accent);
        GuiTheme.drawPanel(g, listX - 4, contentTop - 4, listWidth + 8, panelHeight + 8, accent);
        GuiTheme.drawInput(g, searchField, accent);

        renderPlayerList(g, mouseX, mouseY, accent);
        renderLogLines(g, accent);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, g, f_96547_, f_96543_, f_96544_);
    }

    private void renderPlayerList(GuiGraphics g, int mouseX, int mouseY, int accent) {
        // Rows give up 7 pixels for the scrollbar only when the list can actually scroll.
        int scrollbarSpace = maxPlayerScroll > 0 ? 7 : 0;
        int rowWidth = sidebarWidth - scrollbarSpace;
        g.m_280588_(sidebarX, contentTop, sidebarX + sidebarWidth, contentBottom);
        for (int i = 0; i < playerEntries.size(); i++) {
            // Rows entirely above the top are skipped; the first row below the bottom ends the
            // loop, because every later row lies lower still.
            int y = contentTop + i * playerRowHeight - playerScroll;
            if (y + playerRowHeight < contentTop) continue;
            if (y > contentBottom) break;

            PlayerEntry entry = playerEntries.get(i);
            boolean selected = entry.key().equals(selectedPlayerKey);
            // Hover uses rowWidth, so the scrollbar strip never highlights a row.
            boolean hovered = mouseX >= sidebarX && mouseX < sidebarX + rowWidth
                    && mouseY >= y && mouseY < y + playerRowHeight;
            if (selected || hovered) {
                g.m_280509_(sidebarX, y, sidebarX + rowWidth, y + playerRowHeight - 1,
                        GuiTheme.selectionFill(accent, selected, hovered));
            }
            if (selected) g.m_280509_(sidebarX, y, sidebarX + 2, y + playerRowHeight - 1,
                    GuiTheme.withAlpha(220, GuiTheme.borderFrom(accent)));
            String count = String.valueOf(entry.count());
            int countWidth = f_96547_.m_92895_(count);
            // Leaves space for the count and 16 pixels of padding; a long name is truncated but is
            // never given less than 16 pixels.
            int labelWidth = Math.max(16, rowWidth - countWidth - 16);
            // Centers 8-pixel text in the row: with playerRowHeight 18 the text starts 5 pixels
            // down.
            int textY = y + (playerRowHeight - 8) / 2;
            g.m_280056_(f_96547_, f_96547_.m_92834_(entry.label(), labelWidth), sidebarX + 6, textY,
                    selected ? 0xEDFAFF : 0xB2C5EF, false);
            g.m_280056_(f_96547_, count, sidebarX + rowWidth - countWidth - 5, textY,
                    0x757E91, false);
        }
        g.m_280618_();
        GuiTheme.drawScrollbar(g, sidebarX + sidebarWidth - 5, contentTop,
                contentBottom - contentTop, playerScroll, maxPlayerScroll, accent);
    }

    private void renderLogLines(GuiGraphics g, int accent) {
        if (filteredLines.isEmpty()) {
            g.m_280653_(f_96547_, Component.m_237115_("classmod.moderator.action_log.empty"),
                    listX + listWidth / 2, (contentTop + contentBottom) / 2, 0x9E8060);
            return;
        }
        int scrollbarSpace = maxScroll > 0 ? 7 : 0;
        int rowWidth = listWidth - scrollbarSpace;
        // Rows narrower than 320 pixels drop the date and show only the time.
        boolean compact = rowWidth < 320;
        g.m_280588_(listX, contentTop, listX + listWidth, contentBottom);
        for (int i = 0; i < filteredLines.size(); i++) {
            int y = contentTop + i * rowHeight - scroll;
            if (y + rowHeight < contentTop) continue;
            if (y > contentBottom) break;
            PlayerActionLogEntry line = filteredLines.get(i);
            int color = actionColor(line.action());
            GuiTheme.drawMiniPanel(g, listX, y, rowWidth, rowHeight - 3, color);
            g.m_280509_(listX + 3, y + 4, listX + 5, y + rowHeight - 7, GuiTheme.withAlpha(225, color));
            String time = (compact ? TIME_FORMAT : DATE_TIME_FORMAT).format(new Date(line.timestamp()));
            int timeWidth = f_96547_.m_92895_(time);
            String action = actionLabel(line.action());
            int actionWidth = f_96547_.m_92895_(action);
            int textLeft = listX + 10;
            int textRight = listX + rowWidth - 8;
            int headerY = y + 5;
            g.m_280056_(f_96547_, time, textLeft, headerY, 0x757E91, false);
            // The action is right-aligned, but pushed right of the time if it would overlap. E.g.
            // listX 200, rowWidth 400, time width 40 and action width 60 give textLeft 210,
            // textRight 592, and actionX = max(258, 532) = 532, which leaves the name 532 - 258 -
            // 8 = 266 pixels.
            int actionX = Math.max(textLeft + timeWidth + 8, textRight - actionWidth);
            g.m_280056_(f_96547_, f_96547_.m_92834_(action, Math.max(12, textRight - actionX)),
                    actionX, headerY, color, false);
            int nameWidth = Math.max(16, actionX - (textLeft + timeWidth + 8) - 8);
            g.m_280056_(f_96547_, f_96547_.m_92834_(line.playerName(), nameWidth),
                    textLeft + timeWidth + 8, headerY, 0xEDFAFF, false);
            // The details go on a second line at y + 17, truncated to the row width minus 20.
            g.m_280056_(f_96547_, f_96547_.m_92834_(formatDetails(line.details()), rowWidth - 20),
                    textLeft, y + 17, 0xB2C5EF, false);
        }
        g.m_280618_();
        GuiTheme.drawScrollbar(g, listX + listWidth - 5, contentTop,
                contentBottom - contentTop, scroll, maxScroll, accent);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Outside the vertical content band, scrolling is handed to the superclass.
        if (mouseY < contentTop || mouseY > contentBottom) return super.m_6050_(mouseX, mouseY, delta);
        if (mouseX >= sidebarX && mouseX <= sidebarX + sidebarWidth) {
            playerScroll = GuiLayout.clamp(0, maxPlayerScroll,
                    playerScroll - (int) (delta * playerRowHeight * 2));
            return true;
        }
        if (mouseX >= listX && mouseX <= listX + listWidth) {
            scroll = GuiLayout.clamp(0, maxScroll, scroll - (int) (delta * rowHeight));
            // Follow switches on exactly when the list is scrolled to the bottom and off
            // otherwise, and the button label is updated to match.
            followNewest = scroll >= maxScroll;
            if (followButton != null) followButton.m_93666_(followLabel());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (mouseX >= sidebarX && mouseX < sidebarX + sidebarWidth
                && mouseY >= contentTop && mouseY < contentBottom) {
            // Converts the click to a row index, e.g. mouseY 100, contentTop 60, playerScroll 20
            // and rows of 18 give (40 + 20) / 18 = 3, the fourth row; any mouse button selects.
            int index = ((int) mouseY - contentTop + playerScroll) / playerRowHeight;
            // A click below the last row falls through to the superclass.
            if (index >= 0 && index < playerEntries.size()) {
                selectedPlayerKey = playerEntries.get(index).key();
                scroll = 0;
                rebuildData();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public boolean m_7043_() { return true; }

    private void requestRefresh() {
        // The timestamp is set before sending, so the tick waits a full 1500 ms before the next
        // request.
        lastRefreshMs = System.currentTimeMillis();
        ModNetwork.sendToServer(new RequestPlayerActionLogPacket());
    }

    /**
     * Null and unknown codes map to the "other" key; the key is translated anew on every call.
     */
    private String actionLabel(String action) {
        String key = switch (action == null ? "" : action) {
            case "MOVE" -> "classmod.log.action.move";
            case "BREAK_BLOCK" -> "classmod.log.action.break_block";
            case "PLACE_BLOCK" -> "classmod.log.action.place_block";
            case "USE_ITEM" -> "classmod.log.action.use_item";
            case "INTERACT_BLOCK" -> "classmod.log.action.interact_block";
            case "INTERACT_ENTITY" -> "classmod.log.action.interact_entity";
            case "TAKE_ITEM" -> "classmod.log.action.take_item";
            default -> "classmod.log.action.other";
        };
        return Component.m_237115_(key).getString();
    }

    /**
     * Both interaction kinds share one blue, and unknown or null actions use the current theme
     * accent.
     */
    private int actionColor(String action) {
        return switch (action == null ? "" : action) {
            case "BREAK_BLOCK" -> 0xFF8A65;
            case "PLACE_BLOCK" -> 0x66D9A3;
            case "USE_ITEM" -> 0xFFD166;
            case "INTERACT_BLOCK", "INTERACT_ENTITY" -> 0x73B7FF;
            case "TAKE_ITEM" -> 0xC792EA;
            case "MOVE" -> 0x8B91A8;
            default -> GuiTheme.currentAccent();
        };
    }

    /**
     * Blank details become a translated placeholder. Otherwise hand names and the " with " and " @
     * " separators are replaced wherever they appear with translated, bullet-prefixed labels. Text
     * that begins with coordinates, such as "x=1 y=64 z=-3", becomes the position label followed
     * by "1, 64, -3".
     */
    private String formatDetails(String details) {
        if (details == null || details.isBlank()) {
            return Component.m_237115_("classmod.log.no_details").getString();
        }
        String text = details
                .replace("MAIN_HAND", Component.m_237115_("classmod.log.main_hand").getString())
                .replace("OFF_HAND", Component.m_237115_("classmod.log.off_hand").getString())
                .replace(" with ", " \u2022 " + Component.m_237115_("classmod.log.tool").getString() + ": ")
                .replace(" @ ", " \u2022 " + Component.m_237115_("classmod.log.position").getString() + ": ");
        if (text.startsWith("x=") && text.contains(" y=") && text.contains(" z=")) {
            text = Component.m_237115_("classmod.log.position").getString() + ": "
                    + text.replace("x=", "").replace(" y=", ", ").replace(" z=", ", ");
        }
        return text;
    }

    /**
     * A null name becomes the empty key, so all nameless entries share one sidebar row.
     */
    private String normalizeName(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * key is used for matching the selection, label for display, and count is the number of
     * entries remaining after the action filter and search.
     */
    private record PlayerEntry(String key, String label, int count) {}
}
