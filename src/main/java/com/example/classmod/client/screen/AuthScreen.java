/*
 * Runs a password screen with two modes chosen by registered. When true it offers login plus a
 * password-reset request with a reason field; when false it offers registration with a
 * confirmation field. The layout override builds every widget from size helpers derived from the
 * screen width and height, and carries typed text and the show-password choice across rebuilds.
 * Buttons and the Enter key check for blank input locally, then send a login, register or reset
 * packet to the server. The reply comes back through applyResult, and each tick advances an
 * animation clock and refreshes which buttons are usable.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.AuthLoginPacket;
import com.example.classmod.network.AuthRegisterPacket;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.RequestPasswordResetPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public class AuthScreen extends Screen {
    /**
     * Caps on the panel size: panelW and panelH shrink below them on small windows, but never
     * under 120 by 180.
     */
    private static final int MAX_PANEL_W = 500;
    private static final int MAX_PANEL_H = 278;
    private static final int MAX_CONTENT_SIDE_PAD = 30;

    private boolean registered;
    private EditBox passwordField;
    private EditBox confirmField;
    private EditBox resetReasonField;
    private AnimatedButton loginButton;
    private AnimatedButton registerButton;
    private AnimatedButton resetRequestButton;
    private AnimatedButton showPasswordButton;

    /**
     * Drawn centred above the button row when not blank; statusError picks red instead of the
     * accent text colour.
     */
    private String statusMessage = "";
    private boolean statusError = false;
    private boolean showPasswords = false;
    /**
     * Animation clock in seconds, advanced by 0.05 per tick and driving the background and intro
     * fade.
     */
    private float screenTimeSeconds = 0.0f;

    public AuthScreen(boolean registered) {
        super(Component.m_237115_("classmod.auth.title").m_130938_(style -> style.m_131136_(false)));
        this.registered = registered;
    }

    @Override
    protected void m_7856_() {
        // Reset on every rebuild, so the intro fade plays again after a resize.
        this.screenTimeSeconds = 0.0f;
        this.m_169413_();

        // With an 854 by 480 screen, panelW is 500 and panelX is 177; with a side pad of 30 the
        // fields start at x 207 and are 440 wide.
        int panelX = panelX();
        int panelW = panelW();
        int contentPad = contentSidePad();
        int fieldX = panelX + contentPad;
        int fieldW = panelW - (contentPad * 2);
        int y = contentStartY();

        // Typed text is kept when the layout is rebuilt.
        String previousPassword = this.passwordField == null ? "" : this.passwordField.m_94155_();
        String previousConfirm = this.confirmField == null ? "" : this.confirmField.m_94155_();
        String previousResetReason = this.resetReasonField == null ? "" : this.resetReasonField.m_94155_();
        this.passwordField = createPasswordField(fieldX, y, fieldW, Component.m_237115_("classmod.auth.password"));
        this.passwordField.m_94144_(previousPassword);
        y += fieldBlockHeight();
        this.confirmField = createPasswordField(fieldX, y, fieldW, Component.m_237115_("classmod.auth.password_confirm"));
        this.confirmField.m_94144_(previousConfirm);
        // The confirm field takes part only before registration, and the reset reason field gets
        // the opposite flags. Both are placed at the same y, so they share one slot and only one
        // is in use at a time.
        this.confirmField.f_93624_ = !registered;
        this.confirmField.f_93623_ = !registered;
        updatePasswordMasking();

        this.resetReasonField = new EditBox(this.f_96547_, fieldX, y, fieldW, fieldHeight(), Component.m_237115_("classmod.auth.reset.reason_label"));
        this.resetReasonField.m_94199_(160);
        this.resetReasonField.m_94144_(previousResetReason);
        this.resetReasonField.m_257771_(Component.m_237115_("classmod.auth.reset.reason_hint"));
        this.resetReasonField.m_94182_(false);
        this.resetReasonField.m_94202_(0xF0E0CC);
        this.resetReasonField.m_94205_(0x726153);
        this.resetReasonField.f_93624_ = registered;
        this.resetReasonField.f_93623_ = registered;
        this.m_142416_(this.resetReasonField);

        int buttonY = buttonY();
        int buttonGap = GuiLayout.clamp(4, 10, this.f_96543_ / 70);
        // Three equal buttons in one centred row. With panel 500, pad 30 and gap 10, buttonW is
        // 140, the row is 440 wide and starts 30 pixels inside the panel. On a 120-wide panel the
        // 70 floor makes the row 218 wide, so it starts 49 pixels left of the panel.
        int buttonW = Math.max(70, (panelW - contentPad * 2 - buttonGap * 2) / 3);
        int buttonsTotalW = buttonW * 3 + buttonGap * 2;
        int buttonStartX = panelX + (panelW - buttonsTotalW) / 2;
        int accent = 0xB86F3A;

        this.loginButton = this.m_142416_(new AnimatedButton(buttonStartX, buttonY, buttonW, buttonHeight(),
                Component.m_237115_("classmod.auth.login_button").m_130938_(style -> style.m_131136_(false)),
                btn -> submitLogin(),
                accent
        ));
        this.registerButton = this.m_142416_(new AnimatedButton(buttonStartX + buttonW + buttonGap, buttonY, buttonW, buttonHeight(),
                Component.m_237115_("classmod.auth.register_button").m_130938_(style -> style.m_131136_(false)),
                btn -> submitRegister(),
                accent
        ));
        this.resetRequestButton = this.m_142416_(new AnimatedButton(buttonStartX + (buttonW + buttonGap) * 2, buttonY, buttonW, buttonHeight(),
                Component.m_237115_("classmod.auth.reset.request_button").m_130938_(style -> style.m_131136_(false)),
                btn -> submitResetRequest(),
                accent
        ));

        // The toggle is right-aligned above the password field. Its width is half the field width,
        // kept between 96 and 150, and its top is at least 58 pixels below the panel top.
        int showButtonW = Math.min(150, Math.max(96, fieldW / 2));
        this.showPasswordButton = this.m_142416_(new AnimatedButton(fieldX + fieldW - showButtonW,
                Math.max(panelY() + 58, contentStartY() - 30),
                showButtonW,
                GuiLayout.clamp(18, 24, buttonHeight() - 2),
                passwordVisibilityLabel(),
                btn -> {
                    showPasswords = !showPasswords;
                    updatePasswordMasking();
                    // The label is replaced as well, so the button names the action that the next
                    // click performs.
                    btn.m_93666_(passwordVisibilityLabel());
                },
                accent
        ));

        // Must come after all widgets exist: once loginButton is set, syncButtonState reads
        // passwordField and confirmField without null checks.
        syncButtonState();
        setInitialFocus(passwordField);
    }

    private EditBox createPasswordField(int x, int y, int w, Component hint) {
        EditBox field = new EditBox(this.f_96547_, x, y, w, fieldHeight(), hint.m_6881_().m_130938_(style -> style.m_131136_(false)));
        field.m_94199_(128);
        field.m_257771_(hint.m_6881_().m_130938_(style -> style.m_131136_(false)));
        field.m_94182_(false);
        field.m_94202_(0xF0E0CC);
        field.m_94205_(0x726153);
        // Fields start masked; the updatePasswordMasking call in the layout then switches them if
        // showPasswords is on, so the toggle survives a rebuild.
        field.m_94149_(AuthScreen::maskText);
        this.m_142416_(field);
        return field;
    }

    /**
     * The null checks let this run before the layout has built the fields, for example when
     * setRegistered is called early.
     */
    private void updatePasswordMasking() {
        if (passwordField != null) {
            passwordField.m_94149_(showPasswords ? AuthScreen::visibleText : AuthScreen::maskText);
        }
        if (confirmField != null) {
            confirmField.m_94149_(showPasswords ? AuthScreen::visibleText : AuthScreen::maskText);
        }
    }

    private Component passwordVisibilityLabel() {
        return Component.m_237115_(showPasswords ? "classmod.auth.hide_password" : "classmod.auth.show_password")
                .m_130938_(style -> style.m_131136_(false));
    }

    /**
     * Emits one asterisk per character of the piece the field draws. The field passes that piece
     * already cut at its scroll or cursor position, which firstCharacterIndex only reports.
     */
    private static FormattedCharSequence maskText(String value, int firstCharacterIndex) {
        return FormattedCharSequence.m_13714_("*".repeat(value.length()), Style.f_131099_);
    }

    /**
     * Shows the piece the field draws as it is; the field has already cut it at firstCharacterIndex.
     */
    private static FormattedCharSequence visibleText(String value, int firstCharacterIndex) {
        return FormattedCharSequence.m_13714_(value, Style.f_131099_);
    }

    /**
     * Applies the mode to the flags of both alternating fields; syncButtonState then shows either
     * the register button or the reset button to match.
     */
    public void setRegistered(boolean registered) {
        if (this.registered != registered || this.confirmField == null || this.confirmField.f_93624_ == !registered) {
            this.registered = registered;
            if (this.confirmField != null) {
                this.confirmField.f_93624_ = !registered;
                this.confirmField.f_93623_ = !registered;
            }
            if (this.resetReasonField != null) {
                this.resetReasonField.f_93624_ = registered;
                this.resetReasonField.f_93623_ = registered;
            }
            updatePasswordMasking();
            syncButtonState();
        }
    }

    /**
     * Receives the server's reply. A null message clears the status line, and a failure shows the
     * message in red. The registered value from the reply can move the screen from the register
     * layout to the login layout. Only on success is null passed to m_91152_.
     */
    public void applyResult(boolean success, boolean registered, String message) {
        this.statusMessage = message == null ? "" : message;
        this.statusError = !success;
        setRegistered(registered);
        if (success && this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Each tick counts as 0.05 seconds, and the same step is passed to every AnimatedButton
        // child so their animations run at the clock's pace.
        screenTimeSeconds += 0.05f;
        syncButtonState();

        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof AnimatedButton button) {
                button.tick(0.05f);
            }
        }
    }

    private void syncButtonState() {
        if (loginButton != null) {
            // Login needs a non-blank password. Register needs both fields non-blank and is hidden
            // once registered. Reset is shown and usable only when registered, whatever the reason
            // text holds.
            loginButton.f_93623_ = !passwordField.m_94155_().isBlank();
        }
        if (registerButton != null) {
            registerButton.f_93624_ = !registered;
            registerButton.f_93623_ = !passwordField.m_94155_().isBlank() && !confirmField.m_94155_().isBlank();
        }
        if (resetRequestButton != null) {
            resetRequestButton.f_93624_ = registered;
            resetRequestButton.f_93623_ = registered;
        }
        if (showPasswordButton != null) {
            // Relabelled every tick, which keeps the text in line with showPasswords even after a
            // rebuild.
            showPasswordButton.m_93666_(passwordVisibilityLabel());
        }
    }

    private void submitLogin() {
        String password = passwordField.m_94155_();
        // The check repeats here because the Enter key calls this without looking at the button
        // state. isBlank also rejects a password of only spaces.
        if (password.isBlank()) {
            setStatus(Component.m_237115_("classmod.auth.error.password_empty").getString(), true);
            return;
        }
        ModNetwork.sendToServer(new AuthLoginPacket(password));
    }

    private void submitRegister() {
        String password = passwordField.m_94155_();
        String confirm = confirmField.m_94155_();
        if (password.isBlank() || confirm.isBlank()) {
            setStatus(Component.m_237115_("classmod.auth.error.password_empty").getString(), true);
            return;
        }
        // Both values go to the server as typed; whether they match is not compared here.
        ModNetwork.sendToServer(new AuthRegisterPacket(password, confirm));
    }

    private void submitResetRequest() {
        // Sends the reason, which may be empty, and shows the sent message at once without waiting
        // for any reply.
        ModNetwork.sendToServer(new RequestPasswordResetPacket(resetReasonField == null ? "" : resetReasonField.m_94155_()));
        setStatus(Component.m_237115_("classmod.auth.reset.request_sent").getString(), false);
    }

    private void setStatus(String message, boolean error) {
        this.statusMessage = message == null ? "" : message;
        this.statusError = error;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int accent = 0xB86F3A;
        // Fades in over half a second: at 0.25 seconds after a rebuild the progress is 0.5, and
        // from 0.5 seconds on it stays at 1.
        float introProgress = Math.min(1.0f, screenTimeSeconds * 2.0f);
        ClassMenuBackgroundRenderer.render(
                guiGraphics,
                this.f_96543_,
                this.f_96544_,
                introProgress,
                screenTimeSeconds + partialTick * 0.05f,
                accent,
                mouseX,
                mouseY
        );

        int panelX = panelX();
        int panelY = panelY();
        int panelW = panelW();
        int panelH = panelH();
        int contentPad = contentSidePad();

        // The panel, texts and field frames are drawn before super renders the widgets, so the
        // widgets appear on top of them; the performance overlay comes last.
        GuiTheme.drawPanel(guiGraphics, panelX, panelY, panelW, panelH, accent);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelY + 16, 0xF0E0CC);
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237115_(registered ? "classmod.auth.subtitle_login" : "classmod.auth.subtitle_register"),
                this.f_96543_ / 2,
                panelY + 42,
                0xCBA579);

        int dividerY = panelY + 60;
        guiGraphics.m_280656_(panelX + contentPad, panelX + panelW - contentPad, dividerY, GuiTheme.withAlpha(70, 0xD3B08A));

        // Labels and input frames follow the mode: the confirm field when not registered, the
        // reset reason field when registered.
        drawFieldLabel(guiGraphics, passwordField, Component.m_237115_("classmod.auth.password"));
        if (!registered) {
            drawFieldLabel(guiGraphics, confirmField, Component.m_237115_("classmod.auth.password_confirm"));
        } else {
            drawFieldLabel(guiGraphics, resetReasonField, Component.m_237115_("classmod.auth.reset.reason_label"));
        }

        GuiTheme.drawInput(guiGraphics, passwordField, accent);
        if (!registered) {
            GuiTheme.drawInput(guiGraphics, confirmField, accent);
        } else {
            GuiTheme.drawInput(guiGraphics, resetReasonField, accent);
        }

        if (!statusMessage.isBlank()) {
            // The status line sits 20 pixels above the button row.
            int statusY = buttonY() - 20;
            guiGraphics.m_280137_(this.f_96547_, statusMessage, this.f_96543_ / 2, statusY, statusError ? 0xFF6060 : 0xCBA579);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        GuiPerformanceOverlay.render(this, guiGraphics, this.f_96547_, this.f_96543_, this.f_96544_);
    }

    private void drawFieldLabel(GuiGraphics guiGraphics, EditBox field, Component label) {
        // Fields whose f_93624_ flag is off get no label, so the unused member of the shared slot
        // stays unlabelled.
        if (field == null || !field.f_93624_) {
            return;
        }
        guiGraphics.m_280614_(this.f_96547_, label, field.m_252754_(), field.m_252907_() - labelGap(), 0xCBA579, false);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Either Enter key submits for the current mode and returns true, so no other handler
        // receives it; all other keys go to the default handling.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (registered) {
                submitLogin();
            } else {
                submitRegister();
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Forced authentication screen.
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    /**
     * Falls back to the password field when given null. The cursor is moved to the end of the
     * text, so restored input continues where it left off.
     */
    private void setInitialFocus(EditBox preferred) {
        if (preferred == null) {
            preferred = passwordField;
        }
        this.m_7522_(preferred);
        preferred.m_94196_(preferred.m_94155_().length());
    }

    private int panelX() {
        // Centres the panel; a 100-wide screen still gets a 120-wide panel, so panelX is -10 and
        // the panel overflows both sides equally.
        return (this.f_96543_ - panelW()) / 2;
    }

    private int panelY() {
        // A 150-high screen gets a 180-high panel with panelY -15, so the panel overflows the top
        // and bottom equally.
        return (this.f_96544_ - panelH()) / 2;
    }

    private int panelW() {
        return Math.max(120, Math.min(MAX_PANEL_W, this.f_96543_ - 24));
    }

    private int panelH() {
        return Math.max(180, Math.min(MAX_PANEL_H, this.f_96544_ - 20));
    }

    private int contentSidePad() {
        return GuiLayout.clamp(12, MAX_CONTENT_SIDE_PAD, panelW() / 16);
    }

    private int contentStartY() {
        // The first field starts a clamped share of the panel height below the panel top, leaving
        // room above it for the title, subtitle, divider and toggle.
        return panelY() + GuiLayout.clamp(76, 86, panelH() / 3);
    }

    private int fieldBlockHeight() {
        // One field plus its label gap and group spacing; the layout adds this to y to place the
        // next field.
        return fieldHeight() + labelGap() + fieldGroupGap();
    }

    private int buttonY() {
        // The button row is anchored to the panel bottom and ends a clamped margin above the lower
        // edge, so it stays in place whatever the field heights are.
        return panelY() + panelH() - (buttonHeight() + GuiLayout.clamp(14, 24, panelH() / 11));
    }

    private int fieldHeight() {
        return GuiLayout.clamp(18, 26, GuiLayout.controlHeight(this.f_96541_, this.f_96544_) + 1);
    }

    private int buttonHeight() {
        return GuiLayout.clamp(20, 28, GuiLayout.controlHeight(this.f_96541_, this.f_96544_) + 2);
    }

    private int labelGap() {
        return GuiLayout.clamp(8, 12, panelH() / 28);
    }

    private int fieldGroupGap() {
        return GuiLayout.clamp(10, 18, panelH() / 20);
    }
}
