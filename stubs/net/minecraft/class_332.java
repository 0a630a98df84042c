// Stand-in for Minecraft's DrawContext (class_332): paints on a BufferedImage with AWT.
package net.minecraft;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class class_332 {
    private final class_310 client;
    private final Graphics2D graphics;

    public class_332(class_310 client, BufferedImage target) {
        this.client = client;
        this.graphics = target.createGraphics();
        graphics.setComposite(AlphaComposite.SrcOver);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
                             int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Only backed textures with an image draw here; any other id draws nothing, whereas
        // Minecraft draws the texture it loads for that id.
        if (client.method_1531().getTexture(texture) instanceof class_1043 backed && backed.getImage() != null) {
            BufferedImage region = backed.getImage().toBufferedImage().getSubimage((int) u, (int) v, regionWidth, regionHeight);
            graphics.drawImage(region, x, y, width, height, null);
        }
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_27534(renderer, class_2561.method_43470(text), centerX, y, color);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        drawTextWithShadow(renderer, text, centerX - renderer.getWidth(text.getString()) / 2, y, color);
    }

    /** Draws each part of the text in its style's colour, or the given one; an alpha of 0 draws opaque, as Minecraft does. */
    public void drawTextWithShadow(class_327 renderer, class_2561 text, int x, int y, int color) {
        int[] cursor = {x};
        graphics.setFont(renderer.font);
        text.visit(class_2583.EMPTY, (style, part) -> {
            int rgb = style.method_10973() != null ? style.method_10973().method_27716() : color;
            graphics.setColor(new Color((rgb & 0xFC000000) == 0 ? rgb | 0xFF000000 : rgb, true));
            // No shadow is drawn here; Minecraft also draws the text darkened, one pixel down and
            // to the right.
            graphics.drawString(part, cursor[0], y + 8);
            int width = renderer.getWidth(part);
            if (style.isUnderlined()) graphics.drawLine(cursor[0], y + 9, cursor[0] + width, y + 9);
            cursor[0] += width;
        });
    }
}
