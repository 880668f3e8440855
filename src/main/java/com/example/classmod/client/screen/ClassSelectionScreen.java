/*
 * Shows the list of class definitions from ClassManager as a horizontal row of cards, lets the
 * player pick one by mouse, wheel or keys, and sends the chosen id to the server in a
 * SelectClassPacket. Layout sizes are computed once per card rebuild from the screen size and
 * class count, then reused by rendering, scrolling and hit logic. The selected card drives a
 * shared glow colour and position that animate between cards over ticks, plus a details panel and
 * the confirm button's accent. When the player has no current class, the screen refuses to close
 * until a selection is confirmed.
 */
package com.example.classmod.client.screen;

import com.example.classmod.client.AttributeNameHelper;
import com.example.classmod.client.ClassIconColors;
import com.example.classmod.client.render.AnimationHelper;
import com.example.classmod.client.render.ClassMenuBackgroundRenderer;
import com.example.classmod.client.screen.widgets.AnimatedButton;
import com.example.classmod.client.screen.widgets.ClassCardWidget;
import com.example.classmod.client.ui.GuiLayout;
import com.example.classmod.client.ui.GuiPerformanceOverlay;
import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.compat.TaczCompat;
import com.example.classmod.config.ClassConfig;
import com.example.classmod.data.ClassAttribute;
import com.example.classmod.data.ClassDefinition;
import com.example.classmod.data.ClassManager;
import com.example.classmod.data.StarterKitEntry;
import com.example.classmod.network.ModNetwork;
import com.example.classmod.network.SelectClassPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Owns the card widgets, the scroll offset and the selection animation state; all positions are
 * recomputed from the layout fields rather than stored per card beyond their x.
 */
public class ClassSelectionScreen extends Screen {
    private final List<ClassCardWidget> classCards = new ArrayList<>();
    /**
     * Id of the class the player already has; its card starts selected and a null or blank value
     * makes selection mandatory.
     */
    private final String currentClassId;
    private final boolean requireSelection;
    
    private AnimatedButton confirmButton;
    /**
     * Index into classCards, or -1 while nothing is selected; every reader bounds-checks it
     * against the list size.
     */
    private int selectedIndex = -1;
    
    // Анимация появления
    private float screenFadeIn = 0f;
    private float titleFadeIn = 0f;
    /**
     * Wall-clock milliseconds of the previous tick, used to turn ticks into seconds for all
     * animations.
     */
    private long lastTickTime;
    
    // ========== АДАПТИВНЫЕ РАЗМЕРЫ ИНТЕРФЕЙСА ==========
    // Вычисляются в calculateAdaptiveSizes() при инициализации экрана
    private int cardWidth = 140;
    private int cardHeight = 200;
    private int cardSpacing = 15;

    // Скорость перехода подсветки выбора (доля пути за секунду)
    private static final float SELECTION_TRANSITION_SPEED = 2.15f;
    
    /**
     * Top of the card row, centred vertically in the space between header and details panel.
     */
    private int cardsYOffset = 50;
    private int buttonWidth = 180;
    private int buttonHeight = 30;
    
    // Прокрутка карточек
    private int scrollOffsetPx = 0;  // Смещение в пикселях
    /**
     * Zero when all cards fit, which turns off scrolling, the scissor clip, the arrows and the
     * scroll bar.
     */
    private int maxScrollPx = 0;  // Максимальное смещение
    private int cardsStartX = 20;  // Начальная позиция карточек
    private int cardsAreaWidth = 0;  // Ширина области карточек
    private int cardsAreaMargin = 20;  // Отступ области карточек от краев
    private int titleY = 25;
    private int titleHintY = 13;
    private int buttonY = 0;
    private int cardsPanelY = 0;
    private int cardsPanelH = 0;
    private int detailsX = 0;
    private int detailsY = 0;
    private int detailsW = 0;
    private int detailsH = 0;

    /**
     * Accumulated seconds since the screen opened, fed to the background renderer as its time
     * value.
     */
    private float screenTimeSeconds = 0f;
    
    /**
     * Eased progress from the "from" glow values to the "to" values; 1 means at rest and no
     * animation runs.
     */
    private float selectionTransition = 1f;
    private int selectionFromX, selectionFromY, selectionToX, selectionToY;
    private int selectionFromColor = 0xB86F3A, selectionToColor = 0xB86F3A;

    /**
     * Upper bound on how far a card may grow, derived from spacing so neighbours stay apart;
     * passed to every card at creation.
     */
    private float maxCardScale = 1.15f;
    private int maxGlowSpread = 0;

    private List<String> cachedSelectionInfoLines = List.of();
    private String cachedSelectionInfoClassId = null;
    private int cachedSelectionInfoWidth = -1;
    /**
     * Set just before closing after a confirmed pick so the close override lets a mandatory screen
     * go.
     */
    private boolean allowCloseAfterSelection = false;
    
    public ClassSelectionScreen(String currentClassId) {
        super(Component.m_237115_("classmod.gui.title").m_130938_(s -> s.m_131136_(false)));
        this.currentClassId = currentClassId;
        // Null or blank current class means the player must choose, which blocks the close key and
        // the close override.
        this.requireSelection = currentClassId == null || currentClassId.isBlank();
        // Seeds the tick clock so the first tick's delta covers time since construction rather
        // than since the epoch.
        this.lastTickTime = System.currentTimeMillis();
    }
    
    /**
     * Rebuilds all cards and the confirm button from the current class list; clearing first keeps
     * repeated calls from doubling the cards.
     */
    @Override
    protected void m_7856_() {
        classCards.clear();
        selectedIndex = -1;
        
        List<ClassDefinition> classes = new ArrayList<>(ClassManager.getClasses());
        // Only when the player passes the level-2 check do curator-only classes stay in the list;
        // otherwise they are filtered out.
        boolean admin = this.f_96541_ != null
                && this.f_96541_.f_91074_ != null
                && this.f_96541_.f_91074_.m_20310_(2);
        if (!admin) {
            classes.removeIf(ClassDefinition::isCuratorOnly);
        }

        // Вычисляем адаптивные размеры
        calculateAdaptiveSizes(classes.size());
        
        // Вычисляем ширину всех карточек и максимальную прокрутку
        int totalWidth = classes.size() * cardWidth + Math.max(0, classes.size() - 1) * cardSpacing;
        // The scroll range is total row width minus visible area; e.g. 4 cards of 138 px with 12
        // px gaps give 588 px, which fits a 600 px area, so maxScrollPx becomes 0 and the row is
        // centred.
        cardsAreaWidth = this.f_96543_ - cardsAreaMargin * 2;
        maxScrollPx = Math.max(0, totalWidth - cardsAreaWidth);
        // Keeps the previous scroll offset across rebuilds but clamps it so a wider screen cannot
        // leave the row scrolled past its end.
        scrollOffsetPx = Math.min(scrollOffsetPx, maxScrollPx);
        
        // Центрируем, если карточки помещаются; иначе начинаем от отступа области
        int startX = maxScrollPx > 0 ? cardsAreaMargin : (this.f_96543_ - totalWidth) / 2;
        cardsStartX = startX;  // Сохраняем для updateCardPositions
        
        // Создаем карточки с учетом прокрутки
        int cardsY = cardsYOffset;
        for (int i = 0; i < classes.size(); i++) {
            ClassDefinition classDef = classes.get(i);
            // Card x is the row start plus its slot minus the scroll; updateCardPositions uses the
            // same formula so both must stay in step.
            int cardX = startX + i * (cardWidth + cardSpacing) - scrollOffsetPx;
            
            ClassCardWidget card = new ClassCardWidget(
                cardX, cardsY, cardWidth, cardHeight,
                classDef, i, maxCardScale, maxGlowSpread
            );
            classCards.add(card);
            this.m_142416_(card);
            
            // Если это текущий класс игрока, выделяем его
            if (classDef.getId().equals(currentClassId)) {
                // A matching current class becomes the initial selection without animation or
                // sound, unlike selectCard.
                selectedIndex = i;
                card.setSelected(true);
            }
        }
        
        // Кнопка подтверждения - анимированная
        int buttonX = (this.f_96543_ - buttonWidth) / 2;
        
        // The button takes the selected class's glow colour, or the default orange used for the
        // glow fields when nothing is selected.
        int buttonAccent = selectedIndex >= 0
            ? ClassIconColors.getGlowColor(classCards.get(selectedIndex).getClassDef())
            : 0xB86F3A;
        confirmButton = new AnimatedButton(
            buttonX, buttonY, buttonWidth, buttonHeight,
            Component.m_237115_("classmod.gui.confirm").m_130938_(s -> s.m_131136_(false)),
            btn -> confirmSelection(),
            buttonAccent
        );
        // The button only becomes usable once some card is selected; selectCard switches it on
        // later.
        confirmButton.f_93623_ = selectedIndex >= 0;
        confirmButton.setOuterGlowEnabled(false);
        this.m_142416_(confirmButton);

        // Snaps the glow straight onto the preselected card so opening the screen shows no slide.
        syncSelectionTargets(true);
        invalidateSelectionDescriptionCache();
    }
    
    /**
     * Вычисляет адаптивные размеры интерфейса на основе размеров экрана
     */
    private void calculateAdaptiveSizes(int classCount) {
        // Guards the divisions below against zero when no classes are visible.
        int safeClassCount = Math.max(1, classCount);
        int outerPad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        int gap = GuiLayout.contentGap(this.f_96541_, this.f_96543_, this.f_96544_);
        int controlH = GuiLayout.controlHeight(this.f_96541_, this.f_96544_);

        titleY = outerPad + 5;
        titleHintY = titleY + 15;
        // Area margin follows the outer pad but stays between 10 and 36 px.
        cardsAreaMargin = GuiLayout.clamp(10, 36, outerPad + 8);
        int shortSide = Math.max(120, Math.min(this.f_96543_, this.f_96544_));

        int availableWidth = this.f_96543_ - cardsAreaMargin * 2;
        buttonWidth = GuiLayout.clamp(150, 280, Math.min(this.f_96543_ - outerPad * 2, Math.max(190, this.f_96543_ / 3)));
        buttonHeight = GuiLayout.clamp(22, 34, controlH + 5);

        buttonY = this.f_96544_ - outerPad - buttonHeight;
        int headerBottom = titleHintY + 14;
        // The details panel appears only at a height of 330 or more; otherwise detailsH is 0 and
        // drawSelectionIndicator draws nothing.
        boolean showDetails = this.f_96544_ >= 330;
        detailsH = showDetails ? GuiLayout.clamp(72, 112, this.f_96544_ / 5) : 0;
        detailsW = Math.min(760, this.f_96543_ - outerPad * 2);
        detailsX = (this.f_96543_ - detailsW) / 2;
        // Without details, detailsY sits on the button row so cardsBottom below is measured from
        // the button instead.
        detailsY = showDetails ? buttonY - gap - detailsH : buttonY;

        int cardsBottom = (showDetails ? detailsY : buttonY) - gap;
        int cardsTop = headerBottom + gap;
        int availableHeight = Math.max(86, cardsBottom - cardsTop);

        // Cards scale down before horizontal scrolling appears.
        int maxCardWidth = (availableWidth - (safeClassCount - 1) * 14) / safeClassCount;
        // Card width is the fit-all width clamped between a floor from the short screen side and a
        // ceiling based on at most five cards per row; with a 600 px area and 4 classes the fit
        // width is (600-42)/4 = 139, the ceiling 600/4-12 = 138, so cards are 138 px.
        int minCardW = GuiLayout.clamp(72, 110, shortSide / 5);
        int maxCardW = GuiLayout.clamp(128, 184, availableWidth / Math.min(safeClassCount, 5) - 12);
        cardWidth = Math.min(maxCardW, Math.max(minCardW, maxCardWidth));
        // Height keeps a 1.34 ratio (138 px gives 184 px); if it overflows the available height
        // the width is derived back from the capped height, never below 64 px.
        cardHeight = (int) (cardWidth * 1.34);
        if (cardHeight > availableHeight) {
            cardHeight = availableHeight;
            cardWidth = Math.max(64, (int) (cardHeight / 1.34));
        }

        // Spread cards as wide as the adaptive area allows. Scroll remains a fallback.
        int totalCardsWidth = safeClassCount * cardWidth;
        int remainingSpace = availableWidth - totalCardsWidth;
        // Leftover width is split into gaps between 12 and 24 px; 600-552 = 48 spread over 5 slots
        // gives 9, so the 12 px floor wins and the row may then scroll.
        cardSpacing = Math.max(12, Math.min(24, remainingSpace / (safeClassCount + 1)));

        // Spacing above 9 px is spent on card growth: a 12 px gap on a 138 px card gives 1+3/138,
        // about 1.02, capped at 1.1.
        float SPACING_TO_SCALE_RATIO = 9.0f;
        float spacingBuffer = cardSpacing - SPACING_TO_SCALE_RATIO;
        float safeScale = 1.0f + (Math.max(0, spacingBuffer) / cardWidth);
        maxCardScale = Math.min(1.1f, Math.max(1.0f, safeScale));

        // Glow spread is half the gap less 2, kept within 2..10, so 12 px gaps give 4.
        maxGlowSpread = Math.max(2, Math.min(10, (cardSpacing - 4) / 2));
        cardsYOffset = cardsTop + Math.max(0, (availableHeight - cardHeight) / 2);
        cardsPanelY = Math.max(cardsTop, cardsYOffset - 8);
        // The backing panel reaches 8 px above the cards but never extends past the bottom of the
        // card area.
        cardsPanelH = Math.min(cardsBottom - cardsPanelY, cardHeight + 16);
    }
    
    /**
     * Moves each card horizontally after the scroll offset changed, then retargets the glow to the
     * selected card's new place.
     */
    private void updateCardPositions() {
        for (int i = 0; i < classCards.size(); i++) {
            int cardX = cardsStartX + i * (cardWidth + cardSpacing) - scrollOffsetPx;
            classCards.get(i).m_252865_(cardX);
        }
        syncSelectionTargets(false);
    }
    
    /**
     * Scrolls so the selected card's centre lands mid-view; e.g. start 20, 100 px cards, 12 px
     * gaps, index 5 give centre 630, a 400 px area gives view centre 220, so the offset becomes
     * 410 before clamping to maxScrollPx.
     */
    private void scrollToSelectedCard() {
        if (selectedIndex < 0 || maxScrollPx <= 0) return;
        
        // Рассчитываем позицию центра выбранной карточки
        int cardCenter = cardsStartX + selectedIndex * (cardWidth + cardSpacing) + cardWidth / 2;
        
        // Центр видимой области в пикселях
        int viewCenter = cardsAreaMargin + cardsAreaWidth / 2;
        
        // Скроллим так, чтобы центр карточки был в центре видимой области
        scrollOffsetPx = cardCenter - viewCenter;
        scrollOffsetPx = Math.max(0, Math.min(maxScrollPx, scrollOffsetPx));
        updateCardPositions();
    }
    
    /**
     * Points the glow target at the selected card's centre; instant mode also moves the start and
     * ends the animation, while normal mode moves the start only when no animation is running.
     */
    private void syncSelectionTargets(boolean instant) {
        if (selectedIndex < 0 || selectedIndex >= classCards.size()) return;
        ClassCardWidget card = classCards.get(selectedIndex);
        int targetX = card.m_252754_() + card.m_5711_() / 2;
        int targetY = card.m_252907_() + card.m_93694_() / 2;
        int targetColor = ClassIconColors.getGlowColor(card.getClassDef());
        
        // Всегда обновляем целевые значения
        selectionToX = targetX;
        selectionToY = targetY;
        selectionToColor = targetColor;
        
        if (instant) {
            // При мгновенном синке — всё сразу
            selectionFromX = targetX;
            selectionFromY = targetY;
            selectionFromColor = targetColor;
            selectionTransition = 1f;
        } else {
            // При обычном обновлении —
            // если анимация завершена, фиксируем текущую позицию как старт,
            // но НЕ сбрасываем transition в 1f
            if (selectionTransition >= 1f) {
                selectionFromX = targetX;
                selectionFromY = targetY;
                selectionFromColor = targetColor;
            }
            // При transition < 1f не трогаем selectionFrom — анимация идёт к selectionTo,
            // а selectionTo обновился выше
        }
    }
    
    /**
     * Advances the animation by 2.15 per second, so a full move takes about 0.47 s; on arrival the
     * start values copy the target so later retargets begin from rest.
     */
    private void updateSelectionTransition(float deltaTime) {
        if (selectionTransition >= 1f) return;
        selectionTransition = Math.min(1f, selectionTransition + deltaTime * SELECTION_TRANSITION_SPEED);
        if (selectionTransition >= 1f) {
            // ДОСТИГЛИ ЦЕЛИ — синхронизируем FROM с текущим TO
            selectionFromX = selectionToX;
            selectionFromY = selectionToY;
            selectionFromColor = selectionToColor;
        }
    }
    
    /**
     * All three interpolated values share this sine-eased progress so position and colour move
     * together.
     */
    private float getSelectionEase() {
        return AnimationHelper.easeInOutSine(AnimationHelper.clamp(selectionTransition, 0f, 1f));
    }

    private int getInterpolatedGlowX() {
        return Math.round(AnimationHelper.lerp(selectionFromX, selectionToX, getSelectionEase()));
    }

    private int getInterpolatedGlowY() {
        return Math.round(AnimationHelper.lerp(selectionFromY, selectionToY, getSelectionEase()));
    }

    private int getInterpolatedGlowColor() {
        return GuiTheme.blendRgb(selectionFromColor, selectionToColor, getSelectionEase());
    }
    
    /**
     * Per-tick update: measures real elapsed seconds, advances the fades, the glow transition,
     * every card and the button with the same delta.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        
        long currentTime = System.currentTimeMillis();
        float deltaTime = (currentTime - lastTickTime) / 1000.0f;
        lastTickTime = currentTime;
        this.screenTimeSeconds += deltaTime;
        
        // With animations off in the config, both fades jump straight to fully visible.
        if (ClassConfig.ENABLE_ANIMATIONS.get()) {
            screenFadeIn = AnimationHelper.smoothLerp(screenFadeIn, 1f, 4f, deltaTime);
            titleFadeIn = AnimationHelper.smoothLerp(titleFadeIn, 1f, 3f, deltaTime);
        } else {
            screenFadeIn = 1f;
            titleFadeIn = 1f;
        }
        
        updateSelectionTransition(deltaTime);
        
        for (ClassCardWidget card : classCards) {
            card.tick(deltaTime);
        }
        
        if (confirmButton != null) {
            confirmButton.tick(deltaTime);
        }
    }
    
    /**
     * Draws background and panels, then cards, then the other widgets, then the details panel and
     * the performance overlay, in that order so later layers sit on top.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Partial ticks add only a small offset on top of the tick-based clock.
        float t = this.screenTimeSeconds + partialTick * 0.05f;
        int glowColor = getInterpolatedGlowColor();

        ClassMenuBackgroundRenderer.render(g, this.f_96543_, this.f_96544_, screenFadeIn, t, glowColor);

        int outerPad = GuiLayout.outerPad(this.f_96541_, this.f_96543_, this.f_96544_);
        GuiTheme.drawPanelFlat(g, outerPad, outerPad, this.f_96543_ - outerPad * 2, 38, glowColor);
        GuiTheme.drawPanelFlat(g, cardsAreaMargin - 6, cardsPanelY, cardsAreaWidth + 12, cardsPanelH, glowColor);

        drawTitle(g);
        drawNavigationHints(g);
        
        // The clip is applied only while scrolling is possible, limiting cards to the area width
        // and the card row height.
        boolean scissored = maxScrollPx > 0 && cardsAreaWidth > 0 && cardHeight > 0;
        if (scissored) {
            g.m_280588_(cardsAreaMargin, cardsYOffset, cardsAreaMargin + cardsAreaWidth, cardsYOffset + cardHeight);
        }
        for (ClassCardWidget card : classCards) {
            card.m_88315_(g, mouseX, mouseY, partialTick);
        }
        if (classCards.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237115_("classmod.gui.no_classes"),
                    this.f_96543_ / 2, this.f_96544_ / 2, 0xFF6060);
        }
        if (scissored) {
            g.m_280618_();
        }
        // Cards were already drawn under the clip, so they are skipped here to avoid drawing them
        // a second time.
        for (var widget : this.f_169369_) {
            if (!(widget instanceof ClassCardWidget)) {
                widget.m_88315_(g, mouseX, mouseY, partialTick);
            }
        }
        
        if (selectedIndex >= 0) {
            drawSelectionIndicator(g);
        }
        GuiPerformanceOverlay.render(this, g, this.f_96547_, this.f_96543_, this.f_96544_);
    }
    
    /**
     * Draws the title twice, offset by one pixel in a darker 40% alpha colour to form a shadow,
     * then the hint line below at up to alpha 150.
     */
    private void drawTitle(GuiGraphics g) {
        int titleAlpha = (int) (255 * titleFadeIn);
        int titleColor = GuiTheme.withAlpha(titleAlpha, 0xF0E0CC);
        int shadowColor = GuiTheme.withAlpha((int) (titleAlpha * 0.4f), 0x17120F);

        Component title = Component.m_237115_("classmod.gui.title");
        
        int titleX = this.f_96543_ / 2;
        g.m_280653_(this.f_96547_, title.m_6881_().m_130938_(s -> s.m_131136_(true)), titleX + 1, this.titleY + 1, shadowColor);
        g.m_280653_(this.f_96547_, title.m_6881_().m_130938_(s -> s.m_131136_(true)), titleX, this.titleY, titleColor);
        
        int navAlpha = (int) (150 * titleFadeIn);
        Component hint = Component.m_237115_("classmod.gui.navigation_hint");
        g.m_280653_(this.f_96547_, hint, this.f_96543_ / 2, this.titleHintY, GuiTheme.withAlpha(navAlpha, 0x9E8060));
    }
    
    /**
     * Arrows appear only on sides with more content; the counter shows "position / total" when
     * selected, else the total with a translated word.
     */
    private void drawNavigationHints(GuiGraphics g) {
        int hintAlpha = (int) (180 * screenFadeIn);
        int hintColor = GuiTheme.withAlpha(hintAlpha, 0x9E8060);
        
        if (scrollOffsetPx > 0) {
            g.m_280137_(this.f_96547_, "<", Math.max(7, cardsAreaMargin - 1), cardsYOffset + cardHeight / 2 - 4, hintColor);
        }
        if (scrollOffsetPx < maxScrollPx) {
            g.m_280137_(this.f_96547_, ">", this.f_96543_ - Math.max(7, cardsAreaMargin - 1), cardsYOffset + cardHeight / 2 - 4, hintColor);
        }

        if (!classCards.isEmpty()) {
            String position = selectedIndex >= 0
                ? (selectedIndex + 1) + " / " + classCards.size()
                : classCards.size() + " " + Component.m_237115_("classmod.gui.available").getString();
            g.m_280056_(this.f_96547_, position, cardsAreaMargin + 2, cardsPanelY + 4, hintColor, false);
        }

        if (maxScrollPx > 0) {
            int trackY = cardsPanelY + cardsPanelH - 5;
            int trackW = cardsAreaWidth;
            // Thumb width is proportional to the visible share of the row, at least 20 px; with a
            // 600 px track and 300 px of scroll it is 360000/900 = 400 px.
            int thumbW = Math.max(20, trackW * trackW / Math.max(1, trackW + maxScrollPx));
            // The long cast keeps the multiplication from overflowing; halfway through 300 px of
            // scroll the thumb sits 100 px into its 200 px of travel.
            int thumbX = cardsAreaMargin + (int) ((long) (trackW - thumbW) * scrollOffsetPx / maxScrollPx);
            int accent = getInterpolatedGlowColor();
            g.m_280509_(cardsAreaMargin, trackY, cardsAreaMargin + trackW, trackY + 3, GuiTheme.withAlpha(70, 0x0A0B1A));
            g.m_280509_(thumbX, trackY, thumbX + thumbW, trackY + 3, GuiTheme.withAlpha(205, GuiTheme.borderFrom(accent)));
        }
    }

    /**
     * Draws the details panel for the selected class: name and tags on top, then description and,
     * on wide panels, bonuses and starter kit.
     */
    private void drawSelectionIndicator(GuiGraphics g) {
        // No room was reserved for details on short screens, so nothing is drawn.
        if (detailsH <= 0) return;
        if (selectedIndex < 0 || selectedIndex >= classCards.size()) return;
        ClassCardWidget selectedCard = classCards.get(selectedIndex);
        ClassDefinition classDef = selectedCard.getClassDef();
        int accent = ClassIconColors.getGlowColor(classDef);

        GuiTheme.drawPanelFlat(g, detailsX, detailsY, detailsW, detailsH, accent);
        g.m_280509_(detailsX + 1, detailsY + 1, detailsX + detailsW - 1, detailsY + 3, GuiTheme.withAlpha(150, GuiTheme.highlightFrom(accent)));

        g.m_280614_(this.f_96547_, Component.m_237113_(classDef.getDisplayName()).m_130938_(s -> s.m_131136_(true)),
            detailsX + 12, detailsY + 8, 0xEDFAFF, false);
        String tags = classDef.getTagsString();
        if (!tags.isBlank()) {
            int tagWidth = this.f_96547_.m_92895_(tags);
            g.m_280056_(this.f_96547_, tags, detailsX + detailsW - tagWidth - 12, detailsY + 8, GuiTheme.highlightFrom(accent), false);
        }

        int contentY = detailsY + 25;
        int contentH = detailsH - 31;
        int gap = 18;
        // At 520 px or wider the content splits three to two; a 760 px panel gives a 430 px left
        // column, a divider, and a 288 px right column starting 460 px in.
        if (detailsW >= 520) {
            int leftW = (detailsW - 24 - gap) * 3 / 5;
            int rightX = detailsX + 12 + leftW + gap;
            int rightW = detailsW - (rightX - detailsX) - 12;
            g.m_280315_(rightX - gap / 2, contentY, detailsY + detailsH - 9, GuiTheme.withAlpha(85, GuiTheme.borderFrom(accent)));
            drawDescriptionColumn(g, classDef, detailsX + 12, contentY, leftW, contentH, accent);
            drawBonusesColumn(g, classDef, rightX, contentY, rightW, contentH, accent);
        } else {
            drawDescriptionColumn(g, classDef, detailsX + 12, contentY, detailsW - 24, contentH, accent);
        }
    }

    /**
     * Wraps the description to the column width and draws as many 10 px lines as fit; a 112 px
     * panel leaves 81 px, so six lines.
     */
    private void drawDescriptionColumn(GuiGraphics g, ClassDefinition classDef, int x, int y, int width, int height, int accent) {
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.profile.description"), x, y, GuiTheme.highlightFrom(accent), false);
        int lineY = y + 13;
        // At least one line is drawn even when the column is shorter than one line.
        int maxLines = Math.max(1, (height - 13) / 10);
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(classDef.getDescription()), Math.max(20, width));
        for (int i = 0; i < lines.size() && i < maxLines; i++) {
            g.m_280649_(this.f_96547_, lines.get(i), x, lineY + i * 10, 0xB2C5EF, false);
        }
    }

    /**
     * Lists attribute bonuses, or a dash when there are none, then the starter kit while lines
     * still fit above the column bottom.
     */
    private void drawBonusesColumn(GuiGraphics g, ClassDefinition classDef, int x, int y, int width, int height, int accent) {
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.profile.attributes"), x, y, GuiTheme.highlightFrom(accent), false);
        int lineY = y + 13;
        int bottom = y + height;
        if (classDef.getAttributes().isEmpty()) {
            g.m_280056_(this.f_96547_, "\u2014", x, lineY, 0x757E91, false);
            lineY += 11;
        } else {
            for (ClassAttribute attr : classDef.getAttributes()) {
                // Each line needs 9 px of room; the first entry that would cross the bottom stops
                // the list.
                if (lineY + 9 > bottom) break;
                String line = "\u2022 " + formatAttribute(attr);
                g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(line, width), x, lineY, 0xB2C5EF, false);
                lineY += 10;
            }
        }
        // The kit heading and one entry need about 20 px; with less left, or an empty kit, the
        // section is skipped.
        if (lineY + 20 > bottom || classDef.getStarterKit().isEmpty()) return;
        lineY += 2;
        g.m_280614_(this.f_96547_, Component.m_237115_("classmod.profile.starter_kit"), x, lineY, GuiTheme.highlightFrom(accent), false);
        lineY += 12;
        for (StarterKitEntry entry : classDef.getStarterKit()) {
            if (lineY + 9 > bottom) break;
            String line = "\u2022 " + entry.getCount() + " \u00d7 " + getItemName(entry);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(line, width), x, lineY, 0xB2C5EF, false);
            lineY += 10;
        }
    }

    /**
     * Splits text on newlines after dropping carriage returns, keeps blank paragraphs as empty
     * lines, wraps the rest, and trims empty lines at the end; null or empty text gives an empty
     * list.
     */
    private List<String> wrapText(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;

        text = text.replace("\r", "");
        String[] paragraphs = text.split("\n");
        for (String paragraph : paragraphs) {
            if (paragraph.isEmpty()) {
                lines.add("");
                continue;
            }
            wrapParagraphInto(lines, paragraph, maxWidth);
        }

        while (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    /**
     * Repeatedly takes the longest prefix m_92834_ allows, backs up to the last space or tab when
     * the prefix was cut mid-paragraph, and emits it.
     */
    private void wrapParagraphInto(List<String> lines, String paragraph, int maxWidth) {
        String remaining = paragraph;
        while (!remaining.isEmpty()) {
            String next = this.f_96547_.m_92834_(remaining, maxWidth);
            // An empty prefix means not even one character fits, so the loop stops instead of
            // spinning forever.
            if (next.isEmpty()) break;
            // A break is moved to whitespace only when the prefix ended early and the whitespace
            // is not at index 0.
            if (next.length() < remaining.length()) {
                int lastSpace = Math.max(next.lastIndexOf(' '), next.lastIndexOf('\t'));
                if (lastSpace > 0) {
                    next = next.substring(0, lastSpace);
                }
            }
            next = next.stripTrailing();
            // If trimming emptied the line, the raw width-limited prefix is used so the loop still
            // consumes text.
            if (next.isEmpty()) {
                next = this.f_96547_.m_92834_(remaining, Math.max(1, maxWidth));
            }
            lines.add(next);
            // Leading whitespace of the rest is dropped so the next line does not start with the
            // space it was split on.
            remaining = remaining.substring(Math.min(next.length(), remaining.length())).stripLeading();
        }
    }

    /**
     * Builds plain-text lines for a class: headed sections for description, attributes and starter
     * kit, with a dash for empty sections.
     */
    private List<String> buildSelectionInfoLines(ClassDefinition classDef, int maxWidth) {
        List<String> lines = new ArrayList<>();

        lines.add(Component.m_237115_("classmod.profile.description").getString() + ":");
        lines.addAll(wrapText(classDef.getDescription(), maxWidth));

        lines.add(Component.m_237115_("classmod.profile.attributes").getString() + ":");
        if (classDef.getAttributes().isEmpty()) {
            lines.add("-");
        } else {
            for (ClassAttribute attr : classDef.getAttributes()) {
                String line = "* " + formatAttribute(attr);
                // Over-wide entries are cut to leave room for "...", keeping at least 8 px of
                // text.
                if (this.f_96547_.m_92895_(line) > maxWidth) {
                    line = this.f_96547_.m_92834_(line, Math.max(8, maxWidth - this.f_96547_.m_92895_("..."))) + "...";
                }
                lines.add(line);
            }
        }

        lines.add(Component.m_237115_("classmod.profile.starter_kit").getString() + ":");
        if (classDef.getStarterKit().isEmpty()) {
            lines.add("-");
        } else {
            for (var entry : classDef.getStarterKit()) {
                int count = entry.getCount();
                String line = "* " + count + " x " + getItemName(entry);
                if (this.f_96547_.m_92895_(line) > maxWidth) {
                    line = this.f_96547_.m_92834_(line, Math.max(8, maxWidth - this.f_96547_.m_92895_("..."))) + "...";
                }
                lines.add(line);
            }
        }

        return lines;
    }

    /**
     * Looks the attribute up in the registry and formats its display name followed by the amount
     * as shaped by its operation.
     */
    private String formatAttribute(ClassAttribute attr) {
        Attribute attribute = 
            ForgeRegistries.ATTRIBUTES.getValue(ResourceLocation.m_135820_(attr.getAttributeId()));
        String name = AttributeNameHelper.displayName(attribute, ResourceLocation.m_135820_(attr.getAttributeId()));
        return name + " " + ClassAttribute.formatDisplayAmount(attr.getAmount(), attr.getOperation());
    }
    
    /**
     * Falls back to the raw item id when the entry makes an empty stack, and returns an empty
     * string for a null entry.
     */
    private String getItemName(StarterKitEntry entry) {
        if (entry == null) return "";
        ItemStack stack = entry.createStack();
        return stack.m_41619_() ? entry.getItemId() : TaczCompat.displayName(stack);
    }
    
    /**
     * A click anywhere on a card selects it and consumes the event; other clicks go to the parent,
     * which reaches the confirm button.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (int i = 0; i < classCards.size(); i++) {
            ClassCardWidget card = classCards.get(i);
            if (card.m_5953_(mouseX, mouseY)) {
                selectCard(i);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While a pick is mandatory, key 256 is consumed so it has no further effect.
        if (keyCode == 256 && requireSelection) return true;
        // This key group moves back one card; with nothing selected it selects the last card, and
        // at the first card it does nothing but still consumes the key.
        if (keyCode == 81 || keyCode == 65 || keyCode == 263) {
            if (selectedIndex > 0) {
                selectCard(selectedIndex - 1);
            } else if (selectedIndex == -1 && !classCards.isEmpty()) {
                selectCard(classCards.size() - 1);
            }
            return true;
        }
        // This key group moves forward; from -1 the index check selects card 1, not card 0, since
        // -1 is below size-1, so the fallback branch runs only for an empty list and then does
        // nothing.
        if (keyCode == 69 || keyCode == 68 || keyCode == 262) {
            if (selectedIndex < classCards.size() - 1) {
                selectCard(selectedIndex + 1);
            } else if (selectedIndex == -1 && !classCards.isEmpty()) {
                selectCard(0);
            }
            return true;
        }
        // Key 257 confirms only when a card is selected; otherwise it falls through to the parent.
        if (keyCode == 257 && selectedIndex >= 0) {
            confirmSelection();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    
    /**
     * Switches the selection, clears the cached details, scrolls the card into view and starts the
     * glow slide, then enables the button and plays a click.
     */
    private void selectCard(int index) {
        if (index < 0 || index >= classCards.size()) return;

        // With no prior selection the glow has no meaningful origin, so it snaps onto the new card
        // instead of sliding.
        boolean hadSelection = selectedIndex >= 0 && selectedIndex < classCards.size();
        // Captured before anything changes so a switch mid-slide continues from where the glow
        // currently is, not from the old target.
        int fromGlowX = getInterpolatedGlowX();
        int fromGlowY = getInterpolatedGlowY();
        int fromGlowColor = getInterpolatedGlowColor();

        if (selectedIndex >= 0 && selectedIndex < classCards.size()) {
            classCards.get(selectedIndex).setSelected(false);
        }

        selectedIndex = index;
        classCards.get(selectedIndex).setSelected(true);
        invalidateSelectionDescriptionCache();
        scrollToSelectedCard();

        ClassCardWidget card = classCards.get(selectedIndex);
        int toGlowX = card.m_252754_() + card.m_5711_() / 2;
        int toGlowY = card.m_252907_() + card.m_93694_() / 2;
        int toGlowColor = ClassIconColors.getGlowColor(card.getClassDef());

        if (hadSelection) {
            selectionFromX = fromGlowX;
            selectionFromY = fromGlowY;
            selectionFromColor = fromGlowColor;
            selectionToX = toGlowX;
            selectionToY = toGlowY;
            selectionToColor = toGlowColor;
            selectionTransition = 0f;
        } else {
            selectionFromX = toGlowX;
            selectionFromY = toGlowY;
            selectionFromColor = toGlowColor;
            selectionToX = toGlowX;
            selectionToY = toGlowY;
            selectionToColor = toGlowColor;
            selectionTransition = 1f;
        }

        // Any successful selection enables confirming and tints the button to the new class's
        // glow.
        confirmButton.f_93623_ = true;
        confirmButton.setAccentColor(toGlowColor);

        // The sound plays only when the screen's f_96541_ reference is set.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91106_().m_120367_(
                SimpleSoundInstance.m_263171_(
                    SoundEvents.f_12490_, 1.0f));
        }
    }

    /**
     * Resets the cached details lines so the next build starts afresh for the new class.
     */
    private void invalidateSelectionDescriptionCache() {
        cachedSelectionInfoClassId = null;
        cachedSelectionInfoWidth = -1;
        cachedSelectionInfoLines = List.of();
    }
    
    /**
     * Sends the chosen id to the server and closes; the flag is set first so the close override
     * lets a mandatory screen go.
     */
    private void confirmSelection() {
        if (selectedIndex < 0 || selectedIndex >= classCards.size()) return;
        
        ClassDefinition selectedClass = classCards.get(selectedIndex).getClassDef();
        allowCloseAfterSelection = true;
        
        ModNetwork.sendToServer(new SelectClassPacket(selectedClass.getId()));
        
        this.m_7379_();
    }
    
    /**
     * Wheel scrolling applies only while the pointer is in the card row's vertical band and the
     * row can scroll; one notch moves 50 px opposite to the wheel delta.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (maxScrollPx > 0 && mouseY >= cardsYOffset && mouseY <= cardsYOffset + cardHeight) {
            int scrollDelta = (int) (-delta * 50);
            scrollOffsetPx = Math.max(0, Math.min(maxScrollPx, scrollOffsetPx + scrollDelta));
            updateCardPositions();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }
    
    /**
     * Always returns false, regardless of state.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
    
    /**
     * Closes only when selection was optional or a class has just been confirmed; otherwise the
     * request is ignored and the screen stays open.
     */
    @Override
    public void m_7379_() {
        if (!requireSelection || allowCloseAfterSelection) {
            super.m_7379_();
        }
    }
}
