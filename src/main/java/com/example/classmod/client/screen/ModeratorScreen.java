/*
 * Shows a moderator panel with a filterable, scrollable list of player names on the left and ban
 * fields plus action buttons on the right; the buttons either send a ModeratorActionPacket for the
 * selected name or open other moderator screens. m_7856_ recomputes the layout, rebuilds every
 * widget while keeping any typed text, and asks the server for the online list. m_86600_
 * re-applies the filter as soon as its text changes, and otherwise sends a new request and
 * rebuilds the list every 1200 ms. refreshPlayers merges names from the connection, the own player
 * and ClientOnlinePlayersData, then restores the selection by name. The drawing, click, scroll and
 * button code all share selectedIndex, listScroll and maxListScroll, and updateActionButtonsState
 * keeps the per-player buttons tied to having a valid selection.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientOnlinePlayersData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.ModeratorActionPacket;
import com.example.classmod.network.RequestOnlinePlayersPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Moderator panel: filterable player list on the left, moderation actions on the right. */
@OnlyIn(Dist.CLIENT)
public class ModeratorScreen extends Screen {
    /**
     * Starting values only: applyLayoutMetrics overwrites all five from the screen size at the
     * start of m_7856_ and of every draw.
     */
    private int padding = 16;
    private int leftPanelWidth = 220;
    private int rowHeight = 22;
    private int panelTop = 40;
    private int panelBottom = 220;

    /**
     * Rebuilt in sorted, filtered order by refreshPlayers; selectedIndex points into it, and -1
     * means nothing is selected.
     */
    private final List<PlayerEntry> playerEntries = new ArrayList<>();
    private int selectedIndex = -1;
    /**
     * listScroll is a pixel offset into the list and is kept between 0 and maxListScroll, which is
     * the total row height minus the visible list height.
     */
    private int listScroll = 0;
    private int maxListScroll = 0;
    /**
     * screenTime adds up the clamped tick deltas in seconds and drives the fade-in;
     * lastPlayersRefreshMs starts at 0, so the first tick after opening always sends another
     * request and rebuilds.
     */
    private float screenTime = 0f;
    private long lastTickTimeMs = 0L;
    private long lastPlayersRefreshMs = 0L;

    private AnimatedButton kickButton;
    private AnimatedButton banButton;
    private AnimatedButton unbanButton;
    private AnimatedButton banIpButton;
    private AnimatedButton unbanIpButton;
    private AnimatedButton tpHereButton;
    private AnimatedButton giveEffectButton;
    private AnimatedButton inspectButton;
    private AnimatedButton chatMonitorButton;
    private AnimatedButton actionLogButton;

    /**
     * Vertical bounds of the five-row action button grid, set in m_7856_.
     */
    private int actionsTopY = 0;
    private int actionsBottomY = 0;

    private EditBox banReasonField;
    private EditBox banDurationField;
    private EditBox playerFilterField;
    /**
     * Y where list rows start, just below the filter box; it is set in m_7856_ before
     * refreshPlayers runs, because refreshPlayers uses it to compute maxListScroll.
     */
    private int listTop = 0;
    /**
     * Lowercased, trimmed filter that the list was last built with; it starts as "" so an empty
     * box is not treated as a change.
     */
    private String lastAppliedFilter = "";

    public ModeratorScreen() {
        super(Component.m_237115_("classmod.moderator.title").m_130938_(s -> s.m_131136_(false)));
    }

    private static Collection<PlayerInfo> getOnlinePlayers(ClientPacketListener conn) {
        return conn.m_105142_();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        applyLayoutMetrics();
        screenTime = 0f;
        lastTickTimeMs = System.currentTimeMillis();
        ModNetwork.sendToServer(new RequestOnlinePlayersPacket());

        int controlH = GuiLayout.controlHeight(this.f_96544_);
        // Text from the previous field is read before it is replaced, so a rebuild of the widgets
        // keeps what the user typed; on the first build it is "".
        String previousFilter = playerFilterField == null ? "" : playerFilterField.m_94155_();
        playerFilterField = new EditBox(this.f_96547_, padding, panelTop + 18, leftPanelWidth, controlH, Component.m_237119_());
        playerFilterField.m_94199_(32);
        playerFilterField.m_94144_(previousFilter);
        playerFilterField.m_257771_(Component.m_237115_("classmod.moderator.search_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(playerFilterField);
        m_142416_(playerFilterField);
        // Worked example: with panelTop 40 and controlH 20, rows start at 40 + 18 + 20 + 6 = 84.
        listTop = panelTop + 18 + controlH + 6;
        // Runs before the action buttons are rebuilt, so updateActionButtonsState inside it only
        // touches button fields that are already set.
        refreshPlayers();

        int rightX = leftPanelWidth + padding * 2;
        int buttonY = GuiLayout.footerY(this.f_96544_, padding, controlH);
        int accent = GuiTheme.currentAccent();

        // The right panel spans from rightX to the right edge minus padding; the reason field
        // takes the width the duration field leaves, minus a 6 px gap, and is never narrower than
        // 48.
        int rightPanelWidth = this.f_96543_ - padding - rightX;
        int fieldsY = panelTop + 26;
        int durationW = GuiLayout.clamp(48, 78, rightPanelWidth / 3);
        int reasonGap = 6;
        int reasonW = Math.max(48, rightPanelWidth - durationW - reasonGap);
        String previousBanReason = banReasonField == null ? "" : banReasonField.m_94155_();
        // On the first build the duration box starts as "0", which parseBanDurationMinutes reads
        // as 0.
        String previousBanDuration = banDurationField == null ? "0" : banDurationField.m_94155_();
        banReasonField = new EditBox(this.f_96547_, rightX, fieldsY, reasonW, controlH, Component.m_237119_());
        banReasonField.m_94199_(180);
        banReasonField.m_94144_(previousBanReason);
        banReasonField.m_257771_(Component.m_237115_("classmod.moderator.ban_reason_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(banReasonField);
        m_142416_(banReasonField);

        banDurationField = new EditBox(this.f_96547_, rightX + reasonW + reasonGap, fieldsY, durationW, controlH, Component.m_237119_());
        banDurationField.m_94199_(6);
        banDurationField.m_94144_(previousBanDuration);
        banDurationField.m_257771_(Component.m_237115_("classmod.moderator.ban_time_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(banDurationField);
        m_142416_(banDurationField);

        // Done button, 120 px wide and centred horizontally on the footer line.
        AnimatedButton backBtn = new AnimatedButton(this.f_96543_ / 2 - 60, buttonY, 120, controlH,
                Component.m_237115_("gui.done").m_130938_(s -> s.m_131136_(false)), b -> m_7379_(), accent);
        m_142416_(backBtn);

        actionsTopY = panelTop + 54;
        actionsBottomY = panelBottom - 10;
        int gap = 6;
        int colGap = 8;
        // Two columns of buttons: each is half of the right panel minus the 8 px gap, bounded to
        // 48..150; for a 300 px panel this gives (300 - 8) / 2 = 146.
        int bw = Math.max(48, Math.min(150, (rightPanelWidth - colGap) / 2));
        int col2X = rightX + bw + colGap;
        int rows = 5;
        // Button height is the available height minus four 6 px gaps, split over five rows and
        // bounded to 16..22; with panelTop 40 and panelBottom 220 the space is 210 - 94 = 116, and
        // (116 - 24) / 5 = 18, so the grid is 5 * 18 + 4 * 6 = 114 px tall.
        int availableH = Math.max(90, actionsBottomY - actionsTopY);
        int buttonH = Math.max(16, Math.min(22, (availableH - gap * (rows - 1)) / rows));
        int row1Y = actionsTopY;
        int row2Y = row1Y + buttonH + gap;
        int row3Y = row2Y + buttonH + gap;
        int row4Y = row3Y + buttonH + gap;
        int row5Y = row4Y + buttonH + gap;

        // action codes: 0 kick, 1 ban, 2 ban IP, 5 teleport here, 6 unban, 7 unban IP
        kickButton = m_142416_(new AnimatedButton(rightX, row1Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.kick").m_130938_(s -> s.m_131136_(false)),
                b -> withSelectedPlayer(name -> sendAction((byte) 0, name)), accent));
        banButton = m_142416_(new AnimatedButton(col2X, row1Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.ban").m_130938_(s -> s.m_131136_(false)),
                b -> withSelectedPlayer(name -> sendAction((byte) 1, name)), accent));
        unbanButton = m_142416_(new AnimatedButton(rightX, row2Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.unban").m_130938_(s -> s.m_131136_(false)),
                b -> withSelectedPlayer(name -> sendAction((byte) 6, name)), accent));
        banIpButton = m_142416_(new AnimatedButton(col2X, row2Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.ban_ip").m_130938_(s -> s.m_131136_(false)),
                b -> withSelectedPlayer(name -> sendAction((byte) 2, name)), accent));
        unbanIpButton = m_142416_(new AnimatedButton(rightX, row3Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.unban_ip").m_130938_(s -> s.m_131136_(false)),
                b -> withSelectedPlayer(name -> sendAction((byte) 7, name)), accent));
        tpHereButton = m_142416_(new AnimatedButton(col2X, row3Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.tp_here").m_130938_(s -> s.m_131136_(false)),
                b -> withSelectedPlayer(name -> sendAction((byte) 5, name)), accent));
        // Give effect and inspect open a new screen with this screen and the selected name instead
        // of sending a packet.
        giveEffectButton = m_142416_(new AnimatedButton(rightX, row4Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.give_effect").m_130938_(s -> s.m_131136_(false)),
                b -> withSelectedPlayer(this::openEffectPicker), accent));
        inspectButton = m_142416_(new AnimatedButton(col2X, row4Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.inspect").m_130938_(s -> s.m_131136_(false)),
                b -> withSelectedPlayer(this::openInspectScreen), accent));
        // Chat monitor and action log ignore the selection and open their screens directly.
        chatMonitorButton = m_142416_(new AnimatedButton(rightX, row5Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.chat_monitor").m_130938_(s -> s.m_131136_(false)),
                b -> {
                    if (this.f_96541_ != null) this.f_96541_.m_91152_(new ModeratorChatMonitorScreen());
                }, accent));
        actionLogButton = m_142416_(new AnimatedButton(col2X, row5Y, bw, buttonH,
                Component.m_237115_("classmod.moderator.action_log").m_130938_(s -> s.m_131136_(false)),
                b -> {
                    if (this.f_96541_ != null) this.f_96541_.m_91152_(new PlayerActionLogScreen());
                }, accent));
        // Runs again now that all buttons exist, so their state matches the selection
        // refreshPlayers chose.
        updateActionButtonsState();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        long now = System.currentTimeMillis();
        // Real elapsed seconds, clamped to 0..0.2 so a stall or a clock going backwards cannot
        // jump the animations; a 500 ms gap counts as 0.2.
        float deltaTime = Math.max(0f, Math.min(0.2f, (now - lastTickTimeMs) / 1000f));
        lastTickTimeMs = now;

        String filter = currentPlayerFilter();
        boolean filterChanged = !filter.equals(lastAppliedFilter);
        // A filter change resets the scroll and rebuilds from the data already held, without a
        // request and without moving the refresh timer; otherwise every 1200 ms a new request is
        // sent and the list is rebuilt from current data, so the server's reply shows up on a
        // later rebuild.
        if (filterChanged || (now - lastPlayersRefreshMs) >= 1200L) {
            lastAppliedFilter = filter;
            if (filterChanged) {
                listScroll = 0;
            } else {
                lastPlayersRefreshMs = now;
                ModNetwork.sendToServer(new RequestOnlinePlayersPacket());
            }
            refreshPlayers();
        }

        screenTime += deltaTime;

        // Every AnimatedButton among the children advances by the same clamped delta.
        for (GuiEventListener child : m_6702_()) {
            if (child instanceof AnimatedButton ab) {
                ab.tick(deltaTime);
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Panel bounds follow the current size on every frame, while widget positions stay where
        // the last m_7856_ placed them.
        applyLayoutMetrics();
        // The fade-in reaches 1 after 0.5 s of screenTime; partialTick is scaled down so the
        // animation time moves smoothly between ticks.
        float fadeIn = Math.min(1f, screenTime * 2f);
        float t = screenTime + partialTick * 0.05f;
        int accent = GuiTheme.currentAccent();
        int frostAccent = GuiTheme.accentFrom(accent);
        int borderAccent = GuiTheme.borderFrom(accent);

        ClassMenuBackgroundRenderer.render(
                guiGraphics, this.f_96543_, this.f_96544_, fadeIn, t, accent, mouseX, mouseY);

        guiGraphics.m_280137_(this.f_96547_, this.m_96636_().getString(), this.f_96543_ / 2, GuiLayout.titleY(this.f_96544_), 0xF0E0CC);
        guiGraphics.m_280509_(this.f_96543_ / 2 - 70, GuiLayout.titleY(this.f_96544_) + 11, this.f_96543_ / 2 + 70, GuiLayout.titleY(this.f_96544_) + 13, GuiTheme.withAlpha(120, borderAccent));

        int leftX = padding;
        int leftY = panelTop;
        guiGraphics.m_280509_(leftX - 4, leftY - 4, leftPanelWidth + padding + 4, panelBottom, GuiTheme.withAlpha(220, 0x17120F));
        guiGraphics.m_280509_(leftX - 4, leftY - 4, leftX - 1, panelBottom, GuiTheme.withAlpha(150, borderAccent));
        guiGraphics.m_280509_(leftPanelWidth + padding + 3, leftY - 4, leftPanelWidth + padding + 4, panelBottom, GuiTheme.withAlpha(150, borderAccent));
        String playersHeader = Component.m_237115_("classmod.moderator.players").getString()
                + " (" + playerEntries.size() + ")";
        guiGraphics.m_280488_(this.f_96547_, playersHeader, leftX, leftY, 0xCBA579);
        guiGraphics.m_280509_(leftX, leftY + 14, leftPanelWidth + padding - 4, leftY + 16, GuiTheme.withAlpha(120, borderAccent));
        GuiTheme.drawInput(guiGraphics, playerFilterField, accent);

        int listTop = this.listTop;
        int listH = panelBottom - listTop - 4;
        // Two extra rows cover partly visible rows at both edges. The first row drawn is
        // listScroll / rowHeight, shifted up by the remainder; with listScroll 50 and rowHeight
        // 22, row 2 starts 6 px above listTop.
        int visibleRows = listH / rowHeight + 2;
        int startRow = listScroll / rowHeight;
        for (int i = 0; i < visibleRows; i++) {
            int idx = startRow + i;
            if (idx >= playerEntries.size()) break;
            int rowY = listTop + i * rowHeight - (listScroll % rowHeight);
            // Rows lying wholly outside the list area are skipped.
            if (rowY + rowHeight < listTop || rowY > panelBottom) continue;
            PlayerEntry entry = playerEntries.get(idx);
            String name = entry.displayName();
            boolean selected = idx == selectedIndex;
            boolean hover = mouseX >= leftX && mouseX < leftPanelWidth + padding && mouseY >= rowY && mouseY < rowY + rowHeight;

            if (selected) {
                guiGraphics.m_280509_(leftX, rowY, leftPanelWidth + padding - 4, rowY + rowHeight, GuiTheme.withAlpha(120, frostAccent));
            } else if (hover) {
                guiGraphics.m_280509_(leftX, rowY, leftPanelWidth + padding - 4, rowY + rowHeight, GuiTheme.withAlpha(90, 0x33261E));
            }

            int textX = leftX + 6;
            // Only entries with connection info get a head; names that come only from
            // ClientOnlinePlayersData, or the own name without info, start their text at leftX +
            // 6.
            if (entry.info != null) {
                drawPlayerHead(guiGraphics, entry.info, leftX + 4, rowY + 4, 12);
                textX = leftX + 20;
            }
            // Names longer than 18 characters are cut to 15 characters plus "...", which is 18 in
            // total.
            guiGraphics.m_280488_(this.f_96547_, name.length() > 18 ? name.substring(0, 15) + "..." : name,
                    textX, rowY + 6, 0xF0E0CC);
        }
        GuiTheme.drawScrollbar(guiGraphics, leftPanelWidth + padding - 4, this.listTop, panelBottom - this.listTop, listScroll, maxListScroll, accent);

        if (playerEntries.isEmpty()) {
            guiGraphics.m_280614_(this.f_96547_,
                    Component.m_237115_("classmod.moderator.search_empty"),
                    leftX + 2, this.listTop + 4, 0x505A68, false);
        }

        int rightX = leftPanelWidth + padding * 2;
        int rightY = panelTop;
        guiGraphics.m_280509_(rightX - 4, rightY - 4, this.f_96543_ - padding + 4, panelBottom, GuiTheme.withAlpha(220, 0x17120F));
        guiGraphics.m_280509_(rightX - 4, rightY - 4, rightX - 1, panelBottom, GuiTheme.withAlpha(150, borderAccent));

        guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("classmod.moderator.ban_reason").getString(),
                rightX, rightY + 14, 0xCBA579, false);
        // The duration label lines up with the duration field; rightX + 200 is used only before
        // that field exists.
        int durationLabelX = banDurationField != null ? banDurationField.m_252754_() : rightX + 200;
        guiGraphics.m_280056_(this.f_96547_, Component.m_237115_("classmod.moderator.ban_time_min").getString(),
                durationLabelX, rightY + 14, 0xCBA579, false);

        GuiTheme.drawInput(guiGraphics, banReasonField, accent);
        GuiTheme.drawInput(guiGraphics, banDurationField, accent);

        // The header names the target only while selectedIndex is inside the list; otherwise it
        // shows a prompt with a dimmer underline.
        if (selectedIndex >= 0 && selectedIndex < playerEntries.size()) {
            String selectedName = playerEntries.get(selectedIndex).displayName();
            guiGraphics.m_280488_(this.f_96547_,
                    Component.m_237110_("classmod.moderator.target", selectedName).getString(),
                    rightX, rightY, 0xF0E0CC);
            guiGraphics.m_280509_(rightX, rightY + 14, rightX + 200, rightY + 16, GuiTheme.withAlpha(120, borderAccent));
        } else {
            guiGraphics.m_280488_(this.f_96547_,
                    Component.m_237115_("classmod.moderator.select_player").getString(),
                    rightX, rightY, 0x9E8060);
            guiGraphics.m_280509_(rightX, rightY + 14, rightX + 200, rightY + 16, GuiTheme.withAlpha(90, borderAccent));
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // The performance overlay is drawn after everything else.
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    private void sendAction(byte action, String targetName) {
        String reason = "";
        int durationMinutes = 0;
        // only ban and IP ban carry a reason and a duration
        if (action == 1 || action == 2) {
            reason = banReasonField == null ? "" : banReasonField.m_94155_().trim();
            durationMinutes = parseBanDurationMinutes();
        }
        // Only the action, target, reason and duration vary here; the remaining packet arguments
        // are fixed constants for every action.
        ModNetwork.sendToServer(new ModeratorActionPacket(action, targetName, "", 1, "", 30, 0, reason, durationMinutes));
    }

    /**
     * Trims the text and clamps the number to 0..525600; blank, non-numeric or int-overflowing
     * text fails to parse and gives 0, so "-5" gives 0 and "600000" gives 525600.
     */
    private int parseBanDurationMinutes() {
        if (banDurationField == null) {
            return 0;
        }
        try {
            return Math.max(0, Math.min(525600, Integer.parseInt(banDurationField.m_94155_().trim())));
        } catch (Exception ignored) {
            return 0;
        }
    }

    private void openEffectPicker(String targetName) {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new ModeratorEffectPickerScreen(this, targetName));
        }
    }

    private void openInspectScreen(String targetName) {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new ModeratorInspectScreen(this, targetName));
        }
    }

    /**
     * An out-of-range index is ignored and leaves the current selection as it was.
     */
    public void selectPlayer(int index) {
        if (index >= 0 && index < playerEntries.size()) {
            selectedIndex = index;
            updateActionButtonsState();
        }
    }

    /**
     * Only clicks inside the list column and between listTop and panelBottom are handled here;
     * clicks below the last row and clicks elsewhere go to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int leftX = padding;
        if (mouseX >= leftX && mouseX < leftPanelWidth + padding && mouseY >= listTop && mouseY < panelBottom) {
            // Maps screen y to a row by adding the scroll offset; with listTop 84, listScroll 30
            // and mouseY 100, (16 + 30) / 22 = 2.
            int relY = (int) (mouseY - listTop) + listScroll;
            int idx = relY / rowHeight;
            if (idx >= 0 && idx < playerEntries.size()) {
                selectPlayer(idx);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Any wheel input over the list column, at any height, scrolls 15 px per unit of delta,
        // clamped to 0..maxListScroll, and is then consumed.
        if (mouseX >= padding && mouseX < leftPanelWidth + padding) {
            listScroll = (int) Math.max(0, Math.min(maxListScroll, listScroll - delta * 15));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    private void drawPlayerHead(GuiGraphics guiGraphics, PlayerInfo info, int x, int y, int size) {
        // Both layers are copied from an 8x8 source area of the 64x64 skin and scaled to size at
        // the same spot, so the second one is drawn over the first.
        ResourceLocation skin = info.m_105337_();
        // face layer, then hat layer
        guiGraphics.m_280411_(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        guiGraphics.m_280411_(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    /**
     * Stores the raw name used for packets and selection matching; info may be null, and self only
     * changes the shown label.
     */
    private static class PlayerEntry {
        private final String name;
        private final PlayerInfo info;
        private final boolean self;

        private PlayerEntry(String name, PlayerInfo info, boolean self) {
            this.name = name;
            this.info = info;
            this.self = self;
        }

        private String displayName() {
            return self ? name + " (You)" : name;
        }
    }

    /**
     * Does nothing without a valid selection, so a button callback never fires with a stale or
     * missing index.
     */
    private void withSelectedPlayer(Consumer<String> action) {
        if (selectedIndex >= 0 && selectedIndex < playerEntries.size()) {
            action.accept(playerEntries.get(selectedIndex).name);
        }
    }

    /**
     * The eight per-player buttons follow hasSelection, and the two screen buttons are always set
     * to true; the null checks cover calls from refreshPlayers before the buttons have been built.
     */
    private void updateActionButtonsState() {
        boolean hasSelection = selectedIndex >= 0 && selectedIndex < playerEntries.size();
        if (kickButton != null) kickButton.f_93623_ = hasSelection;
        if (banButton != null) banButton.f_93623_ = hasSelection;
        if (unbanButton != null) unbanButton.f_93623_ = hasSelection;
        if (banIpButton != null) banIpButton.f_93623_ = hasSelection;
        if (unbanIpButton != null) unbanIpButton.f_93623_ = hasSelection;
        if (tpHereButton != null) tpHereButton.f_93623_ = hasSelection;
        if (giveEffectButton != null) giveEffectButton.f_93623_ = hasSelection;
        if (inspectButton != null) inspectButton.f_93623_ = hasSelection;
        if (chatMonitorButton != null) chatMonitorButton.f_93623_ = true;
        if (actionLogButton != null) actionLogButton.f_93623_ = true;
    }

    /**
     * Lowercased with Locale.ROOT so it matches the lowercased names in refreshPlayers and
     * compares cleanly with lastAppliedFilter.
     */
    private String currentPlayerFilter() {
        return playerFilterField == null ? "" : playerFilterField.m_94155_().trim().toLowerCase(Locale.ROOT);
    }

    private void refreshPlayers() {
        // The selected name is taken before clearing so the selection can follow the same player
        // to a new index.
        String selectedName = (selectedIndex >= 0 && selectedIndex < playerEntries.size())
                ? playerEntries.get(selectedIndex).name : null;
        playerEntries.clear();

        // Insertion order plus putIfAbsent means earlier sources win. The own name goes in first
        // as null; putIfAbsent replaces a null value, so the connection's info can still attach to
        // it. Names from ClientOnlinePlayersData only add entries without info. Keys are
        // case-sensitive, so two names that differ only in case stay as separate entries.
        Map<String, PlayerInfo> byName = new LinkedHashMap<>();
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        String self = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? this.f_96541_.f_91074_.m_36316_().getName()
                : "";
        if (!self.isBlank()) {
            byName.putIfAbsent(self, null);
        }
        if (conn != null) {
            for (PlayerInfo info : getOnlinePlayers(conn)) {
                if (info == null || info.m_105312_() == null) continue;
                String name = info.m_105312_().getName();
                if (name == null || name.isBlank()) continue;
                byName.putIfAbsent(name, info);
            }
        }
        for (String name : ClientOnlinePlayersData.getOnlinePlayers()) {
            if (name == null || name.isBlank()) continue;
            byName.putIfAbsent(name, null);
        }

        String filter = currentPlayerFilter();
        // own player first, the rest alphabetically
        byName.entrySet().stream()
                .filter(entry -> filter.isEmpty()
                        || entry.getKey().toLowerCase(Locale.ROOT).contains(filter))
                .sorted((a, b) -> {
            boolean aSelf = !self.isBlank() && a.getKey().equalsIgnoreCase(self);
            boolean bSelf = !self.isBlank() && b.getKey().equalsIgnoreCase(self);
            if (aSelf != bSelf) {
                return aSelf ? -1 : 1;
            }
            return String.CASE_INSENSITIVE_ORDER.compare(a.getKey(), b.getKey());
        })
        .forEach(entry -> playerEntries.add(new PlayerEntry(
                entry.getKey(), entry.getValue(), !self.isBlank() && entry.getKey().equalsIgnoreCase(self))));

        // The old name is matched without regard to case. If it is gone, selectedIndex keeps its
        // old number while that is still in range, and otherwise falls back to the first entry.
        if (selectedName != null) {
            for (int i = 0; i < playerEntries.size(); i++) {
                if (playerEntries.get(i).name.equalsIgnoreCase(selectedName)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        if (playerEntries.isEmpty()) {
            selectedIndex = -1;
        } else if (selectedIndex < 0 || selectedIndex >= playerEntries.size()) {
            selectedIndex = 0;
        }
        // The visible height is taken as at least 60; for example, 12 players at 22 px is 264, and
        // with a 136 px list maxListScroll becomes 128. The current scroll is then pulled down so
        // it is not past the new maximum.
        int listH = Math.max(60, panelBottom - listTop);
        maxListScroll = Math.max(0, playerEntries.size() * rowHeight - listH);
        listScroll = Math.min(listScroll, maxListScroll);
        updateActionButtonsState();
    }

    /**
     * Sizes derive from the screen: the left panel uses a quarter of the width, rows a
     * twenty-fourth of the height, and the panel runs from 6 px below the subtitle to 10 px above
     * the footer controls.
     */
    private void applyLayoutMetrics() {
        padding = GuiLayout.outerPad(this.f_96543_, this.f_96544_);
        leftPanelWidth = GuiLayout.clamp(90, 280, this.f_96543_ / 4);
        rowHeight = GuiLayout.clamp(20, 24, this.f_96544_ / 24);
        panelTop = GuiLayout.subtitleY(this.f_96544_) + 6;
        int controlH = GuiLayout.controlHeight(this.f_96544_);
        panelBottom = GuiLayout.footerY(this.f_96544_, padding, controlH) - 10;
    }
}
