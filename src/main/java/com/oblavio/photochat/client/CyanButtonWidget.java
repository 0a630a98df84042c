package com.oblavio.photochat.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Custom button with cyan glow effect
 */
@Environment(EnvType.CLIENT)
public class CyanButtonWidget extends Button {

    /**
     * Colors are ARGB. The high byte is alpha.
     */
    private static final int COLOR_CYAN = 0xFF00FFFF;
    private static final int COLOR_CYAN_DARK = 0xFF006666;
    private static final int GRADIENT_COLOR = 0xCC005555;
    private static final int GRADIENT_DEPTH = 3;

    /**
     * Kept per instance so the color eases over several calls instead of switching at once. It
     * starts at the plain cyan.
     */
    private int currentColor = COLOR_CYAN;

    public CyanButtonWidget(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.f_252438_);
    }

    @Override
    public void m_87963_(GuiGraphics context, int mouseX, int mouseY, float delta) {
        int targetColor = m_274382_() ? COLOR_CYAN_DARK : COLOR_CYAN;
        // Each call moves a quarter of the remaining distance. From 0xFF to 0x66 the green channel
        // goes 255, 216, 186, and so on toward 102.
        currentColor = lerpColor(currentColor, targetColor, 0.25f);

        int x1 = m_252754_();
        int y1 = m_252907_();
        int x2 = m_252754_() + m_5711_();
        int y2 = m_252907_() + m_93694_();

        context.m_280509_(x1, y1, x2, y2, currentColor);

        for (int i = 0; i < GRADIENT_DEPTH; i++) {
            int baseAlpha = (GRADIENT_COLOR >> 24) & 0xFF;
            // With alpha 0xCC = 204 and depth 3, the step is 204 / 3 = 68. The rings get alphas
            // 204, 136 and 68, from the outer edge inward.
            int currentAlpha = baseAlpha - (i * (baseAlpha / GRADIENT_DEPTH));
            currentAlpha = Math.max(0, currentAlpha);

            int currentGradientColor = (currentAlpha << 24) | (GRADIENT_COLOR & 0x00FFFFFF);

            // Each ring is four one-pixel strips inset by i. The side strips run from y1+i+1 to
            // y2-i-1, so each corner pixel is painted only once per ring.
            context.m_280509_(x1 + i, y1 + i, x2 - i, y1 + i + 1, currentGradientColor);
            context.m_280509_(x1 + i, y2 - i - 1, x2 - i, y2 - i, currentGradientColor);
            context.m_280509_(x1 + i, y1 + i + 1, x1 + i + 1, y2 - i - 1, currentGradientColor);
            context.m_280509_(x2 - i - 1, y1 + i + 1, x2 - i, y2 - i - 1, currentGradientColor);
        }

        // Horizontally centred. Vertically the text is treated as 8 pixels tall: a height of 20
        // puts it at y + 6.
        context.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(),
                m_252754_() + m_5711_() / 2,
                m_252907_() + (m_93694_() - 8) / 2,
                0xFFFFFFFF);
    }

    /**
     * Interpolates each channel separately. t = 0 returns start and t = 1 returns end.
     */
    private int lerpColor(int start, int end, float t) {
        int a1 = (start >> 24) & 0xFF;
        int r1 = (start >> 16) & 0xFF;
        int g1 = (start >> 8) & 0xFF;
        int b1 = start & 0xFF;

        int a2 = (end >> 24) & 0xFF;
        int r2 = (end >> 16) & 0xFF;
        int g2 = (end >> 8) & 0xFF;
        int b2 = end & 0xFF;

        int a = (int) (a1 + (a2 - a1) * t);
        int r = (int) (r1 + (r2 - r1) * t);
        int g = (int) (g1 + (g2 - g1) * t);
        int b = (int) (b1 + (b2 - b1) * t);

        // Both inputs keep every channel in 0..255, so the results need no masking before
        // shifting.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Don't let the button handle keyboard events - let the EditBox handle them
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Let the button handle click events
        return super.m_6375_(mouseX, mouseY, button);
    }

}
