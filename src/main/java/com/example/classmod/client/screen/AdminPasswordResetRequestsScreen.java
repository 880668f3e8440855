/*
 * Lists pending password reset requests for an admin, with approve and deny buttons for each
 * visible entry, scroll arrows, a button that switches to AdminRequestsScreen and a close button.
 * m_7856_ copies the requests from ClientPasswordResetRequestManager into a local list, clears the
 * manager's new-request flag, works out the panel geometry and how many rows fit, and then calls
 * rebuildButtons. The buttons and m_88315_ both read requests, scrollOffset and visibleEntries.
 * Every change to those fields is followed by rebuildButtons, so each button's captured index
 * still matches the row drawn beside it. Responding sends a packet to the server and removes the
 * entry from the local copy.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientPasswordResetRequestManager;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.data.PasswordResetRequest;
import com.example.classmod.network.AdminRespondPasswordResetRequestPacket;
import com.example.classmod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Admin screen for handling password reset requests.
 */
public class AdminPasswordResetRequestsScreen extends Screen {
    
    /**
     * Local snapshot taken in m_7856_. Approving or denying removes entries from it without
     * reloading from the manager.
     */
    private List<PasswordResetRequest> requests = new ArrayList<>();
    /**
     * Index in requests of the first row shown. m_7856_ and scroll keep it between 0 and
     * requests.size() - visibleEntries.
     */
    private int scrollOffset = 0;
    
    /**
     * Advances by 0.05 on each m_86600_ call and drives the fade-in and the background animation.
     */
    private float screenTimeSeconds = 0f;

    /**
     * Vertical pitch of each row. Panels are drawn 5 pixels shorter, which leaves a gap between
     * rows.
     */
    private static final int ENTRY_HEIGHT = 65;

    /**
     * Upper bound on rows. The count actually used, visibleEntries, can be smaller when the height
     * is short.
     */
    private static final int VISIBLE_ENTRIES = 4;

    private int panelWidth;

    private int panelX;

    private int listStartY;

    private int visibleEntries;
    
    public AdminPasswordResetRequestsScreen() {
        super(Component.m_237115_("classmod.auth.reset.requests.title").m_130938_(style -> style.m_131136_(false)));
    }
    
    @Override
    protected void m_7856_() {
        requests = new ArrayList<>(ClientPasswordResetRequestManager.getRequests());
        ClientPasswordResetRequestManager.clearNewRequestFlag();
        // Screen width minus padding on both sides, clamped to 180..500. For example, f_96543_ 400
        // with an outer pad of 20 gives 360, and the next line centers it at panelX 20.
        panelWidth = Math.max(180, Math.min(500, f_96543_ - GuiLayout.outerPad(f_96543_, f_96544_) * 2));
        panelX = (f_96543_ - panelWidth) / 2;
        listStartY = GuiLayout.subtitleY(f_96544_) + 44;
        int closeY = f_96544_ - GuiLayout.outerPad(f_96543_, f_96544_) - 22;
        // Rows that fit between the list top and the close button, less 6 pixels, clamped to 1..4.
        // For example, closeY 300 and listStartY 80 give (300-80-6)/65 = 3.
        visibleEntries = Math.max(1, Math.min(VISIBLE_ENTRIES, (closeY - listStartY - 6) / ENTRY_HEIGHT));
        // Re-clamps an offset kept from an earlier layout, so a resize or a shorter list cannot
        // leave the view past the end. With 2 requests and 3 rows the offset becomes 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, Math.max(0, requests.size() - visibleEntries)));

        rebuildButtons();
    }
    
    private void rebuildButtons() {
        m_169413_();
        int startY = listStartY;
        int accent = GuiTheme.currentAccent();
        int controlH = GuiLayout.controlHeight(f_96544_);
        int navY = GuiLayout.subtitleY(f_96544_) + 18;
        int closeY = f_96544_ - GuiLayout.outerPad(f_96543_, f_96544_) - controlH;

        int navButtonWidth = Math.min(280, panelWidth - 20);
        m_142416_(new AnimatedButton(
            panelX + (panelWidth - navButtonWidth) / 2, navY,
            navButtonWidth, controlH,
            Component.m_237115_("classmod.requests.open_class_requests").m_130938_(s -> s.m_131136_(false)),
            btn -> {
                if (f_96541_ != null) {
                    f_96541_.m_91152_(new AdminRequestsScreen());
                }
            },
            accent
        ));

        // Only rows that exist get buttons. With 5 requests, offset 3 and 4 visible rows, min(4,
        // 2) creates two pairs.
        for (int i = 0; i < Math.min(visibleEntries, requests.size() - scrollOffset); i++) {
            int entryY = startY + (i * ENTRY_HEIGHT);
            // Each lambda captures the absolute list index, so the buttons must be rebuilt
            // whenever the list or the offset changes.
            final int index = i + scrollOffset;
            
            // Approve and deny sit 160 and 85 pixels in from the panel's right side, 18 pixels
            // below the row top.
            m_142416_(new AnimatedButton(
                panelX + panelWidth - 160, entryY + 18,
                70, 20,
                Component.m_237115_("classmod.requests.approve").m_130938_(s -> s.m_131136_(false)),
                btn -> respondToRequest(index, true),
                0x88FF88  
            ));
            
            m_142416_(new AnimatedButton(
                panelX + panelWidth - 85, entryY + 18,
                70, 20,
                Component.m_237115_("classmod.requests.deny").m_130938_(s -> s.m_131136_(false)),
                btn -> respondToRequest(index, false),
                0xFF8888  
            ));
        }

        // The up arrow appears only when rows are hidden above. Its x is capped at f_96543_ - 24
        // so it stays on screen when the panel reaches the edge.
        if (scrollOffset > 0) {
            m_142416_(new AnimatedButton(
                Math.min(f_96543_ - 24, panelX + panelWidth + 4), listStartY,
                20, 20,
                Component.m_237113_("^").m_130938_(s -> s.m_131136_(false)),
                btn -> scroll(-1),
                accent
            ));
        }
        // The down arrow appears only when rows remain below. Its y is at least 24 below the list
        // top, so it never overlaps the up arrow.
        if (scrollOffset + visibleEntries < requests.size()) {
            m_142416_(new AnimatedButton(
                Math.min(f_96543_ - 24, panelX + panelWidth + 4), Math.max(listStartY + 24, closeY - 28),
                20, 20,
                Component.m_237113_("v").m_130938_(s -> s.m_131136_(false)),
                btn -> scroll(1),
                accent
            ));
        }

        m_142416_(new AnimatedButton(
            f_96543_ / 2 - 50, closeY,
            100, controlH,
            Component.m_237115_("classmod.requests.close").m_130938_(s -> s.m_131136_(false)),
            btn -> m_7379_(),
            accent
        ));
    }

    private void scroll(int direction) {
        // Keeps the offset at or below size - visibleEntries. The outer max holds it at 0 when the
        // list is shorter than visibleEntries and that bound is negative.
        scrollOffset = Math.max(0, Math.min(requests.size() - visibleEntries, scrollOffset + direction));
        rebuildButtons();
    }
    
    private void respondToRequest(int index, boolean approved) {
        // Ignores an index that is no longer in the list.
        if (index >= 0 && index < requests.size()) {
            PasswordResetRequest request = requests.get(index);
            // The server is told only the player's id and the approve or deny flag.
            ModNetwork.sendToServer(new AdminRespondPasswordResetRequestPacket(request.getPlayerId(), approved));

            requests.remove(index);
            // If the removal left the offset at or past the end, it jumps back to the last page.
            // For example, offset 4 with 4 remaining requests and 4 rows becomes 0.
            if (scrollOffset > 0 && scrollOffset >= requests.size()) {
                scrollOffset = Math.max(0, requests.size() - visibleEntries);
            }
            rebuildButtons();
        }
    }
    
    @Override
    public void m_86600_() {
        super.m_86600_();

        // Uses a fixed 0.05 step per call, regardless of frame rate. The AnimatedButton children
        // get the same step below.
        screenTimeSeconds += 0.05f;

        m_6702_().forEach(child -> {
            if (child instanceof AnimatedButton animButton) {
                animButton.tick(0.05f);
            }
        });
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {

        // Reaches full opacity once screenTimeSeconds reaches 0.5.
        float fadeIn = Math.min(1f, screenTimeSeconds * 2f);

        int accent = GuiTheme.currentAccent();
        // partialTick times 0.05 interpolates the animation time between m_86600_ calls.
        ClassMenuBackgroundRenderer.render(guiGraphics, f_96543_, f_96544_, fadeIn, screenTimeSeconds + partialTick * 0.05F, accent, mouseX, mouseY);

        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, GuiLayout.titleY(f_96541_, f_96544_), 0xF0E0CC);

        guiGraphics.m_280653_(f_96547_, 
            Component.m_237110_("classmod.requests.count", requests.size()),
            f_96543_ / 2, 34, 0xCBA579);

        if (requests.isEmpty()) {
            guiGraphics.m_280653_(f_96547_, 
                Component.m_237115_("classmod.requests.empty"),
                f_96543_ / 2, f_96544_ / 2, 0x9E8060);
        } else {

            int startY = listStartY;
            
            for (int i = 0; i < Math.min(visibleEntries, requests.size() - scrollOffset); i++) {
                int index = i + scrollOffset;
                if (index >= requests.size()) break;
                
                PasswordResetRequest request = requests.get(index);
                int entryY = startY + (i * ENTRY_HEIGHT);

                GuiTheme.drawPanel(guiGraphics, panelX, entryY, panelWidth, ENTRY_HEIGHT - 5, accent);

                guiGraphics.m_280614_(f_96547_, 
                    Component.m_237110_("classmod.requests.player", request.getPlayerName()),
                    panelX + 10, entryY + 5, 0xF0E0CC, true);

                String reason = request.getReason();
                // Reasons longer than 55 characters are cut to 52 plus an ellipsis, so the shown
                // text is at most 55 characters.
                if (reason.length() > 55) {
                    reason = reason.substring(0, 52) + "...";
                }
                guiGraphics.m_280430_(f_96547_, 
                    Component.m_237110_("classmod.requests.reason", reason),
                    panelX + 10, entryY + 20, 0xCBA579);

                // Age in whole minutes from the millisecond timestamp. Under 1 shows just now,
                // under 60 shows minutes, and anything longer shows whole hours, so 125 minutes
                // reads as 2.
                long minutesAgo = (System.currentTimeMillis() - request.getTimestamp()) / (1000 * 60);
                String timeStr;
                if (minutesAgo < 1) {
                    timeStr = Component.m_237115_("classmod.requests.just_now").getString();
                } else if (minutesAgo < 60) {
                    timeStr = Component.m_237110_("classmod.requests.minutes_ago", minutesAgo).getString();
                } else {
                    timeStr = Component.m_237110_("classmod.requests.hours_ago", minutesAgo / 60).getString();
                }
                guiGraphics.m_280488_(f_96547_, timeStr, panelX + 10, entryY + 40, 0x9E8060);
            }
        }

        // The superclass call comes after the panels, so whatever it draws appears over them. The
        // performance overlay is drawn last of all.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, f_96547_, f_96543_, f_96544_);
    }
    
    @Override
    public boolean m_7043_() {
        return false;
    }
}
