// Stand-in for Minecraft's TextRenderer (class_327): a plain AWT font.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class class_327 {
    public final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);

    /**
     * Widths come from AWT font metrics here, not Minecraft's own glyph fonts.
     */
    public int getWidth(String text) {
        return metrics.stringWidth(text);
    }
}
