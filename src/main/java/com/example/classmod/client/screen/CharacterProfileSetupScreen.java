/*
 * Builds a mandatory character-profile form with five single-line fields and a save button that
 * sends one UpdateCharacterProfilePacket to the server and then closes. When the reuse flag is set
 * and the previous quenta has text, a prompt blocks editing, keys and clicks until the player
 * either loads all previous values or clears the biography, after which resolveReusePrompt unlocks
 * the form. Validity is rechecked every tick to enable or disable the save button. The form cannot
 * be closed by saving, Escape or the close call while any text field is blank or the age is
 * outside 1..120. Text is flattened to one line and cut to per-field limits while typing and again
 * before sending.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.ClientClassData;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.UpdateCharacterProfilePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Formulario obligatorio para rellenar la ficha del personaje.
 * No tiene modo cancelar: hay que guardar con todos los campos válidos.
 */
public class CharacterProfileSetupScreen extends Screen {
    /**
     * Upper bound for the panel width; narrower screens use screen width minus 40 instead, e.g. a
     * 400-wide screen gives 360.
     */
    private static final int PANEL_WIDTH_MAX = 520;
    /**
     * Upper bound for the panel height; panelH() shrinks it to screen height minus 24 but never
     * below 180.
     */
    private static final int PANEL_HEIGHT = 336;
    private static final int PANEL_MARGIN = 20;

    private EditBox fullNameField;
    private EditBox characterField;
    private EditBox ageField;
    private EditBox appearanceField;
    private EditBox biographyField;
    private AnimatedButton saveButton;
    private AnimatedButton useOldQuentaButton;
    private AnimatedButton createNewQuentaButton;

    /**
     * Seconds since the widgets were last built, advanced 0.05 per tick; the background fade-in
     * reaches full strength at 0.5 seconds.
     */
    private float screenTimeSeconds = 0f;
    private final boolean showReuseQuentaPrompt;
    /**
     * Previous values are sanitized and clamped once at construction, so
     * applyPreviousProfileValues can copy them into the fields without further checks.
     */
    private final String previousQuenta;
    private final String previousFullName;
    private final String previousCharacter;
    private final int previousAge;
    private final String previousAppearanceDescription;
    private final String previousShortBiography;
    /**
     * True while the reuse prompt is open; resolveReusePrompt clears it and nothing in this class
     * sets it again.
     */
    private boolean reusePromptPending;

    public CharacterProfileSetupScreen() {
        // Plain form without the prompt; because the prompt flag is false, these empty previous
        // values are never copied into the fields.
        this(false, "", "", "", 0, "", "");
    }

    public CharacterProfileSetupScreen(boolean showReuseQuentaPrompt,
                                       String previousQuenta,
                                       String previousFullName,
                                       String previousCharacter,
                                       int previousAge,
                                       String previousAppearanceDescription,
                                       String previousShortBiography) {
        super(Component.m_237115_("classmod.profile.form.title").m_130938_(style -> style.m_131136_(false)));
        this.showReuseQuentaPrompt = showReuseQuentaPrompt;
        // Limits match the field lengths set when the widgets are built, so reused values fit
        // their boxes; the quenta shares the biography's 2048 limit.
        this.previousQuenta = sanitizeSingleLineForInput(previousQuenta, 2048);
        this.previousFullName = sanitizeSingleLineForInput(previousFullName, 64);
        this.previousCharacter = sanitizeSingleLineForInput(previousCharacter, 80);
        // Clamped to 0..120, e.g. -5 becomes 0 and 150 becomes 120; 0 means no previous age and
        // leaves the age field empty when applied.
        this.previousAge = Math.max(0, Math.min(120, previousAge));
        this.previousAppearanceDescription = sanitizeSingleLineForInput(previousAppearanceDescription, 180);
        this.previousShortBiography = sanitizeSingleLineForInput(previousShortBiography, 2048);
        // A blank previous quenta suppresses the prompt even when it was requested, since there
        // would be nothing to reuse.
        this.reusePromptPending = this.showReuseQuentaPrompt && !this.previousQuenta.isBlank();
    }

    @Override
    protected void m_7856_() {
        // Restarts the fade-in each time the widgets are rebuilt.
        this.screenTimeSeconds = 0f;
        // Fields from a previous layout keep their current text when the layout is rebuilt.
        EditBox oldFullName = fullNameField, oldCharacter = characterField, oldAge = ageField,
                oldAppearance = appearanceField, oldBiography = biographyField;
        // Fields are 44 narrower than the panel and centered, e.g. a 480-wide screen gives panelW
        // 440, fieldW 396 and x = 240 - 198 = 42.
        int centerX = this.f_96543_ / 2;
        int panelW = Math.min(PANEL_WIDTH_MAX, this.f_96543_ - 40);
        int panelY = panelTop();
        int y = panelY + headerOffset();
        int fieldW = panelW - 44;
        int x = centerX - fieldW / 2;

        fullNameField = createField(x, y, fieldW, Component.m_237115_("classmod.profile.field.full_name"));
        fullNameField.m_94199_(64);
        // Text already in a box takes precedence over ClientClassData, so a rebuild does not reset
        // what the player typed.
        fullNameField.m_94144_(sanitizeSingleLineForInput(oldFullName != null ? oldFullName.m_94155_() : ClientClassData.getFullName(), 64));
        bindSanitizer(fullNameField, 64);
        y += fieldStep();

        characterField = createField(x, y, fieldW, Component.m_237115_("classmod.profile.field.character"));
        characterField.m_94199_(80);
        characterField.m_94144_(sanitizeSingleLineForInput(oldCharacter != null ? oldCharacter.m_94155_() : ClientClassData.getCharacter(), 80));
        bindSanitizer(characterField, 80);
        y += fieldStep();

        // The age box is a fixed 90 wide and gets no sanitizer; non-digit input is only rejected
        // later, when parseAge returns 0.
        ageField = createField(x, y, 90, Component.m_237115_("classmod.profile.field.age"));
        ageField.m_94199_(3);
        if (oldAge != null) {
            ageField.m_94144_(oldAge.m_94155_());
        } else if (ClientClassData.getAge() > 0) {
            ageField.m_94144_(Integer.toString(ClientClassData.getAge()));
        }
        y += fieldStep();

        appearanceField = createField(x, y, fieldW, Component.m_237115_("classmod.profile.field.description"));
        appearanceField.m_94199_(180);
        appearanceField.m_94144_(sanitizeSingleLineForInput(oldAppearance != null ? oldAppearance.m_94155_() : ClientClassData.getAppearanceDescription(), 180));
        bindSanitizer(appearanceField, 180);
        y += fieldStep();

        biographyField = createField(x, y, fieldW, Component.m_237115_("classmod.profile.field.biography"));
        biographyField.m_94199_(2048);
        biographyField.m_94144_(sanitizeSingleLineForInput(oldBiography != null ? oldBiography.m_94155_() : ClientClassData.getShortBiography(), 2048));
        bindSanitizer(biographyField, 2048);

        int saveWidth = GuiLayout.panelWidth(this.f_96543_,
                GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_), 240);
        // The button sits buttonBottomOffset() above the panel bottom, and its height is the
        // shared control height plus 2, kept within 20..26.
        saveButton = this.m_142416_(new AnimatedButton(
                centerX - saveWidth / 2,
                panelY + panelH() - buttonBottomOffset(),
                saveWidth,
                GuiLayout.clamp(20, 26, GuiLayout.controlHeight(this.f_96541_, this.f_96544_) + 2),
                Component.m_237115_("classmod.profile.form.save").m_130938_(style -> style.m_131136_(false)),
                btn -> saveProfile(),
                0xB86F3A));

        // Prompt buttons are created only while the prompt is still pending, so a rebuild after
        // the player has answered does not bring them back.
        if (reusePromptPending) {
            int promptW = Math.min(460, panelW - 20);
            // Two equal buttons share the prompt width, e.g. promptW 460 gives btnW 220, placed at
            // promptX+6 and promptX+234.
            int btnW = (promptW - 20) / 2;
            int promptX = centerX - promptW / 2;
            // This is 24 below the panel middle, and the render method draws the 66-high prompt
            // panel 8 below it, so the 20-high buttons fill rows 46..66 of that panel.
            int promptY = panelY + panelH() / 2 + 24;

            useOldQuentaButton = this.m_142416_(new AnimatedButton(
                    promptX + 6,
                    promptY + 30,
                    btnW,
                    20,
                    Component.m_237115_("classmod.profile.form.reuse_quenta.use_old").m_130938_(style -> style.m_131136_(false)),
                    btn -> {
                        // Values are copied before resolving, so the biography already holds the
                        // quenta when the cursor is moved to its end.
                        applyPreviousProfileValues();
                        resolveReusePrompt();
                    },
                    0xB86F3A));

            createNewQuentaButton = this.m_142416_(new AnimatedButton(
                    promptX + 14 + btnW,
                    promptY + 30,
                    btnW,
                    20,
                    Component.m_237115_("classmod.profile.form.reuse_quenta.create_new").m_130938_(style -> style.m_131136_(false)),
                    btn -> {
                        // Only the biography is cleared; the other fields keep what
                        // ClientClassData or the earlier layout put there.
                        biographyField.m_94144_("");
                        resolveReusePrompt();
                    },
                    0xB86F3A));
        }

        // Fields stay read-only while the prompt is pending; resolveReusePrompt makes them
        // editable again.
        setFormEditable(!reusePromptPending);
        updateSaveButtonState();
    }

    private EditBox createField(int x, int y, int w, Component hint) {
        MutableComponent plainHint = hint.m_6881_().m_130938_(style -> style.m_131136_(false));
        EditBox field = new EditBox(this.f_96547_, x, y, w, fieldHeight(), plainHint);
        field.m_257771_(Component.m_237119_());
        GuiTheme.styleEditBox(field);
        // Registering the box as a screen widget lets it receive input and be drawn by the base
        // render pass.
        return this.m_142416_(field);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        screenTimeSeconds += 0.05f;
        // Validity is checked per tick rather than on each edit, so the save button can lag typing
        // by up to one tick.
        updateSaveButtonState();
    }

    private void updateSaveButtonState() {
        if (saveButton != null) {
            // Save stays disabled while the prompt is open, even when every field is already
            // filled.
            saveButton.f_93623_ = !reusePromptPending && isFormValid();
        }
    }

    /**
     * Text is trimmed only for this check; the boxes themselves keep any leading or trailing
     * spaces.
     */
    private boolean isFormValid() {
        return !fullNameField.m_94155_().trim().isEmpty()
                && !characterField.m_94155_().trim().isEmpty()
                && parseAge() > 0
                && !appearanceField.m_94155_().trim().isEmpty()
                && !biographyField.m_94155_().trim().isEmpty();
    }

    /**
     * Returns 0 for anything that is not an integer in 1..120, e.g. "", "abc", "0" and "150" all
     * give 0, so 0 doubles as the invalid marker.
     */
    private int parseAge() {
        try {
            int age = Integer.parseInt(ageField.m_94155_().trim());
            return age >= 1 && age <= 120 ? age : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private void saveProfile() {
        // Re-checked here because the button's active flag is only refreshed once per tick.
        if (!isFormValid()) {
            return;
        }
        // Each value is cut to its field limit and trimmed before sending, so the packet carries
        // no line breaks and no surrounding spaces.
        ModNetwork.sendToServer(new UpdateCharacterProfilePacket(
                sanitizeSingleLineForStorage(fullNameField.m_94155_(), 64),
                sanitizeSingleLineForStorage(characterField.m_94155_(), 80),
                parseAge(),
                sanitizeSingleLineForStorage(appearanceField.m_94155_(), 180),
                sanitizeSingleLineForStorage(biographyField.m_94155_(), 2048)));
        // Goes through the close override below, which lets the screen close because the form has
        // just been validated.
        this.m_7379_();
    }

    @Override
    public void m_7379_() {
        // An incomplete form cannot be closed: the local player, if any, gets the form_incomplete
        // message and the screen stays open.
        if (!isFormValid()) {
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_213846_(
                        Component.m_237115_("classmod.profile.form_incomplete"));
            }
            return;
        }
        super.m_7379_();
    }

    @Override
    public boolean m_6913_() {
        // Escape may close the screen only once the form is valid.
        return isFormValid();
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running behind the form.
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The fade-in lasts half a second; adding partialTick * 0.05 lets the animation advance
        // smoothly between ticks.
        float fadeIn = Math.min(1f, screenTimeSeconds * 2f);
        float t = screenTimeSeconds + partialTick * 0.05f;
        int accent = GuiTheme.currentAccent();
        ClassMenuBackgroundRenderer.render(guiGraphics, this.f_96543_, this.f_96544_, fadeIn, t, accent, mouseX, mouseY);

        int centerX = this.f_96543_ / 2;
        // Panel geometry is recomputed exactly as when the widgets were placed, so the drawn
        // frames line up with them.
        int panelW = Math.min(PANEL_WIDTH_MAX, this.f_96543_ - 40);
        int x = (this.f_96543_ - panelW) / 2;
        int panelH = panelH();
        int y = panelTop();
        GuiTheme.drawPanel(guiGraphics, x, y, panelW, panelH, accent);

        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.profile.form.title"), centerX, y + 8, 0xF0E0CC);
        guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.profile.form.subtitle"), centerX, y + 26, 0xCBA579);

        drawFieldLabel(guiGraphics, fullNameField, Component.m_237115_("classmod.profile.field.full_name"));
        drawFieldLabel(guiGraphics, characterField, Component.m_237115_("classmod.profile.field.character"));
        drawFieldLabel(guiGraphics, ageField, Component.m_237115_("classmod.profile.field.age"));
        drawFieldLabel(guiGraphics, appearanceField, Component.m_237115_("classmod.profile.field.description"));
        drawFieldLabel(guiGraphics, biographyField, Component.m_237115_("classmod.profile.field.biography"));

        // Input frames are drawn here, and the base render call at the end draws the registered
        // widgets over them.
        GuiTheme.drawInput(guiGraphics, fullNameField, accent);
        GuiTheme.drawInput(guiGraphics, characterField, accent);
        GuiTheme.drawInput(guiGraphics, ageField, accent);
        GuiTheme.drawInput(guiGraphics, appearanceField, accent);
        GuiTheme.drawInput(guiGraphics, biographyField, accent);

        // A red reminder is shown near the panel bottom while any field fails validation.
        if (!isFormValid()) {
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.profile.form_required"),
                    centerX, y + panelH - 16, 0xFF6060);
        }

        if (reusePromptPending) {
            int promptW = Math.min(460, panelW - 20);
            int promptH = 66;
            int promptX = centerX - promptW / 2;
            // Matches the prompt button row placed when the widgets were built, which sits 46
            // pixels below this top edge.
            int promptY = y + panelH / 2 + 8;
            GuiTheme.drawPanel(guiGraphics, promptX, promptY, promptW, promptH, accent);
            guiGraphics.m_280653_(this.f_96547_, Component.m_237115_("classmod.profile.form.reuse_quenta.question"),
                    centerX, promptY + 10, 0xF0E0CC);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void drawFieldLabel(GuiGraphics guiGraphics, EditBox field, Component label) {
        // Each label is drawn labelOffset() above the field's top-left corner, without a shadow.
        guiGraphics.m_280614_(this.f_96547_, label, field.m_252754_(), field.m_252907_() - labelOffset(), 0xCBA579, false);
    }

    private int panelTop() {
        // Centers the panel vertically, nudged up by 6, but never nearer than 12 to the top, e.g.
        // height 400 gives panelH 336 and top max(12, 32 - 6) = 26.
        return Math.max(12, (this.f_96544_ - panelH()) / 2 - 6);
    }

    private int panelH() {
        // Screen height minus 24, clamped to 180..336, e.g. height 250 gives 226.
        return Math.max(180, Math.min(PANEL_HEIGHT, this.f_96544_ - 24));
    }

    private int fieldHeight() {
        return GuiLayout.clamp(18, 24, GuiLayout.controlHeight(this.f_96541_, this.f_96544_));
    }

    private int fieldStep() {
        int panelH = panelH();
        // Distance between field tops is the field height plus a gap of panelH/14 clamped to
        // 20..28, e.g. panelH 336 gives a gap of 24, so a 20-high field steps 44.
        return fieldHeight() + GuiLayout.clamp(20, 28, panelH / 14);
    }

    private int headerOffset() {
        // e.g. panelH 336 gives 67 + 8 = 75, within 58..78, so the first field starts 75 below the
        // panel top.
        return GuiLayout.clamp(58, 78, panelH() / 5 + 8);
    }

    private int labelOffset() {
        // e.g. a 20-high field gives 10 + 3 = 13.
        return GuiLayout.clamp(10, 14, fieldHeight() / 2 + 3);
    }

    private int buttonBottomOffset() {
        // e.g. panelH 336 gives 37, within 30..44.
        return GuiLayout.clamp(30, 44, panelH() / 9);
    }

    private void bindSanitizer(EditBox field, int maxLen) {
        // The responder rewrites the box when the text has a line break or exceeds maxLen; the
        // equals check stops the loop, because the rewrite re-enters here with nothing left to
        // change.
        field.m_94151_(value -> {
            String sanitized = sanitizeSingleLineForInput(value, maxLen);
            if (!sanitized.equals(value)) {
                field.m_94144_(sanitized);
            }
        });
    }

    private static String sanitizeSingleLineForInput(String value, int maxLen) {
        if (value == null) return "";
        // Each CR or LF becomes exactly one space, so the length is unchanged before the cut, e.g.
        // a CR LF pair between two letters becomes two spaces.
        String normalized = value.replace('\r', ' ').replace('\n', ' ');
        return normalized.length() > maxLen ? normalized.substring(0, maxLen) : normalized;
    }

    private static String sanitizeSingleLineForStorage(String value, int maxLen) {
        // Trimming happens after the cut, so a stored value may be shorter than maxLen but never
        // longer.
        return sanitizeSingleLineForInput(value, maxLen).trim();
    }

    private void setFormEditable(boolean editable) {
        if (fullNameField != null) fullNameField.m_94186_(editable);
        if (characterField != null) characterField.m_94186_(editable);
        if (ageField != null) ageField.m_94186_(editable);
        if (appearanceField != null) appearanceField.m_94186_(editable);
        if (biographyField != null) biographyField.m_94186_(editable);
    }

    /**
     * The prompt buttons stay registered as widgets, so they are hidden and deactivated rather
     * than removed; focus then moves to the biography with the cursor at its end.
     */
    private void resolveReusePrompt() {
        reusePromptPending = false;
        setFormEditable(true);
        if (useOldQuentaButton != null) {
            useOldQuentaButton.f_93624_ = false;
            useOldQuentaButton.f_93623_ = false;
        }
        if (createNewQuentaButton != null) {
            createNewQuentaButton.f_93624_ = false;
            createNewQuentaButton.f_93623_ = false;
        }
        this.m_7522_(biographyField);
        if (biographyField != null) {
            biographyField.m_94196_(biographyField.m_94155_().length());
        }
        updateSaveButtonState();
    }

    private void applyPreviousProfileValues() {
        if (fullNameField != null) fullNameField.m_94144_(previousFullName);
        if (characterField != null) characterField.m_94144_(previousCharacter);
        if (ageField != null) ageField.m_94144_(previousAge > 0 ? Integer.toString(previousAge) : "");
        if (appearanceField != null) appearanceField.m_94144_(previousAppearanceDescription);
        if (biographyField != null) {
            // The quenta takes precedence over the old short biography whenever it has text.
            String text = !previousQuenta.isBlank() ? previousQuenta : previousShortBiography;
            biographyField.m_94144_(text);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While prompting, keys reach only the two prompt buttons and never the base screen, so
        // Escape cannot close the form or type into a field.
        if (reusePromptPending) {
            if (useOldQuentaButton != null && useOldQuentaButton.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }
            return createNewQuentaButton != null && createNewQuentaButton.m_7933_(keyCode, scanCode, modifiers);
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters are dropped while prompting, on top of the fields being read-only.
        if (reusePromptPending) {
            return false;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (reusePromptPending) {
            // The buttons are tested directly instead of going through the base screen's widget
            // dispatch.
            if (useOldQuentaButton != null && useOldQuentaButton.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
            if (createNewQuentaButton != null && createNewQuentaButton.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
            // Mientras la pregunta está abierta se consumen todos los clics.
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
