// Stand-in for Minecraft's NativeImage (class_1011): ABGR pixels as in Minecraft, read through ImageIO,
// written as PNG; a closed image throws IllegalStateException when used.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Could not load image");
        }
        class_1011 out = new class_1011(image.getWidth(), image.getHeight(), true);
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                int argb = image.getRGB(x, y);
                out.pixels[y * out.width + x] = (argb & 0xFF00FF00) | (argb & 0xFF) << 16 | (argb >> 16) & 0xFF;
            }
        }
        return out;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    public int method_4315(int x, int y) {
        // No check per coordinate here: with width 4, (5, 0) reads pixel (1, 1). Minecraft throws
        // IllegalArgumentException for any point outside the image.
        return allocated()[y * width + x];
    }

    public void method_4305(int x, int y, int color) {
        allocated()[y * width + x] = color;
    }

    public void method_4317(class_1011 image) {
        // Images of differing size copy nothing here, while Minecraft copies their overlapping
        // part.
        if (image.width == width && image.height == height) {
            System.arraycopy(image.allocated(), 0, allocated(), 0, pixels.length);
        }
    }

    /** The pixels as an ARGB image, for drawing and writing. */
    public BufferedImage toBufferedImage() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < allocated().length; i++) {
            int abgr = pixels[i];
            image.setRGB(i % width, i / width, (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF);
        }
        return image;
    }

    public void method_4325(File file) throws IOException {
        ImageIO.write(toBufferedImage(), "png", file);
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] allocated() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }
}
