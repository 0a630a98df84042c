package com.oblavio.photochat.client;

import com.oblavio.photochat.util.ImageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

import org.w3c.dom.NodeList;

/**
 * Decodes every frame of a GIF into full-size images, composed the way a viewer shows them.
 * Frames that only cover part of the logical screen are drawn over what the previous frame left
 * behind, according to that previous frame's disposal method.
 */
@Environment(EnvType.CLIENT)
public class GifDecoder {
    private final List<class_1011> frames = new ArrayList<>();
    private final List<Integer> delays = new ArrayList<>();

    /**
     * @throws IllegalArgumentException if the data does not carry a GIF signature
     * @throws IOException if the GIF cannot be parsed or holds no frames
     */
    public GifDecoder(byte[] data) throws IOException {
        if (!ImageUtils.isGif(data)) {
            throw new IllegalArgumentException("Not a GIF");
        }
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        if (!readers.hasNext()) {
            throw new IOException("No GIF reader available");
        }
        ImageReader reader = readers.next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            reader.setInput(in, false);
            IIOMetadataNode screen = child(reader.getStreamMetadata(), "javax_imageio_gif_stream_1.0", "LogicalScreenDescriptor");
            int width = intAttr(screen, "logicalScreenWidth", 0);
            int height = intAttr(screen, "logicalScreenHeight", 0);

            // The canvas holds the composed picture in ARGB.
            int[] canvas = new int[width * height];
            for (int i = 0; ; i++) {
                BufferedImage image;
                IIOMetadata metadata;
                try {
                    image = reader.read(i);
                    metadata = reader.getImageMetadata(i);
                } catch (IndexOutOfBoundsException e) {
                    break;
                }

                IIOMetadataNode descriptor = child(metadata, "javax_imageio_gif_image_1.0", "ImageDescriptor");
                IIOMetadataNode control = child(metadata, "javax_imageio_gif_image_1.0", "GraphicControlExtension");
                int left = intAttr(descriptor, "imageLeftPosition", 0);
                int top = intAttr(descriptor, "imageTopPosition", 0);
                int frameWidth = image.getWidth();
                int frameHeight = image.getHeight();
                // Without a GraphicControlExtension the frame has no delay and is not disposed.
                String disposal = control != null ? control.getAttribute("disposalMethod") : "none";
                int delay = intAttr(control, "delayTime", 0) * 10;

                int[] previous = "restoreToPrevious".equals(disposal) ? canvas.clone() : null;

                // GIF pixels are either opaque or fully transparent; transparent ones keep the canvas.
                int[] pixels = image.getRGB(0, 0, frameWidth, frameHeight, null, 0, frameWidth);
                for (int y = 0; y < frameHeight; y++) {
                    int cy = top + y;
                    if (cy < 0 || cy >= height) continue;
                    for (int x = 0; x < frameWidth; x++) {
                        int cx = left + x;
                        int argb = pixels[y * frameWidth + x];
                        if (cx >= 0 && cx < width && (argb >>> 24) != 0) {
                            canvas[cy * width + cx] = argb;
                        }
                    }
                }

                frames.add(toNativeImage(canvas, width, height));
                delays.add(delay);

                // Disposal decides what the next frame is drawn over.
                if ("restoreToBackgroundColor".equals(disposal)) {
                    for (int y = Math.max(0, top); y < Math.min(height, top + frameHeight); y++) {
                        for (int x = Math.max(0, left); x < Math.min(width, left + frameWidth); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (previous != null) {
                    canvas = previous;
                }
            }
        } finally {
            reader.dispose();
        }
        if (frames.isEmpty()) {
            throw new IOException("GIF has no frames");
        }
    }

    /**
     * Copies ARGB pixels into a new NativeImage, which stores colours as ABGR.
     */
    private static class_1011 toNativeImage(int[] argbPixels, int width, int height) {
        class_1011 image = new class_1011(width, height, true);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = argbPixels[y * width + x];
                int abgr = (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >> 16) & 0xFF);
                image.method_4305(x, y, abgr);
            }
        }
        return image;
    }

    private static IIOMetadataNode child(IIOMetadata metadata, String format, String name) {
        if (metadata == null) return null;
        NodeList nodes = ((IIOMetadataNode) metadata.getAsTree(format)).getElementsByTagName(name);
        return nodes.getLength() > 0 ? (IIOMetadataNode) nodes.item(0) : null;
    }

    private static int intAttr(IIOMetadataNode node, String name, int fallback) {
        if (node == null) return fallback;
        try {
            return Integer.parseInt(node.getAttribute(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public List<class_1011> getFrames() {
        return frames;
    }

    public List<Integer> getDelays() {
        return delays;
    }
}
