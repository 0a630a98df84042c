/*
 * Draws a button whose fill eases between bright and dark cyan each frame, depending on a boolean
 * state check, with a three-ring border fading inward and a white label centred on top. The render
 * method steps the fill toward its target through lerpColor, keeping the result in currentColor
 * between frames, then layers the border rings and text over it. Key presses are declined, while
 * mouse presses go to the parent class.
 */
package com.oblavio.photochat.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

/**
 * Custom button with cyan glow effect
 */
@Environment(EnvType.CLIENT)
public class CyanButtonWidget extends class_4185 {

    private static final int COLOR_CYAN = 0xFF00FFFF;
    private static final int COLOR_CYAN_DARK = 0xFF006666;
    private static final int GRADIENT_COLOR = 0xCC005555;
    private static final int GRADIENT_DEPTH = 3;

    /**
     * Kept across frames, so the fade advances once per render call rather than by elapsed time.
     */
    private int currentColor = COLOR_CYAN;

    public CyanButtonWidget(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message, onPress, class_4185.field_40754);
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int targetColor = method_25367() ? COLOR_CYAN_DARK : COLOR_CYAN;
        // Each call moves a quarter of the remaining distance. From 0xFF to 0x66 the green channel
        // goes 255, 216, 187, and so on toward 102.
        currentColor = lerpColor(currentColor, targetColor, 0.25f);

        int x1 = method_46426();
        int y1 = method_46427();
        int x2 = method_46426() + method_25368();
        int y2 = method_46427() + method_25364();

        context.method_25294(x1, y1, x2, y2, currentColor);

        for (int i = 0; i < GRADIENT_DEPTH; i++) {
            int baseAlpha = (GRADIENT_COLOR >> 24) & 0xFF;
            // With alpha 0xCC (204) and depth 3, the step is 204 / 3 = 68, so rings 0, 1 and 2 get
            // alpha 204, 136 and 68.
            int currentAlpha = baseAlpha - (i * (baseAlpha / GRADIENT_DEPTH));
            currentAlpha = Math.max(0, currentAlpha);

            int currentGradientColor = (currentAlpha << 24) | (GRADIENT_COLOR & 0x00FFFFFF);

            // Each ring is four one-pixel strips. The side strips skip the top and bottom rows so
            // corners are not painted twice and their alpha does not stack.
            context.method_25294(x1 + i, y1 + i, x2 - i, y1 + i + 1, currentGradientColor);
            context.method_25294(x1 + i, y2 - i - 1, x2 - i, y2 - i, currentGradientColor);
            context.method_25294(x1 + i, y1 + i + 1, x1 + i + 1, y2 - i - 1, currentGradientColor);
            context.method_25294(x2 - i - 1, y1 + i + 1, x2 - i, y2 - i - 1, currentGradientColor);
        }

        // Subtracting 8 before halving centres an 8-pixel band, so a height of 20 puts the text 6
        // pixels below the top.
        context.method_27534(class_310.method_1551().field_1772, method_25369(),
                method_46426() + method_25368() / 2,
                method_46427() + (method_25364() - 8) / 2,
                0xFFFFFFFF);
    }

    private int lerpColor(int start, int end, float t) {
        int a1 = (start >> 24) & 0xFF;
        int r1 = (start >> 16) & 0xFF;
        int g1 = (start >> 8) & 0xFF;
        int b1 = start & 0xFF;

        int a2 = (end >> 24) & 0xFF;
        int r2 = (end >> 16) & 0xFF;
        int g2 = (end >> 8) & 0xFF;
        int b2 = end & 0xFF;

        // The distance left is truncated toward zero, so each channel also reaches end when it
        // rises: 252 toward 255 goes 253, 254, 255.
        int a = a2 - (int) ((a2 - a1) * (1 - t));
        int r = r2 - (int) ((r2 - r1) * (1 - t));
        int g = g2 - (int) ((g2 - g1) * (1 - t));
        int b = b2 - (int) ((b2 - b1) * (1 - t));

        // Each channel is masked to 0–255 on extraction, and the eased value lies between start
        // and end, so packing needs no clamping.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Don't let the button handle keyboard events - let the EditBox handle them
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Let the button handle click events
        return super.method_25402(mouseX, mouseY, button);
    }

}
