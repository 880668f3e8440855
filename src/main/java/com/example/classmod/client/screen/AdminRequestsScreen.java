/*
 * Lists pending class change requests for an admin, with approve and deny buttons for each visible
 * entry, scroll arrows, a button that switches to AdminPasswordResetRequestsScreen and a close
 * button. m_7856_ copies the requests from ClientRequestManager, clears the manager's new-request
 * flag, then sizes the rows, buttons and list position from GuiLayout's control height and content
 * gap before calling rebuildButtons. Each drawn row shows the player, the current class name
 * resolved through ClassManager, the reason and the age. The buttons capture list indices, so
 * scrolling and responding both end with rebuildButtons. Responding sends
 * AdminRespondRequestPacket and removes the entry from the local list.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientRequestManager;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.data.ClassChangeRequest;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.example.classmod.network.AdminRespondRequestPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Admin screen for viewing and processing class change requests.
 */
public class AdminRequestsScreen extends Screen {
    
    /**
     * Local snapshot taken in m_7856_. Responses remove entries from it without rereading
     * ClientRequestManager.
     */
    private List<ClassChangeRequest> requests = new ArrayList<>();
    /**
     * First list index shown. m_7856_ and scroll keep it between 0 and requests.size() -
     * visibleEntries.
     */
    private int scrollOffset = 0;
    
    /**
     * Grows by 0.05 per m_86600_ call and feeds the fade-in and the background animation time.
     */
    private float screenTimeSeconds = 0f;

    private static final int ENTRY_HEIGHT = 65;

    private static final int VISIBLE_ENTRIES = 4;

    private int panelWidth;

    private int panelX;

    private int listStartY;

    private int visibleEntries;

    /**
     * Row pitch computed in m_7856_. Every row position and panel height in this class uses it.
     */
    private int entryHeight;
    
    public AdminRequestsScreen() {
        super(Component.m_237115_("classmod.requests.title").m_130938_(style -> style.m_131136_(false)));
    }
    
    @Override
    protected void m_7856_() {
        requests = new ArrayList<>(ClientRequestManager.getRequests());
        ClientRequestManager.clearNewRequestFlag();
        int outerPad = GuiLayout.outerPad(f_96541_, f_96543_, f_96544_);
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        int gap = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        // Three controls plus two gaps, kept between 54 and 84. For example, controlH 20 and gap 6
        // give 72.
        entryHeight = GuiLayout.clamp(54, 84, controlH * 3 + gap * 2);
        panelWidth = Math.max(180, Math.min(500, f_96543_ - outerPad * 2));
        panelX = (f_96543_ - panelWidth) / 2;
        // Leaves room below the subtitle for the navigation button, which rebuildButtons places at
        // subtitle + gap + 8.
        listStartY = GuiLayout.subtitleY(f_96541_, f_96544_) + controlH + gap + 12;
        int closeY = GuiLayout.footerY(f_96544_, outerPad, controlH);
        // Rows that fit above the footer, less one gap, limited to 1..VISIBLE_ENTRIES. For
        // example, closeY 320, listStartY 90, gap 6 and entryHeight 72 give 224/72 = 3.
        visibleEntries = Math.max(1, Math.min(VISIBLE_ENTRIES, (closeY - listStartY - gap) / entryHeight));
        // Pulls back an offset carried over from an earlier layout so the last page is still full,
        // or sets it to 0 when everything fits.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, requests.size() - visibleEntries)));

        rebuildButtons();
    }
    
    private void rebuildButtons() {
        m_169413_();
        int startY = listStartY;
        int accent = GuiTheme.currentAccent();
        int controlH = GuiLayout.controlHeight(f_96541_, f_96544_);
        int gap = GuiLayout.contentGap(f_96541_, f_96543_, f_96544_);
        int navY = GuiLayout.subtitleY(f_96541_, f_96544_) + gap + 8;
        int closeY = GuiLayout.footerY(f_96544_, GuiLayout.outerPad(f_96541_, f_96543_, f_96544_), controlH);

        int navButtonWidth = Math.min(280, panelWidth - gap * 2);
        m_142416_(new AnimatedButton(
            panelX + (panelWidth - navButtonWidth) / 2, navY,
            navButtonWidth, controlH,
            Component.m_237115_("classmod.requests.open_password_reset_requests").m_130938_(s -> s.m_131136_(false)),
            btn -> {
                if (f_96541_ != null) {
                    f_96541_.m_91152_(new AdminPasswordResetRequestsScreen());
                }
            },
            accent
        ));

        // Gives buttons only to rows that exist, up to visibleEntries. Each lambda keeps the
        // absolute index i + scrollOffset.
        for (int i = 0; i < Math.min(visibleEntries, requests.size() - scrollOffset); i++) {
            int entryY = startY + (i * entryHeight);
            final int index = i + scrollOffset;
            
            // Centers the buttons vertically in the row. entryHeight 72 and controlH 20 put them
            // 26 pixels below the row top.
            int actionsY = entryY + (entryHeight - controlH) / 2;
            int actionGap = GuiLayout.clamp(4, 10, gap);
            // Each action button takes a fifth of the inner panel width, kept within 58..90. A
            // panelWidth of 400 gives 370/5 = 74.
            int actionW = GuiLayout.clamp(58, 90, (panelWidth - 30) / 5);
            // Approve sits left of deny with actionGap between them, and deny ends 12 pixels
            // inside the panel's right edge.
            m_142416_(new AnimatedButton(
                panelX + panelWidth - (actionW * 2) - actionGap - 12, actionsY,
                actionW, controlH,
                Component.m_237115_("classmod.requests.approve").m_130938_(s -> s.m_131136_(false)),
                btn -> respondToRequest(index, true),
                0x88FF88
            ));
            
            m_142416_(new AnimatedButton(
                panelX + panelWidth - actionW - 12, actionsY,
                actionW, controlH,
                Component.m_237115_("classmod.requests.deny").m_130938_(s -> s.m_131136_(false)),
                btn -> respondToRequest(index, false),
                0xFF8888
            ));
        }

        // The up arrow appears only when rows are hidden above. It is a controlH square whose x is
        // capped so its right edge stays 4 pixels inside the screen.
        if (scrollOffset > 0) {
            m_142416_(new AnimatedButton(
                Math.min(f_96543_ - controlH - 4, panelX + panelWidth + 4), listStartY,
                controlH, controlH,
                Component.m_237113_("^").m_130938_(s -> s.m_131136_(false)),
                btn -> scroll(-1),
                accent
            ));
        }
        // The down arrow appears only when rows remain below. It sits just above the close button,
        // but never closer than one control plus 4 pixels to the list top, so it cannot overlap
        // the up arrow.
        if (scrollOffset + visibleEntries < requests.size()) {
            m_142416_(new AnimatedButton(
                Math.min(f_96543_ - controlH - 4, panelX + panelWidth + 4), Math.max(listStartY + controlH + 4, closeY - controlH - 6),
                controlH, controlH,
                Component.m_237113_("v").m_130938_(s -> s.m_131136_(false)),
                btn -> scroll(1),
                accent
            ));
        }

        // The close button is a third of the panel width, kept within 96..140, and centered on the
        // screen.
        int closeW = GuiLayout.clamp(96, 140, panelWidth / 3);
        m_142416_(new AnimatedButton(
            f_96543_ / 2 - closeW / 2, closeY,
            closeW, controlH,
            Component.m_237115_("classmod.requests.close").m_130938_(s -> s.m_131136_(false)),
            btn -> m_7379_(),
            accent
        ));
    }

    private void scroll(int direction) {
        // The inner bound goes negative when the list is shorter than visibleEntries, and the
        // outer max then keeps the offset at 0.
        scrollOffset = Math.max(0, Math.min(requests.size() - visibleEntries, scrollOffset + direction));
        rebuildButtons();
    }
    
    private void respondToRequest(int index, boolean approved) {
        // Skips an index that has gone out of range.
        if (index >= 0 && index < requests.size()) {
            ClassChangeRequest request = requests.get(index);
            // Only the requester's id and the decision are sent. The request itself is identified
            // server-side by that id.
            ModNetwork.sendToServer(new AdminRespondRequestPacket(request.getPlayerId(), approved));

            requests.remove(index);
            // After a removal, an offset at or past the new end is moved back so the last page is
            // visible. For example, offset 4 with 4 left and 3 rows becomes 1.
            if (scrollOffset > 0 && scrollOffset >= requests.size()) {
                scrollOffset = Math.max(0, requests.size() - visibleEntries);
            }
            rebuildButtons();
        }
    }
    
    @Override
    public void m_86600_() {
        super.m_86600_();

        // Fixed 0.05 step per call, passed in the same way to each AnimatedButton child.
        screenTimeSeconds += 0.05f;

        m_6702_().forEach(child -> {
            if (child instanceof AnimatedButton animButton) {
                animButton.tick(0.05f);
            }
        });
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {

        // Full opacity after half a unit of screenTimeSeconds.
        float fadeIn = Math.min(1f, screenTimeSeconds * 2f);

        int accent = GuiTheme.currentAccent();
        // partialTick scaled by 0.05 smooths the animation time between m_86600_ calls.
        ClassMenuBackgroundRenderer.render(guiGraphics, f_96543_, f_96544_, fadeIn, screenTimeSeconds + partialTick * 0.05F, accent, mouseX, mouseY);

        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, GuiLayout.titleY(f_96541_, f_96544_), 0xF0E0CC);

        guiGraphics.m_280653_(f_96547_, 
            Component.m_237110_("classmod.requests.count", requests.size()),
            f_96543_ / 2, GuiLayout.subtitleY(f_96541_, f_96544_), 0xCBA579);

        if (requests.isEmpty()) {
            guiGraphics.m_280653_(f_96547_, 
                Component.m_237115_("classmod.requests.empty"),
                f_96543_ / 2, f_96544_ / 2, 0x9E8060);
        } else {

            int startY = listStartY;
            
            for (int i = 0; i < Math.min(visibleEntries, requests.size() - scrollOffset); i++) {
                int index = i + scrollOffset;
                if (index >= requests.size()) break;
                
                ClassChangeRequest request = requests.get(index);
                int entryY = startY + (i * entryHeight);

                GuiTheme.drawPanel(guiGraphics, panelX, entryY, panelWidth, entryHeight - 5, accent);

                guiGraphics.m_280614_(f_96547_, 
                    Component.m_237110_("classmod.requests.player", request.getPlayerName()),
                    panelX + 10, entryY + 5, 0xF0E0CC, true);

                // Looks up the requester's current class. When ClassManager has no match, the
                // localized no_class text is shown instead.
                String className = ClassManager.getClass(request.getCurrentClassId())
                    .map(ClassDefinition::getDisplayName)
                    .orElse(Component.m_237115_("classmod.requests.no_class").getString());
                // The class line's offset is entryHeight/4 kept within 16..22, and the reason
                // line's offset is entryHeight/2 kept within 29..36. With entryHeight 72 they land
                // 18 and 36 pixels below the row top.
                guiGraphics.m_280430_(f_96547_, 
                    Component.m_237110_("classmod.requests.current_class", className),
                    panelX + 10, entryY + GuiLayout.clamp(16, 22, entryHeight / 4), 0xCBA579);

                String reason = request.getReason();
                // Reasons over 50 characters become 47 plus an ellipsis, so the shown text is at
                // most 50 characters.
                if (reason.length() > 50) {
                    reason = reason.substring(0, 47) + "...";
                }
                guiGraphics.m_280430_(f_96547_, 
                    Component.m_237110_("classmod.requests.reason", reason),
                    panelX + 10, entryY + GuiLayout.clamp(29, 36, entryHeight / 2), 0xCBA579);

                // Whole minutes since the timestamp. Under 1 shows just now, under 60 shows
                // minutes, otherwise whole hours, so 90 minutes shows 1.
                long minutesAgo = (System.currentTimeMillis() - request.getTimestamp()) / (1000 * 60);
                String timeStr;
                if (minutesAgo < 1) {
                    timeStr = Component.m_237115_("classmod.requests.just_now").getString();
                } else if (minutesAgo < 60) {
                    timeStr = Component.m_237110_("classmod.requests.minutes_ago", minutesAgo).getString();
                } else {
                    timeStr = Component.m_237110_("classmod.requests.hours_ago", minutesAgo / 60).getString();
                }
                // Anchored 20 pixels above the row's bottom so the time line follows entryHeight.
                guiGraphics.m_280488_(f_96547_, timeStr, panelX + 10, entryY + entryHeight - 20, 0x9E8060);
            }
        }

        // Drawn after the row panels, so the superclass output appears on top. The performance
        // overlay comes last.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, f_96547_, f_96543_, f_96544_);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
