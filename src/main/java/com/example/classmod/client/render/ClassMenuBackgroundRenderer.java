/*
 * Paints the animated backdrop of the class selection screen through GuiGraphics calls, plus a
 * separate radial glow around a chosen point. Both public render entry points resolve the accent
 * colour and then draw the base frost, horizontal texture lines, a stacked vignette and the
 * pulsing corner brackets, in that order, so each later layer lands over the earlier ones. Every
 * one of these layers scales its alpha by fadeIn, and nothing is drawn when fadeIn is zero or
 * below. Per-index random values come from a deterministic hash and are stored in static tables
 * when the class loads. Detail levels come from ClassConfig through computeQuality, and
 * frost-crystal branching reuses per-thread scratch buffers.
 */
package com.example.classmod.client.render;

import com.example.classmod.client.ui.GuiTheme;
import com.example.classmod.config.ClassConfig;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Environmental polar-arctic backdrop for the class selection screen.
 */
public final class ClassMenuBackgroundRenderer {
   private static final int VIGNETTE_STEPS = 14;
   private static final int SMOKE_LAYERS = 4;
   /**
    * Sizes every SNOW_* table, so it is also the hard upper limit on flakes drawn in one frame by
    * drawSnowDust.
    */
   private static final int SNOW_COUNT = 96;
   private static final int HAZE_BANDS = 5;
   /**
    * Inset, in pixels, of the corner brackets from each screen edge; drawFrame reads it.
    */
   private static final int FRAME_MARGIN = 22;
   private static final int GLOW_LAYERS = 10;
   /**
    * Plain decimal RGB value with no alpha byte, like every other colour literal here.
    */
   private static final int DEFAULT_ACCENT = 12087098;
   private static final int FROST_LIGHT = 16766883;
   private static final int FROST_MID = 13402690;
   private static final int FROST_DARK = 1314056;
   private static final int EDGE_POINT_COUNT = 36;
   /**
    * Sizes the two CLIFF tables that drawBackdropColumns indexes modulo this count.
    */
   private static final int CLIFF_COUNT = 4;

   /**
    * Each table below holds one hash value per index, built with its own seed so that the
    * properties of one index do not move together.
    */
   private static final float[] CLIFF_SCALE_RAND = new float[CLIFF_COUNT];
   private static final float[] CLIFF_ALPHA_RAND = new float[CLIFF_COUNT];
   private static final float[] EDGE_RADIUS_RAND = new float[EDGE_POINT_COUNT];
   private static final float[] EDGE_Y_RAND = new float[EDGE_POINT_COUNT];
   private static final float[] EDGE_GLOW_SIZE_RAND = new float[EDGE_POINT_COUNT];
   private static final float[] EDGE_DETAIL_SIZE_RAND = new float[EDGE_POINT_COUNT];
   /**
    * Per-flake depth value; drawSnowDust splits it at 0.4 and 0.8 into slow, medium and fast
    * tiers.
    */
   private static final float[] SNOW_LAYER = new float[SNOW_COUNT];
   private static final float[] SNOW_HX = new float[SNOW_COUNT];
   private static final float[] SNOW_HY = new float[SNOW_COUNT];
   private static final float[] SNOW_SPEED_X = new float[SNOW_COUNT];
   private static final float[] SNOW_SPEED_Y = new float[SNOW_COUNT];
   private static final float[] SNOW_SIZE_Y = new float[SNOW_COUNT];
   private static final float[] SNOW_SIZE_X = new float[SNOW_COUNT];
   private static final float[] SNOW_COLOR = new float[SNOW_COUNT];
   private static final float[] SNOW_TWINKLE_PHASE = new float[SNOW_COUNT];
   private static final int MAX_BRANCHES = 96;
   /**
    * One buffer set per thread, created lazily, so concurrent callers of drawFrostCrystal never
    * write into the same arrays and no arrays are allocated per call.
    */
   private static final ThreadLocal<ClassMenuBackgroundRenderer.BranchBuffers> BRANCH_BUFFERS = ThreadLocal.withInitial(
      () -> new ClassMenuBackgroundRenderer.BranchBuffers(MAX_BRANCHES)
   );

   static {
      // Runs once when the class loads; since hash depends only on its arguments, the tables hold
      // identical values on every run.
      for (int i = 0; i < CLIFF_COUNT; i++) {
         CLIFF_SCALE_RAND[i] = hash(i, 10);
         CLIFF_ALPHA_RAND[i] = hash(i, 11);
      }

      for (int i = 0; i < EDGE_POINT_COUNT; i++) {
         EDGE_RADIUS_RAND[i] = hash(i, 20);
         EDGE_Y_RAND[i] = hash(i, 21);
         EDGE_GLOW_SIZE_RAND[i] = hash(i, 22);
         EDGE_DETAIL_SIZE_RAND[i] = hash(i, 23);
      }

      for (int i = 0; i < SNOW_COUNT; i++) {
         SNOW_LAYER[i] = hash(i, 70);
         SNOW_HX[i] = hash(i, 60);
         SNOW_HY[i] = hash(i, 61);
         SNOW_SPEED_X[i] = hash(i, 62);
         SNOW_SPEED_Y[i] = hash(i, 63);
         SNOW_SIZE_Y[i] = hash(i, 64);
         SNOW_SIZE_X[i] = hash(i, 66);
         SNOW_COLOR[i] = hash(i, 65);
         // Twinkle phases step evenly instead of being hashed: flake 10, for example, gets 1.5, so
         // neighbouring flakes pulse slightly out of step.
         SNOW_TWINKLE_PHASE[i] = i * 0.15F;
      }
   }

   private ClassMenuBackgroundRenderer() {
   }

   public static void render(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float fadeIn, float timeSeconds) {
      // Passes a null accent, so the current theme accent is used; the screen centre stands in for
      // the mouse position.
      render(guiGraphics, screenWidth, screenHeight, fadeIn, timeSeconds, null, screenWidth / 2, screenHeight / 2);
   }

   public static void render(GuiGraphics guiGraphics, int screenWidth, int screenHeight, float fadeIn, float timeSeconds, Integer accentColorRgb) {
      render(guiGraphics, screenWidth, screenHeight, fadeIn, timeSeconds, accentColorRgb, screenWidth / 2, screenHeight / 2);
   }

   public static void render(
      GuiGraphics guiGraphics,
      int screenWidth,
      int screenHeight,
      float fadeIn,
      float timeSeconds,
      Integer accentColorRgb,
      int mouseX,
      int mouseY
   ) {
      // A fadeIn of zero or below skips every layer; any positive value scales each layer's alpha.
      if (!(fadeIn <= 0.0F)) {
         // An explicit colour is passed through GuiTheme.resolveAccent; null falls back to
         // GuiTheme.currentAccent.
         int accent = accentColorRgb != null ? GuiTheme.resolveAccent(accentColorRgb) : GuiTheme.currentAccent();
         drawBaseFrost(guiGraphics, screenWidth, screenHeight, fadeIn, accent);
         drawQuietTexture(guiGraphics, screenWidth, screenHeight, fadeIn, accent);
         // Quality is fixed at 0 here, so the vignette always uses 10 steps on this path, whatever
         // the config says.
         drawVignette(guiGraphics, screenWidth, screenHeight, fadeIn, accent, 0);
         drawFrame(guiGraphics, screenWidth, screenHeight, fadeIn, timeSeconds, accent);
      }
   }

   /**
    * Runs the same four layers, in the same order, as the full render method.
    */
   public static void renderLowFx(
      GuiGraphics guiGraphics,
      int screenWidth,
      int screenHeight,
      float fadeIn,
      float timeSeconds,
      Integer accentColorRgb,
      int mouseX,
      int mouseY
   ) {
      if (!(fadeIn <= 0.0F)) {
         int accent = accentColorRgb != null ? GuiTheme.resolveAccent(accentColorRgb) : GuiTheme.currentAccent();
         drawBaseFrost(guiGraphics, screenWidth, screenHeight, fadeIn, accent);
         drawQuietTexture(guiGraphics, screenWidth, screenHeight, fadeIn, accent);
         drawVignette(guiGraphics, screenWidth, screenHeight, fadeIn, accent, 0);
         drawFrame(guiGraphics, screenWidth, screenHeight, fadeIn, timeSeconds, accent);
      }
   }

   public static void renderSelectionGlow(
      GuiGraphics guiGraphics,
      int screenWidth,
      int screenHeight,
      int centerX,
      int centerY,
      int accentRgb,
      float intensity,
      float timeSeconds
   ) {
      // An intensity of zero or below draws nothing; larger intensities scale the alpha of both
      // the halo and the core.
      if (!(intensity <= 0.0F)) {
         // Masking with 16777215 keeps the low 24 RGB bits and drops any alpha byte the caller
         // passed.
         int accent = accentRgb & 16777215;
         float scale = intensity;
         // Radius of the outermost halo square. An 800×600 screen gives 400 + 240 = 640.
         int maxR = Math.max(screenWidth, screenHeight) / 2 + 240;
         int quality = computeQuality(screenWidth, screenHeight);
         // Quality 1 and 2 both give 10 layers; only quality 0 drops to 6.
         int layers = quality >= 2 ? 10 : (quality == 1 ? 10 : 6);
         int coldGlow = GuiTheme.blendRgb(accent, 16756826, 0.35F);
         int coreGlow = GuiTheme.lighten(GuiTheme.blendRgb(accent, 12945997, 0.28F), 0.12F);

         // Runs layers + 1 times, from the largest square to the smallest, so smaller squares are
         // painted over larger ones. At i = layers, t is 1 and the alpha curve is 0, so that
         // square is skipped. With maxR 640, intensity 1 and 10 layers, i = 5 gives t 0.5, r =
         // 352, curve 0.5 × 0.725 = 0.3625 and alpha 15.
         for (int i = layers; i >= 0; i--) {
            float t = (float)i / layers;
            int r = (int)(maxR * (0.1F + 0.9F * t));
            float alphaCurve = (1.0F - t) * (1.0F - t * 0.55F);
            int a = (int)(42.0F * scale * alphaCurve);
            if (a > 0) {
               // The cap of 72 only bites once 42 × intensity exceeds it, which means intensities
               // above about 1.7.
               a = Math.min(72, a);
               guiGraphics.m_280509_(centerX - r, centerY - r, centerX + r, centerY + r, GuiTheme.withAlpha(a, coldGlow));
            }
         }

         // Core size follows the shorter screen side. At 600 px and intensity 1 it is 600 × 0.13 =
         // 78.
         int coreRadius = (int)(Math.min(screenWidth, screenHeight) * (0.08F + 0.05F * scale));

         // Four nested squares with spreads of 4, 3, 2 and 1 times coreRadius; outer ones get
         // larger alphas (48, 36, 24, 12 at intensity 1), and the centre collects all four.
         for (int i = 4; i >= 1; i--) {
            int spread = coreRadius * i;
            int alpha = Math.max(2, (int)(12.0F * scale * i));
            guiGraphics.m_280509_(centerX - spread, centerY - spread, centerX + spread, centerY + spread, GuiTheme.withAlpha(alpha, coreGlow));
         }
      }
   }

   private static void drawBaseFrost(GuiGraphics guiGraphics, int w, int h, float fadeIn, int accent) {
      int top = GuiTheme.blendRgb(1185834, accent, 0.12F);
      int mid = GuiTheme.blendRgb(725024, accent, 0.08F);
      int bottom = GuiTheme.blendRgb(395538, accent, 0.05F);
      // The first gradient covers the whole screen at full fade-scaled alpha, so it lays the
      // opaque base for everything drawn later.
      guiGraphics.m_280024_(0, 0, w, h, GuiTheme.withAlpha((int)(255.0F * fadeIn), top), GuiTheme.withAlpha((int)(255.0F * fadeIn), mid));
      // The second gradient starts at one third of the height with zero alpha and darkens toward
      // the bottom, up to 220 × fadeIn.
      guiGraphics.m_280024_(0, h / 3, w, h, GuiTheme.withAlpha(0, mid), GuiTheme.withAlpha((int)(220.0F * fadeIn), bottom));
      // A one-pixel accent border line along the top edge.
      guiGraphics.m_280509_(0, 0, w, 1, GuiTheme.withAlpha((int)(70.0F * fadeIn), GuiTheme.borderFrom(accent)));
   }

   private static void drawQuietTexture(GuiGraphics guiGraphics, int w, int h, float fadeIn, int accent) {
      int line = GuiTheme.blendRgb(2374490, accent, 0.16F);
      int alpha = (int)(18.0F * fadeIn);

      // One-pixel lines every 32 px, starting at 32, so the top edge gets none. A height of 100
      // gives lines at 32, 64 and 96.
      for (int y = 32; y < h; y += 32) {
         guiGraphics.m_280509_(0, y, w, y + 1, GuiTheme.withAlpha(alpha, line));
      }

      int side = GuiTheme.withAlpha((int)(26.0F * fadeIn), GuiTheme.blendRgb(0, accent, 0.03F));
      // One-pixel columns at the far left and far right, sharing one colour.
      guiGraphics.m_280509_(0, 0, 1, h, side);
      guiGraphics.m_280509_(w - 1, 0, w, h, side);
   }

   private static void drawBackdropColumns(
      GuiGraphics guiGraphics, int w, int h, float fadeIn, float t, int accent, int quality, float parallaxX, float parallaxY
   ) {
      // Column count per quality: 4, 6 or 8.
      int count = quality >= 2 ? 8 : (quality == 1 ? 6 : 4);
      int alphaBase = quality >= 2 ? 34 : 24;
      int shiftX = Math.round(parallaxX * 20.0F);
      int shiftY = Math.round(parallaxY * 10.0F);

      for (int i = 0; i < count; i++) {
         float phase = t * 0.018F + i * 0.7F;
         // xNorm runs from 0 to 1 across the columns, which places the column centres between 8%
         // and 92% of the width. At w = 1000, the first is near x 80 and the last near 920, each
         // swaying up to 8 px with the sine of phase.
         float xNorm = count == 1 ? 0.5F : i / (float)(count - 1);
         // The CLIFF tables hold CLIFF_COUNT (4) entries, so the index wraps and columns 4 to 7
         // reuse the shapes of columns 0 to 3.
         int barW = Math.max(18, (int)(w * (0.03F + 0.02F * CLIFF_SCALE_RAND[i % CLIFF_COUNT])));
         int barH = (int)(h * (0.26F + 0.42F * CLIFF_ALPHA_RAND[i % CLIFF_COUNT]));
         // Parallax shifts every column by up to 20 px per unit of parallaxX; the width is halved
         // so that x is the left edge.
         int x = (int)(w * (0.08F + xNorm * 0.84F) + Math.sin(phase) * 8.0) - barW / 2 + shiftX;
         int y = (int)(h * 0.12F + Math.cos(phase * 1.3F) * 14.0) + shiftY;
         int colorTop = GuiTheme.withAlpha((int)(alphaBase * fadeIn), GuiTheme.blendRgb(3352094, accent, 0.18F));
         int colorBottom = GuiTheme.withAlpha((int)((alphaBase + 16) * fadeIn), GuiTheme.blendRgb(1511951, accent, 0.06F));
         guiGraphics.m_280024_(x, y, x + barW, y + barH, colorTop, colorBottom);
         // A one-pixel highlight line down the left edge of each column.
         guiGraphics.m_280509_(x, y, x + 1, y + barH, GuiTheme.withAlpha((int)(44.0F * fadeIn), 13873290));
      }
   }

   private static void drawSmokePlume(
      GuiGraphics guiGraphics, int w, int h, float fadeIn, float t, int accent, int quality, float parallaxX, float parallaxY
   ) {
      // Plume layers per quality: 2, 4 or 5.
      int layers = quality >= 2 ? 5 : (quality == 1 ? 4 : 2);
      int cx = w / 2 + Math.round(parallaxX * 28.0F);
      int baseY = Math.round(parallaxY * 14.0F);

      for (int layer = 0; layer < layers; layer++) {
         // lt runs from 0 to 1. Later layers are wider, taller and sit lower, while their alphas
         // shrink from 32 and 64 toward 16 and 44 at full fade.
         float lt = layers == 1 ? 0.0F : layer / (float)(layers - 1);
         int plumeW = (int)(w * (0.22F + lt * 0.3F));
         int plumeH = (int)(h * (0.08F + lt * 0.12F));
         // Each layer sways up to 18 px, with its own phase offset equal to its index.
         int px = (int)(cx - plumeW / 2.0F + Math.sin(t * 0.05F + layer) * 18.0);
         int py = (int)(h * (0.1F + lt * 0.22F)) + baseY;
         int top = GuiTheme.withAlpha((int)((16.0F + 16.0F * (1.0F - lt)) * fadeIn), GuiTheme.blendRgb(12945997, accent, 0.12F));
         int bottom = GuiTheme.withAlpha((int)((44.0F + 20.0F * (1.0F - lt)) * fadeIn), GuiTheme.blendRgb(1511951, accent, 0.05F));
         guiGraphics.m_280024_(px, py, px + plumeW, py + plumeH, top, bottom);
      }
   }

   private static void drawSignalBands(
      GuiGraphics guiGraphics, int w, int h, float fadeIn, float t, int accent, int quality, float parallaxX, float parallaxY
   ) {
      // Band counts per quality: 3, 4 or 6; lower bands are wider and fainter.
      int bands = quality >= 2 ? 6 : (quality == 1 ? 4 : 3);
      int shiftX = Math.round(parallaxX * 34.0F);
      int shiftY = Math.round(parallaxY * 16.0F);

      for (int i = 0; i < bands; i++) {
         float bandT = bands == 1 ? 0.0F : i / (float)(bands - 1);
         int bandW = (int)(w * (0.42F + bandT * 0.35F));
         // Bands are never shorter than 24 px, whatever the screen height.
         int bandH = Math.max(24, (int)(h * (0.04F + 0.015F * (1.0F - bandT))));
         // The centre drifts sideways by up to 8% of the width on a sine with a per-band phase.
         int cx = (int)(w * 0.5F + Math.sin(t * 0.08F + i * 0.9F) * w * 0.08F) + shiftX;
         int cy = (int)(h * (0.22F + bandT * 0.48F)) + shiftY;
         int x1 = cx - bandW / 2;
         int y1 = cy - bandH / 2;
         int top = GuiTheme.withAlpha((int)((20.0F + 12.0F * (1.0F - bandT)) * fadeIn), GuiTheme.blendRgb(13873290, accent, 0.4F));
         int bottom = GuiTheme.withAlpha((int)((8.0F + 8.0F * (1.0F - bandT)) * fadeIn), GuiTheme.blendRgb(2169109, accent, 0.15F));
         guiGraphics.m_280024_(x1, y1, x1 + bandW, y1 + bandH, top, bottom);
      }
   }

   private static void drawWindHaze(
      GuiGraphics guiGraphics, int w, int h, float fadeIn, float t, int accent, int quality, float parallaxX, float parallaxY
   ) {
      int hazeColor = GuiTheme.blendRgb(16036462, accent, 0.18F);
      // Quality 1 and 2 both ask for 5 bands; the resolution budget may lower this on large
      // screens, but never below 2.
      int bands = quality >= 2 ? 5 : (quality == 1 ? 5 : 3);
      bands = applyResolutionBudget(bands, w, h, 2);
      int shiftX = Math.round(parallaxX * 12.0F);
      int shiftY = Math.round(parallaxY * 8.0F);

      for (int i = 0; i < bands; i++) {
         float bandT = bands == 1 ? 0.0F : i / (float)(bands - 1);
         float phase = t * 0.18F + i * 1.5F;
         // Bands spread from 20% to 80% of the height and bob up to 15 px.
         int centerY = (int)(h * (0.2F + bandT * 0.6F) + Math.sin(phase) * 15.0) + shiftY;
         int centerX = (int)(w * (0.5 + 0.12F * Math.sin(phase * 1.2F))) + shiftX;
         int halfW = (int)(w * (0.5F - bandT * 0.1F));
         int halfH = 14 + (int)(12.0F * (1.0F - bandT));
         // Alpha falls from 0.9 to 0.65 of 45 × fadeIn across the bands; the bottom colour uses a
         // quarter of that alpha.
         int alpha = (int)(45.0F * fadeIn * (0.9F - bandT * 0.25F));
         if (alpha > 0) {
            guiGraphics.m_280024_(
               centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH, GuiTheme.withAlpha(alpha, hazeColor), GuiTheme.withAlpha((int)(alpha * 0.25F), 1511951)
            );
         }
      }
   }

   private static void drawSnowDust(
      GuiGraphics guiGraphics, int w, int h, float fadeIn, float t, int accent, int quality, float parallaxX, float parallaxY
   ) {
      int snow = GuiTheme.blendRgb(15776117, accent, 0.22F);
      int sparkle = GuiTheme.blendRgb(16773566, accent, 0.18F);
      int snowCount = quality >= 2 ? 96 : (quality == 1 ? 140 : 60);
      snowCount = applyResolutionBudget(snowCount, w, h, 24);
      // The count must stay within the SNOW_COUNT (96) entries of the SNOW_* tables. Quality 1
      // asks for 140 flakes but still gets at most 96.
      snowCount = Math.min(snowCount, SNOW_COUNT);
      int shiftX = Math.round(parallaxX * 10.0F);
      int shiftY = Math.round(parallaxY * 6.0F);

      for (int i = 0; i < snowCount; i++) {
         float layer = SNOW_LAYER[i];
         // The three depth tiers set speed (×0.5, ×1, ×1.8), size (×1, ×2, ×3) and alpha (×0.5,
         // ×0.8, ×1) together, so faster flakes are also larger and brighter.
         float speedMultiplier = layer < 0.4F ? 0.5F : (layer < 0.8F ? 1.0F : 1.8F);
         int sizeMultiplier = layer < 0.4F ? 1 : (layer < 0.8F ? 2 : 3);
         float alphaMultiplier = layer < 0.4F ? 0.5F : (layer < 0.8F ? 0.8F : 1.0F);
         float hx = SNOW_HX[i];
         float hy = SNOW_HY[i];
         float driftX = t * (5.0F + 10.0F * SNOW_SPEED_X[i]) * speedMultiplier;
         float driftY = t * (9.0F + 16.0F * SNOW_SPEED_Y[i]) * speedMultiplier;
         // Java's % keeps the sign of the dividend, so negative positions come out negative and
         // are wrapped back by the check below.
         int px = (int)((hx * (w + 80) - 40.0F + driftX + shiftX) % w);
         // The vertical cycle is h + 40 long; py is measured up from the bottom, so it falls as
         // drift grows until it wraps, and negatives are fixed below.
         int py = (int)(h - (hy * (h + 120) - 40.0F + driftY - shiftY) % (h + 40));
         if (px < 0) {
            px += w;
         }

         if (py < 0) {
            py += h + 40;
         }

         // The base size is 1 or 2 from the hash, scaled by the tier. A hash of 0.7 in the top
         // tier gives 2 × 3 = 6, and sizeX is 6 or 5 depending on SNOW_SIZE_X.
         int sizeY = (1 + (int)(SNOW_SIZE_Y[i] * 2.0F)) * sizeMultiplier;
         int sizeX = SNOW_SIZE_X[i] > 0.5F ? sizeY : Math.max(1, sizeY - 1);
         float twinkle = 0.2F + 0.8F * AnimationHelper.pulse(t * 0.7F + SNOW_TWINKLE_PHASE[i], 0.4F);
         int alpha = (int)(54.0F * fadeIn * twinkle * alphaMultiplier);
         if (alpha > 0) {
            // Flakes whose colour hash is above 0.7 use the sparkle tone.
            int color = SNOW_COLOR[i] > 0.7F ? sparkle : snow;
            guiGraphics.m_280509_(px, py, px + sizeX, py + sizeY, GuiTheme.withAlpha(alpha, color));
         }
      }
   }

   private static void drawVignette(GuiGraphics guiGraphics, int w, int h, float fadeIn, int accent, int quality) {
      // Depth is capped at 280 px and at half the shorter side. On an 800×600 screen with 10
      // steps, each step is 28 px.
      int vignetteDepth = Math.min(280, Math.min(w, h) / 2);
      int steps = quality >= 2 ? 14 : (quality == 1 ? 16 : 10);
      // The step is at least 2 px, so very small screens still inset each layer.
      int step = Math.max(2, vignetteDepth / steps);
      int baseColor = GuiTheme.blendRgb(FROST_DARK, accent, 0.1F);
      int maxAlpha = (int)(160.0F * fadeIn);

      // Each layer is a rectangle inset by i × step; the alpha grows with the cube of t. At fadeIn
      // 1 and 10 steps, i = 0 gives (int)(160 × 0.001) = 0 and is skipped, while i = 9 gives 160
      // at an inset of 252. Inner rectangles stack over outer ones, so alpha builds up toward the
      // middle.
      for (int i = 0; i < steps; i++) {
         float t = (i + 1) / (float)steps;
         float alphaCurve = t * t * t;
         int a = (int)(maxAlpha * alphaCurve);
         if (a > 0) {
            int inset = i * step;
            guiGraphics.m_280509_(inset, inset, w - inset, h - inset, GuiTheme.withAlpha(a, baseColor));
         }
      }
   }

   private static void drawFrame(GuiGraphics guiGraphics, int w, int h, float fadeIn, float t, int accentRgb) {
      // Corner brackets are 40 long and 2 thick, with a 2×2 dot near each bracket's horizontal
      // end.
      int margin = FRAME_MARGIN;
      int len = 40;
      int thickness = 2;
      // Scales the bracket alpha between 0.8 and 1 of its base through AnimationHelper.pulse; the
      // corner dots do not pulse.
      float pulse = 0.8F + 0.2F * AnimationHelper.pulse(t * 1.2F, 0.35F);
      int alpha = (int)(52.0F * fadeIn * pulse);
      int steel = GuiTheme.blendRgb(8017468, accentRgb, 0.18F);
      int steelColor = GuiTheme.withAlpha(alpha, steel);
      int cornerDot = GuiTheme.withAlpha((int)(80.0F * fadeIn), 13873290);
      // Each corner gets a horizontal arm and a vertical arm. At w = 800, the top-right horizontal
      // arm spans x 738 to 778.
      guiGraphics.m_280509_(margin, margin, margin + len, margin + thickness, steelColor);
      guiGraphics.m_280509_(margin, margin, margin + thickness, margin + len, steelColor);
      guiGraphics.m_280509_(w - margin - len, margin, w - margin, margin + thickness, steelColor);
      guiGraphics.m_280509_(w - margin - thickness, margin, w - margin, margin + len, steelColor);
      guiGraphics.m_280509_(margin, h - margin - thickness, margin + len, h - margin, steelColor);
      guiGraphics.m_280509_(margin, h - margin - len, margin + thickness, h - margin, steelColor);
      guiGraphics.m_280509_(w - margin - len, h - margin - thickness, w - margin, h - margin, steelColor);
      guiGraphics.m_280509_(w - margin - thickness, h - margin - len, w - margin, h - margin, steelColor);
      // At the top-left corner, the dot sits at x 58 to 60, just inside the arm's end.
      guiGraphics.m_280509_(margin + len - 4, margin, margin + len - 2, margin + 2, cornerDot);
      guiGraphics.m_280509_(w - margin - len + 2, margin, w - margin - len + 4, margin + 2, cornerDot);
      guiGraphics.m_280509_(margin + len - 4, h - margin - 2, margin + len - 2, h - margin, cornerDot);
      guiGraphics.m_280509_(w - margin - len + 2, h - margin - 2, w - margin - len + 4, h - margin, cornerDot);
   }

   private static void drawCrosshairFocus(
      GuiGraphics guiGraphics, int w, int h, float fadeIn, float t, int accent, float parallaxX, float parallaxY
   ) {
      // Parallax moves the focus up to 18 px sideways and 10 px vertically.
      int cx = w / 2 + Math.round(parallaxX * 18.0F);
      int cy = h / 2 + Math.round(parallaxY * 10.0F);
      // The arm half-length and the square half-size are a sixth of the shorter side, for example
      // 100 on a 600 px tall screen.
      int radius = Math.min(w, h) / 6;
      int glow = GuiTheme.withAlpha((int)(20.0F * fadeIn), GuiTheme.highlightFrom(accent));
      int ring = GuiTheme.withAlpha((int)(44.0F * fadeIn * (0.75F + 0.25F * AnimationHelper.pulse(t * 0.55F, 0.35F))), GuiTheme.borderFrom(accent));
      // Two 2-pixel-thick lines cross at the centre; the two ring lines below are the top and
      // bottom edges of the square only.
      guiGraphics.m_280509_(cx - radius, cy - 1, cx + radius, cy + 1, glow);
      guiGraphics.m_280509_(cx - 1, cy - radius, cx + 1, cy + radius, glow);
      guiGraphics.m_280509_(cx - radius, cy - radius, cx + radius, cy - radius + 1, ring);
      guiGraphics.m_280509_(cx - radius, cy + radius - 1, cx + radius, cy + radius, ring);
   }

   private static void drawFrostCrystal(GuiGraphics guiGraphics, int cx, int cy, int size, int color, int seed, int maxDepth, int segments) {
      // A non-positive size or depth draws nothing.
      if (size > 0 && maxDepth > 0) {
         ClassMenuBackgroundRenderer.BranchBuffers b = BRANCH_BUFFERS.get();
         // A hash of the seed sets how many root branches start from the centre (three or more);
         // they are spaced evenly around the circle from a hashed base angle.
         int initialPoints = 3 + (int)(hash(seed, 30) * 3.0F);
         float baseAngle = hash(seed, 31) * 2.0F * (float)Math.PI;
         int count = 0;

         // Loading stops at buffer capacity; count advances in the loop header and i in the body.
         for (int i = 0; i < initialPoints && count < b.capacity; count++) {
            float angle = baseAngle + i / (float)initialPoints * 2.0F * (float)Math.PI;
            float length = (0.6F + 0.4F * hash(seed, 32 + i)) * size;
            b.x[count] = cx;
            b.y[count] = cy;
            b.angle[count] = angle;
            b.length[count] = length;
            i++;
         }

         int currentSeed = seed + 40;

         // Processes one generation per depth level: branches are read from x/y/angle/length, and
         // children are written to the next* arrays. The loop ends early when a generation
         // produces no children.
         for (int depth = 0; depth < maxDepth && count > 0; depth++) {
            int nextCount = 0;

            for (int bi = 0; bi < count; bi++) {
               float branchLength = b.length[bi];
               // Branches shorter than one pixel are neither drawn nor given children.
               if (!(branchLength < 1.0F)) {
                  float curve = (hash(currentSeed, 0) - 0.5F) * 0.1F;
                  float px = b.x[bi];
                  float py = b.y[bi];
                  float branchAngle = b.angle[bi];
                  // A branch is drawn as segments straight pieces; each turns by curve more than
                  // the last, giving a slight bend.
                  float segmentLength = branchLength / segments;

                  for (int s = 0; s < segments; s++) {
                     float currentAngle = branchAngle + curve * s;
                     float nx = px + segmentLength * (float)Math.cos(currentAngle);
                     float ny = py + segmentLength * (float)Math.sin(currentAngle);
                     int x1 = (int)px;
                     int y1 = (int)py;
                     int x2 = (int)nx;
                     int y2 = (int)ny;
                     // Each piece is filled as the one-pixel-padded bounding box of its endpoints,
                     // so diagonal pieces render as small blocks.
                     int left = Math.min(x1, x2);
                     int top = Math.min(y1, y2);
                     int right = Math.max(x1, x2) + 1;
                     int bottom = Math.max(y1, y2) + 1;
                     guiGraphics.m_280509_(left, top, right, bottom, color);
                     px = nx;
                     py = ny;
                  }

                  int endX = (int)px;
                  int endY = (int)py;
                  // currentSeed is shared across branches and advances once per child attempt, so
                  // later branches draw from fresh hash values.
                  int numSubBranches = hash(currentSeed, 1) > 0.4F ? 2 : 1;

                  for (int i = 0; i < numSubBranches && nextCount < b.capacity; currentSeed++) {
                     // The angle spread narrows by 0.15 per depth level, from ±0.45 at depth 0 to
                     // ±0.3 at depth 1.
                     float angleOffset = (hash(currentSeed, 2 + i) - 0.5F) * (0.9F - depth * 0.15F);
                     float newAngle = branchAngle + curve * segments + angleOffset;
                     // Children keep 40% to 80% of the parent's length; those at 1 px or shorter
                     // are dropped, so branching dies out after enough levels.
                     float lengthMultiplier = 0.4F + 0.4F * hash(currentSeed, 10 + i);
                     float newLength = branchLength * lengthMultiplier;
                     if (newLength > 1.0F) {
                        b.nextX[nextCount] = endX;
                        b.nextY[nextCount] = endY;
                        b.nextAngle[nextCount] = newAngle;
                        b.nextLength[nextCount] = newLength;
                        nextCount++;
                     }

                     i++;
                  }
               }
            }

            // Swapping array references makes the children the next generation without copying,
            // and leaves the old arrays free to reuse as the next* targets.
            float[] tmp;
            tmp = b.x;
            b.x = b.nextX;
            b.nextX = tmp;
            tmp = b.y;
            b.y = b.nextY;
            b.nextY = tmp;
            tmp = b.angle;
            b.angle = b.nextAngle;
            b.nextAngle = tmp;
            tmp = b.length;
            b.length = b.nextLength;
            b.nextLength = tmp;
            count = nextCount;
         }
      }
   }

   // Deterministic pseudo-random value in [0, 1) derived from an index and a seed.
   private static float hash(int i, int seed) {
      // Mixes the index and the seed with two large odd multipliers; the long multiplications keep
      // i × 73856093 from overflowing int.
      long n = i * 73856093L ^ seed * 19349663L;
      // Xor-shift then multiply rounds spread the input bits across the whole 64-bit value; >> is
      // arithmetic, so sign bits feed back in.
      n = (n ^ n >> 30) * -4658895280553007687L;
      n = (n ^ n >> 27) * -7723592293110705685L;
      n ^= n >> 31;
      // Keeps the low 31 bits, which are never negative, and divides by about 2^31 to get a
      // fraction.
      return (n & 2147483647L) / 2.1474836E9F;
   }

   private static int computeQuality(int screenWidth, int screenHeight) {
      // Disabling animations forces the lowest quality, whatever the configured level.
      if (!ClassConfig.ENABLE_ANIMATIONS.get()) {
         return 0;
      } else {
         // The configured level is clamped to 0 to 2.
         int quality = ClassConfig.GUI_BACKGROUND_QUALITY.get();
         if (quality < 0) {
            quality = 0;
         }

         if (quality > 2) {
            quality = 2;
         }

         // The cast to long keeps the area product from overflowing int.
         long area = screenWidth * (long)screenHeight;
         long ultraHd = 3686400L;
         // Areas above 3686400 pixels drop the level by one, so a configured 2 becomes 1; a level
         // of 0 stays at 0.
         if (quality > 0 && area > ultraHd) {
            quality--;
         }

         return quality;
      }
   }

   private static int applyResolutionBudget(int base, int screenWidth, int screenHeight, int minCount) {
      long area = screenWidth * (long)screenHeight;
      // Areas up to 2073600 pixels keep the base count unchanged.
      float areaScale = area / 2073600.0F;
      if (areaScale <= 1.0F) {
         return base;
      } else {
         // Above that, the count shrinks with the square root of the area ratio. A ratio of 4
         // halves a base of 96 to 48; a ratio of 100 gives 10, which the floor lifts to minCount
         // (24 for snow). The result is never above base unless minCount is.
         float reduction = 1.0F / (float)Math.sqrt(areaScale);
         int adjusted = Math.round(base * reduction);
         return Math.max(minCount, Math.min(base, adjusted));
      }
   }

   /**
    * Scratch storage for one crystal's current and next branch generations; drawFrostCrystal swaps
    * the array pairs after each level, and capacity limits how many branches one generation can
    * hold.
    */
   private static final class BranchBuffers {
      final int capacity;
      float[] x;
      float[] y;
      float[] angle;
      float[] length;
      float[] nextX;
      float[] nextY;
      float[] nextAngle;
      float[] nextLength;

      private BranchBuffers(int capacity) {
         this.capacity = capacity;
         this.x = new float[capacity];
         this.y = new float[capacity];
         this.angle = new float[capacity];
         this.length = new float[capacity];
         this.nextX = new float[capacity];
         this.nextY = new float[capacity];
         this.nextAngle = new float[capacity];
         this.nextLength = new float[capacity];
      }
   }
}
