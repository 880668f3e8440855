/*
 * Shows a centred text field with submit and cancel buttons, and sends the typed reason to the
 * server as a class change request. Init sizes the controls from the screen size and recreates the
 * field while keeping any text already typed. The tick counter drives the background fade-in
 * during rendering.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.RequestClassChangePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A small screen that asks the player why they would like to change their class.
 * The typed reason is sent to the server.
 */
public class RequestClassChangeScreen extends Screen {
    /**
     * Recreated on every init; the previous instance is read first so its text carries over.
     */
    private EditBox reasonField;
    /**
     * Advanced by 0.05 per tick and used both for the fade-in and for background animation time.
     */
    private float screenTimeSeconds = 0.0F;

    public RequestClassChangeScreen() {
        super(Component.m_237115_("classmod.request.title").m_130938_(style -> style.m_131136_(false)));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        // The field is bounded between 120 and 300 pixels wide. For example, a width of 500 with
        // padding 10 gives min(300, 480) = 300.
        int inputW = Math.max(120, Math.min(300, this.f_96543_ - GuiLayout.outerPad(this.f_96543_, this.f_96544_) * 2));
        int inputH = GuiLayout.controlHeight(this.f_96544_);
        int buttonGap = GuiLayout.contentGap(this.f_96543_, this.f_96544_);
        // With inputW 300 and a gap of 6, (300-6)/2 = 147, which is capped to 100, so both buttons
        // together span 206.
        int buttonW = Math.max(72, Math.min(100, (inputW - buttonGap) / 2));
        int buttonsW = buttonW * 2 + buttonGap;
        int buttonsX = cx - buttonsW / 2;

        // Keeps the typed reason when init runs again on an existing screen, such as after a
        // resize.
        String previousReason = reasonField == null ? "" : reasonField.m_94155_();
        reasonField = new EditBox(this.f_96547_, cx - inputW / 2, cy - 20, inputW, inputH,
                Component.m_237115_("classmod.request.reason_hint").m_130938_(style -> style.m_131136_(false)));
        // The reason is limited to 200 characters.
        reasonField.m_94199_(200);
        reasonField.m_94144_(previousReason);
        reasonField.m_257771_(Component.m_237115_("classmod.request.reason_hint").m_130938_(style -> style.m_131136_(false)));
        GuiTheme.styleEditBox(reasonField);
        this.m_142416_(reasonField);

        int accent = GuiTheme.currentAccent();

        this.m_142416_(new AnimatedButton(
                buttonsX,
                cy + 20,
                buttonW,
                inputH,
                Component.m_237115_("classmod.request.submit").m_130938_(style -> style.m_131136_(false)),
                btn -> submitRequest(),
                accent
        ));

        this.m_142416_(new AnimatedButton(
                buttonsX + buttonW + buttonGap,
                cy + 20,
                buttonW,
                inputH,
                Component.m_237115_("classmod.request.cancel").m_130938_(style -> style.m_131136_(false)),
                btn -> this.m_7379_(),
                accent
        ));
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTimeSeconds += 0.05F;
    }

    private void submitRequest() {
        String reason = reasonField.m_94155_().trim();
        if (reason.isEmpty()) {
            // An empty or whitespace-only reason is replaced with the localized no-reason text, so
            // the packet always carries some text.
            reason = Component.m_237115_("classmod.request.no_reason").getString();
        }
        ModNetwork.sendToServer(new RequestClassChangePacket(reason));
        // Close the screen once the request has been sent
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Reaches full opacity once the counter hits 0.5, which is after 10 ticks.
        float fadeIn = Math.min(1.0F, screenTimeSeconds * 2.0F);
        int accent = GuiTheme.currentAccent();
        // partialTick adds the fraction of the next 0.05 step, so the animation moves smoothly
        // between ticks.
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn,
                screenTimeSeconds + partialTick * 0.05F, accent, mouseX, mouseY);

        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 60, 0xF0E0CC);

        guiGraphics.m_280137_(this.f_96547_,
                Component.m_237115_("classmod.request.instruction").getString(), this.f_96543_ / 2, this.f_96544_ / 2 - 45, 0xCBA579);

        // The label is aligned with the field's left edge, 12 pixels above the field's top at cy -
        // 20.
        guiGraphics.m_280488_(this.f_96547_, Component.m_237115_("classmod.request.reason_label").getString(), reasonField.m_252754_(), this.f_96544_ / 2 - 32, 0xF0E0CC);

        GuiTheme.drawInput(guiGraphics, reasonField, accent);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    @Override
    public boolean m_7043_() {
        // Don't pause the game while the player writes a request
        return false;
    }
}
