/*
 * A private messaging screen: a player list on the left, the conversation with the selected
 * partner on the right, and a message field with send, screenshot, done and pin buttons. The
 * player list merges the local player, the connection's player list, ClientOnlinePlayersData and
 * the known partners in ClientMessengerData. It is rebuilt only when their revision counters
 * change, checked at most every 400 ms, and the selection is kept by name across rebuilds. The
 * conversation is cached as its newest 80 lines with precomputed row heights, and the chat scroll
 * bounds come from that cached total. Outgoing screenshots are queued and sent in 24,000-byte
 * chunks, three per update call. Incoming screenshot previews are decoded off the client thread
 * one at a time and kept in a least-recently-used cache of 24 textures.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientMessengerData;
import com.example.classmod.client.ClientOnlinePlayersData;
import com.example.classmod.client.ScreenshotTransferUtil;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.RequestOnlinePlayersPacket;
import com.example.classmod.network.SendPrivateMessagePacket;
import com.example.classmod.network.SendPrivateScreenshotChunkPacket;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MessengerScreen extends Screen {
    /**
     * Only the newest 80 lines are copied into the cache and drawn; older lines are left out of
     * view but are not removed from ClientMessengerData.
     */
    private static final int MAX_RENDERED_CONVERSATION_ENTRIES = 80;
    /**
     * Upper bound on decoded preview textures; evictOldPreviews releases the least recently
     * accessed ones beyond this.
     */
    private static final int MAX_CACHED_PREVIEWS = 24;
    /**
     * Online-list polling interval: 2.5 s while a draft is being typed into the focused field or
     * an upload is queued, 7 s otherwise (see computeNetworkPollIntervalMs).
     */
    private static final long NETWORK_REFRESH_INTERVAL_ACTIVE_MS = 2500L;
    private static final long NETWORK_REFRESH_INTERVAL_IDLE_MS = 7000L;
    /**
     * Minimum gap between the revision checks that may trigger refreshPlayers.
     */
    private static final long UI_REFRESH_INTERVAL_MS = 400L;
    /**
     * Formats message timestamps as 24-hour hour:minute in the JVM default time zone.
     */
    private static final java.text.SimpleDateFormat TIME_FMT = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.ROOT);
    /**
     * Screenshots above this size are refused; the limit is passed to the loader and checked again
     * after loading.
     */
    private static final int MAX_SCREENSHOT_BYTES = 1_500_000;
    /**
     * A 1,500,000-byte file splits into ceil(1,500,000 / 24,000) = 63 chunks.
     */
    private static final int CHUNK_BYTES = 24_000;
    /**
     * Budget shared by all queued uploads per processPendingScreenshotUploads call, so the
     * 63-chunk maximum takes 21 calls.
     */
    private static final int SCREENSHOT_CHUNKS_PER_TICK = 3;
    /**
     * Preview decoding starts for at most one queue entry per call, and at least 90 ms after the
     * previous start.
     */
    private static final int PREVIEW_LOADS_PER_TICK = 1;
    private static final long PREVIEW_LOAD_COOLDOWN_MS = 90L;
    /**
     * Default layout values; applyLayoutMetrics overwrites all eight of them from the screen size
     * before the widgets are built.
     */
    private int padding = 14;
    private int leftWidth = 190;
    private int rowHeight = 20;
    private int topY = 36;
    private int bottomY = 200;
    private int rightX = 220;
    private int inputY = 200;
    private int inputFieldWidth = 200;

    /**
     * Names shown in the list, deduplicated and sorted by refreshPlayers; selectedIndex points
     * into it, with -1 meaning no selection.
     */
    private final List<String> onlinePlayers = new ArrayList<>();
    private int selectedIndex = -1;
    /**
     * Pixel scroll offsets, kept within 0 and their max values by the clamping in refreshPlayers,
     * updateChatScrollBoundsFromCache and the scroll handler.
     */
    private int usersScroll = 0;
    private int chatScroll = 0;
    private int maxUsersScroll = 0;
    private int maxChatScroll = 0;
    /**
     * Grows by 0.05 per update call and drives the background fade-in, which reaches full strength
     * at 0.5, after ten calls.
     */
    private float screenTime = 0f;
    private EditBox messageField;
    private long lastNetworkRefreshMs = 0L;
    private long lastUiRefreshMs = 0L;
    /**
     * Last revisions seen for the online and partner data; a difference from the current values
     * triggers refreshPlayers.
     */
    private int lastOnlineRevision = -1;
    private int lastPartnerRevision = -1;
    /**
     * Conversation cache key: the entries are valid for cachedConversationPartner at
     * cachedConversationRevision, and a null partner or a revision of -1 forces a rebuild on the
     * next draw.
     */
    private int cachedConversationRevision = -1;
    private String cachedConversationPartner = null;
    private List<ClientMessengerData.ChatLine> cachedConversationEntries = List.of();
    private List<ConversationRenderEntry> cachedRenderEntries = List.of();
    private int cachedConversationTotalHeight = 0;
    /**
     * Access-ordered map: each get moves its entry to the end, so iteration starts at the least
     * recently used preview, which is what evictOldPreviews removes. Keys are
     * previewKey-normalized file names.
     */
    private final Map<String, PreviewAsset> previewAssets = new LinkedHashMap<>(32, 0.75f, true);
    /**
     * Files waiting to be decoded, in FIFO order; the set holds their keys from enqueue until the
     * decode finishes or is abandoned, so the same key is not queued twice meanwhile.
     */
    private final Deque<String> previewLoadQueue = new ArrayDeque<>();
    private final Set<String> queuedPreviewLoads = new HashSet<>();
    private long lastPreviewLoadMs = 0L;
    /**
     * Uploads in queue order; each one is removed once its last chunk has been sent.
     */
    private final List<PendingScreenshotUpload> pendingScreenshotUploads = new ArrayList<>();
    private AnimatedButton pinButton;

    public MessengerScreen() {
        super(Component.m_237115_("classmod.chat.title").m_130938_(s -> s.m_131136_(false)));
    }

    /**
     * Computes the layout, requests the online list, and builds the player list before the
     * widgets, so the pin label reflects the selection. The previous field's text is carried into
     * the new field, so a draft survives when this runs again.
     */
    @Override
    protected void m_7856_() {
        screenTime = 0f;
        // The layout must be computed first, because the field and buttons are placed with rightX,
        // inputY and inputFieldWidth.
        applyLayoutMetrics();
        ModNetwork.sendToServer(new RequestOnlinePlayersPacket());
        // Counts as a poll, so the update loop waits a full interval before sending the next
        // request.
        lastNetworkRefreshMs = System.currentTimeMillis();
        refreshPlayers();

        String previousMessage = this.messageField == null ? "" : this.messageField.m_94155_();
        this.messageField = new EditBox(this.f_96547_, rightX, inputY, inputFieldWidth, GuiLayout.controlHeight(this.f_96541_, this.f_96544_), Component.m_237119_());
        // A message is capped at 280 characters.
        this.messageField.m_94199_(280);
        this.messageField.m_94144_(previousMessage);
        this.messageField.m_257771_(Component.m_237115_("classmod.chat.message_hint").m_130938_(s -> s.m_131136_(false)));
        GuiTheme.styleEditBox(this.messageField);
        m_142416_(this.messageField);

        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        // The space right of the field is split between two buttons and two gaps, clamped to
        // 34..96. Example: width 800, rightX 230, padding 14, field 400, gap 6 gives
        // (800-230-14-400-12)/2 = 72.
        int buttonW = GuiLayout.clamp(34, 96, ((this.f_96543_ - rightX - padding) - inputFieldWidth - (gap * 2)) / 2);
        int buttonsX = rightX + inputFieldWidth + gap;
        m_142416_(new AnimatedButton(buttonsX, inputY, buttonW, controlH, Component.m_237115_("classmod.chat.send_screenshot").m_130938_(s -> s.m_131136_(false)), btn -> openScreenshotPicker(), 0xB86F3A));
        m_142416_(new AnimatedButton(buttonsX + buttonW + gap, inputY, buttonW, controlH, Component.m_237115_("classmod.chat.send").m_130938_(s -> s.m_131136_(false)), btn -> sendMessage(), 0xB86F3A));

        // The done button is centered one control height plus a gap above the input row; the pin
        // button sits left of it, 16 px wider and clamped to 104..168.
        int centerButtonW = GuiLayout.clamp(96, 140, this.f_96543_ / 7);
        m_142416_(new AnimatedButton((this.f_96543_ / 2) - (centerButtonW / 2), inputY - controlH - gap, centerButtonW, controlH, Component.m_237115_("gui.done").m_130938_(s -> s.m_131136_(false)), b -> this.m_7379_(), 0xB86F3A));
        int pinW = GuiLayout.clamp(104, 168, centerButtonW + 16);
        // Kept in a field so the update can refresh its label and enabled flag from the current
        // selection.
        pinButton = m_142416_(new AnimatedButton((this.f_96543_ / 2) - (centerButtonW / 2) - pinW - gap, inputY - controlH - gap, pinW, controlH, pinButtonLabel(), b -> togglePinSelectedPartner(), 0xB86F3A));
    }

    /**
     * Periodic work in a fixed order: timed network poll, revision-gated list refresh, upload
     * chunks, preview loads, pin button state, and a 0.05 animation step for every AnimatedButton
     * child.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTime += 0.05f;
        long now = System.currentTimeMillis();
        long pollInterval = computeNetworkPollIntervalMs();
        if (now - lastNetworkRefreshMs >= pollInterval) {
            lastNetworkRefreshMs = now;
            // The request is sent only while a connection exists, but the timer is reset either
            // way.
            if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
                ModNetwork.sendToServer(new RequestOnlinePlayersPacket());
            }
        }
        if (now - lastUiRefreshMs >= UI_REFRESH_INTERVAL_MS) {
            lastUiRefreshMs = now;
            int onlineRev = ClientOnlinePlayersData.getRevision();
            int partnerRev = ClientMessengerData.getPartnerRevision();
            // The list is rebuilt only when a revision moved, so an unchanged state costs two
            // counter reads every 400 ms.
            if (onlineRev != lastOnlineRevision || partnerRev != lastPartnerRevision) {
                lastOnlineRevision = onlineRev;
                lastPartnerRevision = partnerRev;
                refreshPlayers();
            }
        }
        processPendingScreenshotUploads();
        processPendingPreviewLoads();
        if (pinButton != null) {
            pinButton.m_93666_(pinButtonLabel());
            // Set to whether a partner is currently selected.
            pinButton.f_93623_ = getSelectedPartner() != null;
        }
        for (var c : this.m_6702_()) {
            if (c instanceof AnimatedButton b) {
                b.tick(0.05f);
            }
        }
    }

    /**
     * Rebuilds onlinePlayers and keeps the selection on the same name across the rebuild, falling
     * back to the last active partner when nothing valid is selected. Sources go into a
     * LinkedHashSet, so identical names collapse, while names that differ only in case stay
     * separate. Without a connection or a local player, the list ends up empty.
     */
    private void refreshPlayers() {
        String previous = getSelectedPartner();
        if (previous == null || previous.isBlank()) {
            String lastActive = ClientMessengerData.getLastActivePartner();
            if (lastActive != null && !lastActive.isBlank()) {
                previous = lastActive;
            }
        }

        Set<String> names = new LinkedHashSet<>();
        ClientPacketListener conn = Minecraft.m_91087_().m_91403_();
        if (conn != null && this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            String self = this.f_96541_.f_91074_.m_36316_().getName();
            if (self != null && !self.isBlank()) {
                names.add(self);
            }
            for (PlayerInfo info : getOnlinePlayers(conn)) {
                if (info == null || info.m_105312_() == null) continue;
                String name = info.m_105312_().getName();
                if (name != null && !name.isBlank()) {
                    names.add(name);
                }
            }
            for (String name : ClientOnlinePlayersData.getOnlinePlayers()) {
                if (name != null && !name.isBlank()) {
                    names.add(name);
                }
            }
            for (String name : ClientMessengerData.getKnownPartners()) {
                if (name != null && !name.isBlank()) {
                    names.add(name);
                }
            }
        }
        onlinePlayers.clear();
        onlinePlayers.addAll(names);
        String lastActive = ClientMessengerData.getLastActivePartner();
        // Pinned flags and timestamps are read once per name, so the comparator does not query
        // ClientMessengerData on every comparison.
        Map<String, Boolean> pinnedCache = new HashMap<>();
        Map<String, Long> lastMessageCache = new HashMap<>();
        for (String name : onlinePlayers) {
            pinnedCache.put(name, ClientMessengerData.isPinnedPartner(name));
            lastMessageCache.put(name, ClientMessengerData.getLastMessageTimestamp(name));
        }
        // Order: the last active partner first, then pinned names, then the newest last-message
        // timestamp, then case-insensitive name. Example: with b last active, c pinned, and
        // timestamps a=5 and d=9, the order is b, c, d, a.
        onlinePlayers.sort((a, b) -> {
            boolean aLast = a.equalsIgnoreCase(lastActive);
            boolean bLast = b.equalsIgnoreCase(lastActive);
            if (aLast != bLast) {
                return aLast ? -1 : 1;
            }
            boolean aPinned = Boolean.TRUE.equals(pinnedCache.get(a));
            boolean bPinned = Boolean.TRUE.equals(pinnedCache.get(b));
            if (aPinned != bPinned) {
                return aPinned ? -1 : 1;
            }
            long ta = lastMessageCache.getOrDefault(a, 0L);
            long tb = lastMessageCache.getOrDefault(b, 0L);
            if (ta != tb) return Long.compare(tb, ta);
            return a.compareToIgnoreCase(b);
        });
        // The revisions are recorded here too, so a refresh triggered elsewhere is not repeated by
        // the next revision check.
        lastOnlineRevision = ClientOnlinePlayersData.getRevision();
        lastPartnerRevision = ClientMessengerData.getPartnerRevision();

        // The previous name is matched exactly. An empty list always ends at -1. Otherwise, a
        // vanished name selects row 0, and an old index past the end is clamped to the last row.
        if (previous != null && !previous.isBlank()) {
            selectedIndex = onlinePlayers.indexOf(previous);
        }
        if (selectedIndex < 0 && !onlinePlayers.isEmpty()) {
            selectedIndex = 0;
        }
        if (selectedIndex >= onlinePlayers.size()) {
            selectedIndex = onlinePlayers.size() - 1;
        }

        // The list height excludes the 26 px header and is at least 60. Example: 40 names of 20 px
        // in a 300 px area give maxUsersScroll 500.
        int listH = Math.max(60, bottomY - (topY + 26));
        maxUsersScroll = Math.max(0, onlinePlayers.size() * rowHeight - listH);
        usersScroll = Math.min(usersScroll, maxUsersScroll);

        // The selection may have changed, so the chat cache and its scroll bounds follow.
        recalcChatScrollBounds();
    }

    private static Collection<PlayerInfo> getOnlinePlayers(ClientPacketListener conn) {
        return conn.m_105142_();
    }

    /**
     * Draws back to front: background, title, both panels and headings, the list, the conversation
     * and the themed input, then the widgets, and the performance overlay last so it sits on top.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(g, this.f_96543_, this.f_96544_, Math.min(1f, screenTime * 2f), screenTime, accent, mouseX, mouseY);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, GuiLayout.titleY(this.f_96544_), 0xF0E0CC);
        GuiTheme.drawPanel(g, padding, topY, leftWidth, bottomY - topY, accent);
        GuiTheme.drawPanel(g, rightX, topY, this.f_96543_ - rightX - padding, bottomY - topY, accent);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.chat.players"), padding + 8, topY + 8, 0xCBA579, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.chat.dialog"), rightX + 8, topY + 8, 0xCBA579, false);

        renderUsers(g, mouseX, mouseY, topY + 26, bottomY);
        // The conversation area is inset 8 px inside the right panel and stops 6 px above its
        // bottom.
        renderConversation(g, rightX + 8, topY + 26, this.f_96543_ - padding - 8, bottomY - 6);
        GuiTheme.drawInput(g, this.messageField, accent);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, g, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    /**
     * Draws only the rows that fit. start is the first row under the scroll offset, and every row
     * is shifted up by the remainder. Example: usersScroll 45 and rowHeight 20 give start 2, with
     * the first drawn row beginning 5 px above yTop.
     */
    private void renderUsers(GuiGraphics g, int mouseX, int mouseY, int yTop, int yBottom) {
        int visibleRows = Math.max(1, (yBottom - yTop) / rowHeight);
        int start = usersScroll / rowHeight;
        for (int i = 0; i < visibleRows; i++) {
            int idx = start + i;
            if (idx >= onlinePlayers.size()) break;
            int y = yTop + (i * rowHeight) - (usersScroll % rowHeight);
            boolean selected = idx == selectedIndex;
            boolean hover = mouseX >= padding + 2 && mouseX < padding + leftWidth - 2 && mouseY >= y && mouseY < y + rowHeight;
            if (selected) {
                g.m_280509_(padding + 2, y, padding + leftWidth - 2, y + rowHeight, GuiTheme.withAlpha(130, GuiTheme.borderFrom(GuiTheme.currentAccent())));
            } else if (hover) {
                g.m_280509_(padding + 2, y, padding + leftWidth - 2, y + rowHeight, GuiTheme.withAlpha(90, 0x33261E));
            }
            String name = onlinePlayers.get(idx);
            boolean pinned = ClientMessengerData.isPinnedPartner(name);
            // The last-active marker takes precedence over the pinned marker.
            boolean last = name.equalsIgnoreCase(ClientMessengerData.getLastActivePartner());
            String prefix = last ? "> " : (pinned ? "[PIN] " : "");
            // 18 px of the panel width are kept for the left inset and margin.
            g.m_280056_(this.f_96547_, shorten(prefix + name, leftWidth - 18), padding + 8, y + 6, 0xF0E0CC, false);
        }
    }

    /**
     * Rebuilds the cache when the partner differs (case-insensitively) or the global conversation
     * revision moved. It then walks the cached rows from yTop - chatScroll, skipping rows that lie
     * wholly above the area and stopping at the first row that starts below it.
     */
    private void renderConversation(GuiGraphics g, int x1, int yTop, int x2, int yBottom) {
        String partner = getSelectedPartner();
        if (partner == null) {
            g.m_280614_(this.f_96547_, Component.m_237115_("classmod.chat.no_player_selected"), x1, yTop, 0x9E8060, false);
            return;
        }

        int conversationRev = ClientMessengerData.getConversationRevision();
        if (!partner.equalsIgnoreCase(cachedConversationPartner) || conversationRev != cachedConversationRevision) {
            // A view at the bottom of the same conversation stays there, so a new message shows.
            boolean atBottom = partner.equalsIgnoreCase(cachedConversationPartner) && chatScroll >= maxChatScroll;
            rebuildConversationCache(partner);
            if (atBottom) {
                chatScroll = maxChatScroll;
            }
            // The key is recorded only after the rebuild, because atBottom above compared against
            // the old partner.
            cachedConversationRevision = conversationRev;
            cachedConversationPartner = partner;
        }

        List<ClientMessengerData.ChatLine> entries = cachedConversationEntries;
        int contentW = Math.max(32, x2 - x1);
        int y = yTop - chatScroll;
        for (ConversationRenderEntry entry : cachedRenderEntries) {
            int entryH = entry.height();
            if (y + entryH < yTop) {
                y += entryH;
                continue;
            }
            if (y > yBottom) break;
            g.m_280056_(this.f_96547_, shorten(entry.lineText(), contentW), x1, y, 0xCBA579, false);
            // The preview fills the row below its text line, minus the 4 px gap that entryHeight
            // added.
            if (entry.screenshotFile() != null) {
                int previewY = y + entry.lineHeight();
                int previewH = entryH - entry.lineHeight() - 4;
                drawScreenshotPreview(g, x1, previewY, x2, previewY + previewH, entry.screenshotFile());
            }
            y += entryH;
        }
    }

    /**
     * Copies the newest lines, at most 80, into a new list, then recomputes row texts, heights and
     * scroll bounds. Example: 130 lines give from = 50, keeping indices 50..129.
     */
    private void rebuildConversationCache(String partner) {
        List<ClientMessengerData.ChatLine> source = ClientMessengerData.getConversation(partner);
        if (source.isEmpty()) {
            cachedConversationEntries = List.of();
            cachedRenderEntries = List.of();
            cachedConversationTotalHeight = 0;
            return;
        }
        int from = Math.max(0, source.size() - MAX_RENDERED_CONVERSATION_ENTRIES);
        cachedConversationEntries = new ArrayList<>(source.subList(from, source.size()));
        rebuildRenderEntries();
        updateChatScrollBoundsFromCache();
    }

    /**
     * Sends the trimmed text to the selected partner and clears the field; a blank text or no
     * partner does nothing. No line is added to the conversation in this method.
     */
    private void sendMessage() {
        String partner = getSelectedPartner();
        if (partner == null || this.messageField == null) return;
        String text = this.messageField.m_94155_().trim();
        if (text.isEmpty()) return;
        // Marking the partner last active moves them to the top on the refresh below.
        ClientMessengerData.setLastActivePartner(partner);
        ModNetwork.sendToServer(new SendPrivateMessagePacket(partner, text));
        this.messageField.m_94144_("");
        // The bound update in refreshPlayers clamps this to the bottom of the conversation, and
        // the view stays there when the message arrives.
        chatScroll = Integer.MAX_VALUE;
        refreshPlayers();
    }

    /**
     * Opens the picker with this screen as parent; a chosen path goes to sendScreenshotFile, and
     * the cancel callback does nothing.
     */
    private void openScreenshotPicker() {
        if (this.f_96541_ == null) return;
        this.f_96541_.m_91152_(new ScreenshotPickerScreen(this, this::sendScreenshotFile, () -> {}));
    }

    /**
     * Loads the file through the size-limited loader and reports a missing or empty result, or an
     * oversize one, to the local player. Otherwise the bytes are queued, and the sent notice
     * appears before any chunk has left.
     */
    private void sendScreenshotFile(Path screenshotPath) {
        String partner = getSelectedPartner();
        if (partner == null || this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        byte[] bytes = ScreenshotTransferUtil.loadScreenshotBytes(screenshotPath, MAX_SCREENSHOT_BYTES);
        if (bytes == null || bytes.length == 0) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237115_("classmod.chat.screenshot_not_found"));
            return;
        }
        if (bytes.length > MAX_SCREENSHOT_BYTES) {
            this.f_96541_.f_91074_.m_213846_(Component.m_237115_("classmod.chat.screenshot_too_large"));
            return;
        }
        sendScreenshotInChunks(partner, bytes);
        this.f_96541_.f_91074_.m_213846_(Component.m_237115_("classmod.chat.screenshot_sent"));
    }

    /**
     * Null whenever selectedIndex is outside the list, including -1 and after the list shrinks.
     */
    private String getSelectedPartner() {
        return selectedIndex >= 0 && selectedIndex < onlinePlayers.size() ? onlinePlayers.get(selectedIndex) : null;
    }

    /**
     * With no partner, the scroll resets to 0. A partner other than the cached one gets a full
     * rebuild, which also sets the bounds; otherwise only the bounds are recomputed from the
     * cached height.
     */
    private void recalcChatScrollBounds() {
        String partner = getSelectedPartner();
        if (partner == null) {
            maxChatScroll = 0;
            chatScroll = 0;
            return;
        }
        if (cachedConversationPartner == null || !partner.equalsIgnoreCase(cachedConversationPartner)) {
            rebuildConversationCache(partner);
            cachedConversationPartner = partner;
            cachedConversationRevision = ClientMessengerData.getConversationRevision();
            return;
        }
        updateChatScrollBoundsFromCache();
    }

    /**
     * Example: a total of 900 px with 300 px visible gives maxChatScroll 600, and any larger
     * chatScroll is pulled back to it.
     */
    private void updateChatScrollBoundsFromCache() {
        int visiblePx = Math.max(1, bottomY - (topY + 26));
        maxChatScroll = Math.max(0, cachedConversationTotalHeight - visiblePx);
        chatScroll = Math.min(chatScroll, maxChatScroll);
    }

    /**
     * A click inside the list area picks the row under the cursor, taking the scroll into account,
     * and marks it last active; other clicks go to the widgets. Example: yTop 62, rowHeight 20,
     * usersScroll 30 and a click at y 95 give (95-62+30)/20 = 3.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int yTop = topY + 26;
        int yBottom = bottomY;
        if (mouseX >= padding && mouseX < padding + leftWidth && mouseY >= yTop && mouseY < yBottom) {
            int idx = (int) ((mouseY - yTop + usersScroll) / rowHeight);
            if (idx >= 0 && idx < onlinePlayers.size()) {
                selectedIndex = idx;
                String partner = onlinePlayers.get(idx);
                if (partner != null && !partner.isBlank()) {
                    ClientMessengerData.setLastActivePartner(partner);
                }
                // Clearing the key makes recalcChatScrollBounds rebuild the cache even if the
                // clicked name equals the cached one.
                cachedConversationPartner = null;
                cachedConversationRevision = -1;
                recalcChatScrollBounds();
                // The re-sort moves the clicked, now last-active, name to the top, and the
                // selection follows it by name.
                refreshPlayers();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The split is by x: left of leftWidth + 2*padding, which equals rightX, scrolls the list, and
     * anything else scrolls the chat. Steps double when Screen.m_96638_() is true. Example:
     * rowHeight 20 gives a step of 40, so delta 1 lowers usersScroll by 40 px.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int userStep = Math.max(18, rowHeight * 2);
        int chatStep = Math.max(36, f_96547_.f_92710_ * 5);
        if (Screen.m_96638_()) {
            userStep *= 2;
            chatStep *= 2;
        }
        if (mouseX < leftWidth + padding * 2) {
            usersScroll = (int) Math.max(0, Math.min(maxUsersScroll, usersScroll - delta * userStep));
            return true;
        } else {
            // Bounds are recomputed first, so the clamp uses the current cached height.
            recalcChatScrollBounds();
            chatScroll = (int) Math.max(0, Math.min(maxChatScroll, chatScroll - delta * chatStep));
            return true;
        }
    }

    /**
     * Key code 257 while the message field is focused sends the message; all other keys get the
     * default handling.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (this.messageField != null && this.messageField.m_93696_() && keyCode == 257) {
            sendMessage();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it keeps a prefix that fits widthPx minus
     * the width of "...", but no less than 8, and appends "...".
     */
    private String shorten(String text, int widthPx) {
        if (text == null) return "";
        if (this.f_96547_.m_92895_(text) <= widthPx) return text;
        String elided = this.f_96547_.m_92834_(text, Math.max(8, widthPx - this.f_96547_.m_92895_("..."))) + "...";
        return elided;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Every preview texture is released and the load queue is cleared before the default close
     * handling.
     */
    @Override
    public void m_7379_() {
        releasePreviewTexture();
        super.m_7379_();
    }

    /**
     * Each pass sends up to three chunks; the loop also ends as soon as the client or its
     * connection is missing.
     */
    @Override
    public void m_7861_() {
        // Queued screenshot chunks are sent before the screen goes away, so started uploads complete.
        while (!pendingScreenshotUploads.isEmpty() && this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            processPendingScreenshotUploads();
        }
        super.m_7861_();
    }

    /**
     * Derives every layout field from the screen size through GuiLayout; bottomY leaves room for
     * the button row above the input. Example: width 800, padding 14 and gap 6 give leftWidth 200,
     * rightX 228 and availableRight 558, a button width of 111 clamped to 96, and a field of
     * 558-192-12 = 354.
     */
    private void applyLayoutMetrics() {
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        this.padding = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        this.rowHeight = GuiLayout.clamp(18, 24, this.f_96544_ / 24);
        this.leftWidth = GuiLayout.clamp(90, 260, this.f_96543_ / 4);
        this.rightX = leftWidth + padding * 2;
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);
        this.inputY = GuiLayout.footerY(this.f_96544_, this.padding, controlH);
        this.topY = GuiLayout.subtitleY(this.f_96541_, this.f_96544_) + 8;
        this.bottomY = inputY - controlH - gap - 8;
        int availableRight = Math.max(1, this.f_96543_ - rightX - padding);
        int buttonW = GuiLayout.clamp(34, 96, availableRight / 5);
        this.inputFieldWidth = Math.max(48, availableRight - (buttonW * 2) - (gap * 2));
    }

    /**
     * The nanoTime value tags every chunk of one upload. The count rounds up: 50,000 bytes give 3
     * chunks of 24,000, 24,000 and 2,000 bytes.
     */
    private void sendScreenshotInChunks(String partner, byte[] bytes) {
        long uploadId = System.nanoTime();
        int total = (int) Math.ceil(bytes.length / (double) CHUNK_BYTES);
        pendingScreenshotUploads.add(new PendingScreenshotUpload(uploadId, partner, bytes, total));
    }

    /**
     * Spends the three-chunk budget on uploads in queue order, finishing the front upload before
     * starting the next. A finished upload is removed without advancing index, so the next one
     * shifts into place. Example: with uploads of 2 and 5 chunks, the first call sends A0, A1 and
     * B0, and the next sends B1 to B3.
     */
    private void processPendingScreenshotUploads() {
        if (pendingScreenshotUploads.isEmpty()) {
            return;
        }
        int budget = SCREENSHOT_CHUNKS_PER_TICK;
        int index = 0;
        while (index < pendingScreenshotUploads.size() && budget > 0) {
            PendingScreenshotUpload upload = pendingScreenshotUploads.get(index);
            while (upload.nextChunkIndex < upload.totalChunks && budget > 0) {
                int chunkIndex = upload.nextChunkIndex++;
                int from = chunkIndex * CHUNK_BYTES;
                int to = Math.min(upload.bytes.length, from + CHUNK_BYTES);
                // The last chunk is shorter whenever the length is not a multiple of 24,000.
                byte[] chunk = Arrays.copyOfRange(upload.bytes, from, to);
                ModNetwork.sendToServer(new SendPrivateScreenshotChunkPacket(
                        upload.uploadId,
                        upload.partner,
                        upload.totalChunks,
                        chunkIndex,
                        upload.bytes.length,
                        chunk
                ));
                budget--;
            }
            if (upload.nextChunkIndex >= upload.totalChunks) {
                pendingScreenshotUploads.remove(index);
            } else {
                index++;
            }
        }
    }

    /**
     * Draws a card at least 120 px wide, centered on the area, with a title and a dark image box.
     * A loaded texture is scaled to fit the box with its aspect ratio kept. Example: 1920x1080 in
     * a 300x150 box scales by 0.1389 to 267x150, offset 16 px. Until the texture is loaded, the
     * box stays empty.
     */
    private void drawScreenshotPreview(GuiGraphics g, int x1, int y1, int x2, int y2, String fileName) {
        int w = Math.max(20, x2 - x1);
        int h = Math.max(20, y2 - y1);
        int cardW = Math.max(120, w);
        int cardX = x1 + (w - cardW) / 2;
        GuiTheme.drawPanel(g, cardX, y1, cardW, h, GuiTheme.currentAccent());
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.chat.screenshot_preview"), cardX + 6, y1 + 4, 0xCBA579, false);

        int imgX = cardX + 6;
        int imgY = y1 + 16;
        int imgW = cardW - 12;
        int imgH = h - 22;
        g.m_280509_(imgX, imgY, imgX + imgW, imgY + imgH, GuiTheme.withAlpha(160, 0x17120F));

        PreviewAsset asset = ensurePreviewTexture(fileName);
        if (asset != null) {
            int srcW = Math.max(1, asset.width());
            int srcH = Math.max(1, asset.height());
            float scale = Math.min((float) imgW / (float) srcW, (float) imgH / (float) srcH);
            int drawW = Math.max(1, Math.round(srcW * scale));
            int drawH = Math.max(1, Math.round(srcH * scale));
            int drawX = imgX + (imgW - drawW) / 2;
            int drawY = imgY + (imgH - drawH) / 2;
            g.m_280411_(asset.location(), drawX, drawY, drawW, drawH, 0, 0, srcW, srcH, srcW, srcH);
        }
    }

    /**
     * A hit returns the asset and, through the access-ordered map, marks it most recent; a miss
     * queues a load and returns null for this frame.
     */
    private PreviewAsset ensurePreviewTexture(String fileName) {
        if (this.f_96541_ == null || fileName == null || fileName.isBlank()) {
            return null;
        }
        String key = previewKey(fileName);
        PreviewAsset cached = previewAssets.get(key);
        if (cached != null) {
            return cached;
        }
        enqueuePreviewLoad(fileName);
        return null;
    }

    /**
     * Files that are already loaded or already queued are skipped; a false result from add detects
     * the queued case.
     */
    private void enqueuePreviewLoad(String fileName) {
        if (fileName == null || fileName.isBlank()) {
            return;
        }
        String key = previewKey(fileName);
        if (previewAssets.containsKey(key) || !queuedPreviewLoads.add(key)) {
            return;
        }
        previewLoadQueue.addLast(fileName);
    }

    /**
     * Each call consumes at most one queue entry, whether that entry starts a load or is skipped,
     * and then restarts the cooldown.
     */
    private void processPendingPreviewLoads() {
        if (previewLoadQueue.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastPreviewLoadMs < PREVIEW_LOAD_COOLDOWN_MS) {
            return;
        }
        int budget = PREVIEW_LOADS_PER_TICK;
        while (budget-- > 0 && !previewLoadQueue.isEmpty()) {
            String fileName = previewLoadQueue.pollFirst();
            if (fileName == null || fileName.isBlank()) {
                continue;
            }
            String key = previewKey(fileName);
            if (previewAssets.containsKey(key)) {
                queuedPreviewLoads.remove(key);
                continue;
            }
            loadPreviewTextureAsync(fileName, key);
        }
        lastPreviewLoadMs = now;
    }

    /**
     * Resolves the name inside the inbox directory and unqueues the key if the path is invalid,
     * leaves the inbox after normalization, or is not a regular file. Decoding runs on the default
     * async executor of CompletableFuture, and the result is handed back through client.execute.
     */
    private void loadPreviewTextureAsync(String fileName, String key) {
        Minecraft client = this.f_96541_;
        if (client == null || fileName == null || fileName.isBlank()) {
            queuedPreviewLoads.remove(key);
            return;
        }
        Path inbox = ScreenshotTransferUtil.getInboxDir().toAbsolutePath().normalize();
        Path file;
        try {
            file = inbox.resolve(fileName).normalize();
        } catch (InvalidPathException e) {
            queuedPreviewLoads.remove(key);
            return;
        }
        // Comparing normalized absolute paths rejects names such as "../x" that point outside the
        // inbox.
        if (!file.startsWith(inbox) || !Files.isRegularFile(file)) {
            queuedPreviewLoads.remove(key);
            return;
        }
        CompletableFuture.supplyAsync(() -> {
            try (InputStream in = Files.newInputStream(file)) {
                return NativeImage.m_85058_(in);
            } catch (Exception ignored) {
                return null;
            }
        }).thenAccept(image -> client.execute(() -> {
            // The key is unqueued first, so a failed decode can be queued again when the row is
            // next drawn.
            queuedPreviewLoads.remove(key);
            if (image == null) {
                return;
            }
            // Ignore stale callbacks if user already left this screen.
            if (client.f_91080_ != this) {
                image.close();
                return;
            }
            // If an asset for this key already exists, the new image is closed rather than
            // replacing it.
            if (previewAssets.containsKey(key)) {
                image.close();
                return;
            }
            int w = Math.max(1, image.m_84982_());
            int h = Math.max(1, image.m_85084_());
            DynamicTexture texture = new DynamicTexture(image);
            // The nanoTime suffix gives each registered texture its own location.
            ResourceLocation location = client.m_91097_().m_118490_("classmod/chat_preview_" + System.nanoTime(), texture);
            previewAssets.put(key, new PreviewAsset(location, texture, w, h));
            evictOldPreviews();
            // The real dimensions replace the 16:9 estimate in the row heights, so the rows and
            // scroll bounds are rebuilt.
            rebuildRenderEntries();
            updateChatScrollBoundsFromCache();
        }));
    }

    /**
     * Removes from the front, the least recently accessed entry, unregistering and closing each
     * texture until at most 24 remain.
     */
    private void evictOldPreviews() {
        while (previewAssets.size() > MAX_CACHED_PREVIEWS) {
            Map.Entry<String, PreviewAsset> oldest = previewAssets.entrySet().iterator().next();
            previewAssets.remove(oldest.getKey());
            Minecraft.m_91087_().m_91097_().m_118513_(oldest.getValue().location());
            oldest.getValue().texture().close();
        }
    }

    /**
     * Failures are caught per asset, so one failure does not stop the rest from being released;
     * afterwards the cache and both queue structures are emptied.
     */
    private void releasePreviewTexture() {
        for (PreviewAsset asset : previewAssets.values()) {
            try {
                Minecraft.m_91087_().m_91097_().m_118513_(asset.location());
                asset.texture().close();
            } catch (Exception ignored) {
            }
        }
        previewAssets.clear();
        previewLoadQueue.clear();
        queuedPreviewLoads.clear();
    }

    /**
     * Recognizes messages that start exactly with "[Screenshot] " and returns the trimmed
     * remainder as the file name, or null when the prefix or name is missing. Example:
     * "[Screenshot]  shot.png " gives "shot.png".
     */
    static String screenshotFileFromMessage(String msg) {
        if (msg == null) {
            return null;
        }
        String prefix = "[Screenshot] ";
        if (!msg.startsWith(prefix)) {
            return null;
        }
        String value = msg.substring(prefix.length()).trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * The image width is at least 120, the height at least 48, and the aspect ratio at least 0.1.
     * Example: contentWidth 400 at 16:9 gives width 388 and height round(388*9/16) = 218, plus 22
     * makes 240, which is clamped to 220.
     */
    private int computePreviewHeightForEntry(String screenshotFile, int contentWidth) {
        int srcW = 16;
        int srcH = 9;
        PreviewAsset asset = previewAssets.get(previewKey(screenshotFile == null ? "" : screenshotFile));
        if (asset != null) {
            srcW = Math.max(1, asset.width());
            srcH = Math.max(1, asset.height());
        }
        // Height follows the image's aspect ratio, assuming 16:9 until the preview is loaded.
        float aspect = (float) srcW / (float) srcH;
        int cardPadY = 22;
        int targetImgW = Math.max(120, contentWidth - 12);
        int targetImgH = Math.max(48, Math.round(targetImgW / Math.max(0.1f, aspect)));
        int total = targetImgH + cardPadY;
        return GuiLayout.clamp(78, 220, total);
    }

    /**
     * A text-only line takes lineH; a screenshot line adds a 4 px gap and the preview height.
     */
    private int entryHeight(String screenshotFile, int contentWidth, int lineH) {
        if (screenshotFile == null) {
            return lineH;
        }
        return lineH + 4 + computePreviewHeightForEntry(screenshotFile, contentWidth);
    }

    /**
     * For screenshot messages, a translated placeholder in brackets replaces the file name.
     */
    private String formatChatLine(ClientMessengerData.ChatLine line) {
        java.util.Date date = new java.util.Date(line.timestamp());
        String time = TIME_FMT.format(date);
        String file = screenshotFileFromMessage(line.message());
        return file != null
                ? "[" + time + "] " + line.senderName() + ": [" + Component.m_237115_("classmod.chat.screenshot_inline").getString() + "]"
                : "[" + time + "] " + line.senderName() + ": " + line.message();
    }

    /**
     * The content width matches the x1..x2 range that renderConversation receives. Preview loads
     * are queued for every screenshot line in the cached window, so they start before those rows
     * are scrolled into view.
     */
    private void rebuildRenderEntries() {
        if (cachedConversationEntries.isEmpty()) {
            cachedRenderEntries = List.of();
            cachedConversationTotalHeight = 0;
            return;
        }
        int contentW = Math.max(32, this.f_96543_ - padding - 8 - (rightX + 8));
        int lineH = f_96547_.f_92710_ + 4;
        ArrayList<ConversationRenderEntry> entries = new ArrayList<>(cachedConversationEntries.size());
        int total = 0;
        for (ClientMessengerData.ChatLine line : cachedConversationEntries) {
            String file = screenshotFileFromMessage(line.message());
            if (file != null) {
                enqueuePreviewLoad(file);
            }
            String text = formatChatLine(line);
            int h = entryHeight(file, contentW, lineH);
            entries.add(new ConversationRenderEntry(text, file, lineH, h));
            total += h;
        }
        cachedRenderEntries = entries;
        cachedConversationTotalHeight = total;
    }

    /**
     * Flips the pinned flag and refreshes, which re-sorts the list while the selection follows the
     * name.
     */
    private void togglePinSelectedPartner() {
        String partner = getSelectedPartner();
        if (partner == null || partner.isBlank()) {
            return;
        }
        boolean pinned = ClientMessengerData.isPinnedPartner(partner);
        ClientMessengerData.setPinnedPartner(partner, !pinned);
        refreshPlayers();
    }

    private Component pinButtonLabel() {
        String partner = getSelectedPartner();
        if (partner == null || partner.isBlank()) {
            return Component.m_237115_("classmod.chat.pin").m_130938_(s -> s.m_131136_(false));
        }
        boolean pinned = ClientMessengerData.isPinnedPartner(partner);
        return Component.m_237115_(pinned ? "classmod.chat.unpin" : "classmod.chat.pin").m_130938_(s -> s.m_131136_(false));
    }

    /**
     * Typing counts only when the field is focused and holds non-blank text.
     */
    private long computeNetworkPollIntervalMs() {
        boolean typing = messageField != null && messageField.m_93696_() && !messageField.m_94155_().isBlank();
        boolean transferring = !pendingScreenshotUploads.isEmpty();
        if (typing || transferring) {
            return NETWORK_REFRESH_INTERVAL_ACTIVE_MS;
        }
        return NETWORK_REFRESH_INTERVAL_IDLE_MS;
    }

    /**
     * Trimming and lowercasing with the ROOT locale make names that differ only in case or
     * surrounding spaces share one cache entry.
     */
    private static String previewKey(String fileName) {
        return fileName == null ? "" : fileName.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * A registered texture with its location and the decoded size used for scaling and row
     * heights.
     */
    private record PreviewAsset(ResourceLocation location, DynamicTexture texture, int width, int height) {
    }

    /**
     * A precomputed row: display text, screenshot file or null, text line height, and full height
     * including any preview.
     */
    private record ConversationRenderEntry(String lineText, String screenshotFile, int lineHeight, int height) {
    }

    /**
     * Progress of one upload: nextChunkIndex advances as chunks are sent, and the upload is done
     * when it reaches totalChunks.
     */
    private static final class PendingScreenshotUpload {
        private final long uploadId;
        private final String partner;
        private final byte[] bytes;
        private final int totalChunks;
        private int nextChunkIndex;

        private PendingScreenshotUpload(long uploadId, String partner, byte[] bytes, int totalChunks) {
            this.uploadId = uploadId;
            this.partner = partner;
            this.bytes = bytes;
            this.totalChunks = totalChunks;
            this.nextChunkIndex = 0;
        }
    }
}
