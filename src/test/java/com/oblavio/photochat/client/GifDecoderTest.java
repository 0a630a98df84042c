/*
 * Writes tiny GIFs with a 4x4 logical screen, decodes them with GifDecoder and checks each frame's
 * composed colours under the different disposal methods. Each frame is an opaque square of one
 * colour placed at an offset, so every pixel it covers replaces the canvas. Expected colours are
 * ABGR because the frames are NativeImages. decode also checks the delays: every test gives the
 * first frame 7 hundredths of a second, read back as 70 ms, and later frames 0.
 */
package com.oblavio.photochat.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.class_1011;

import org.junit.jupiter.api.Test;

class GifDecoderTest {
    private static final int RED = 0xFF0000FF, BLUE = 0xFFFF0000, GREEN = 0xFF00FF00; // ABGR
    /**
     * One writer is shared by all tests; decode rebinds it to a new output stream each time.
     */
    private static final ImageWriter WRITER = ImageIO.getImageWritersByFormatName("gif").next();

    /** Sets name/value attribute pairs on one node of the metadata's native tree. */
    private static IIOMetadata set(IIOMetadata meta, String node, String... attrs) throws Exception {
        String format = meta.getNativeMetadataFormatName();
        IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
        IIOMetadataNode target = (IIOMetadataNode) root.getElementsByTagName(node).item(0);
        // Attributes come in name/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the missing value. Only the first node with the given
        // tag is changed.
        for (int i = 0; i < attrs.length; i += 2) target.setAttribute(attrs[i], attrs[i + 1]);
        meta.setFromTree(format, root);
        return meta;
    }

    /** A square frame of one colour at (offset, offset) with the given disposal and delay. */
    private static IIOImage frame(int size, int rgb, int offset, String disposal, int delay) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < size * size; i++) image.setRGB(i % size, i / size, rgb);
        IIOMetadata meta = WRITER.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
        set(meta, "GraphicControlExtension", "disposalMethod", disposal, "delayTime", "" + delay);
        set(meta, "ImageDescriptor", "imageLeftPosition", "" + offset, "imageTopPosition", "" + offset);
        return new IIOImage(image, null, meta);
    }

    /** Writes the frames as a GIF with a 4x4 logical screen and decodes it. */
    private static List<class_1011> decode(IIOImage... frames) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            WRITER.setOutput(stream);
            WRITER.prepareWriteSequence(set(WRITER.getDefaultStreamMetadata(null), "LogicalScreenDescriptor",
                "logicalScreenWidth", "4", "logicalScreenHeight", "4"));
            for (IIOImage frame : frames) WRITER.writeToSequence(frame, null);
            WRITER.endWriteSequence();
        }
        GifDecoder decoder = new GifDecoder(out.toByteArray());
        // subList trims the expected delays to the frame count, so decode supports at most three
        // frames.
        assertEquals(List.of(70, 0, 0).subList(0, frames.length), decoder.getDelays());
        return decoder.getFrames();
    }

    @Test
    void doNotDisposeKeepsEarlierPixels() throws Exception {
        List<class_1011> frames = decode(frame(4, 0xFF0000, 0, "doNotDispose", 7), frame(2, 0x0000FF, 1, "none", 0));
        assertEquals(RED, frames.get(0).method_4315(1, 1));
        // The 2x2 blue frame at (1, 1) covers (1..2, 1..2), so (0, 0) keeps the red of the first
        // frame and (2, 2) turns blue.
        assertEquals(RED, frames.get(1).method_4315(0, 0));
        assertEquals(BLUE, frames.get(1).method_4315(2, 2));
    }

    @Test
    void restoreToBackgroundClearsTheRectangle() throws Exception {
        List<class_1011> frames = decode(frame(3, 0xFF0000, 0, "restoreToBackgroundColor", 7), frame(2, 0x0000FF, 1, "none", 0));
        // The 3x3 first frame still fills a 4x4 image, transparent outside its rectangle.
        assertEquals(4, frames.get(0).method_4307());
        assertEquals(4, frames.get(1).method_4323());
        assertEquals(0, frames.get(0).method_4315(3, 3));
        // Disposing the 3x3 red frame clears its rectangle (0..2, 0..2) to 0. Frame 1 therefore
        // has 0 at (0, 0) and blue only where it drew.
        assertEquals(0, frames.get(1).method_4315(0, 0));
        assertEquals(BLUE, frames.get(1).method_4315(1, 1));
    }

    @Test
    void restoreToPreviousUndoesTheFrame() throws Exception {
        List<class_1011> frames = decode(frame(4, 0xFF0000, 0, "none", 7),
            frame(2, 0x0000FF, 1, "restoreToPrevious", 0), frame(1, 0x00FF00, 0, "none", 0));
        // Frame 1 shows blue at (2, 2). Its restoreToPrevious disposal brings back the all-red
        // canvas, so frame 2 is red there and green only at its 1x1 pixel at (0, 0).
        assertEquals(BLUE, frames.get(1).method_4315(2, 2));
        assertEquals(RED, frames.get(2).method_4315(2, 2));
        assertEquals(GREEN, frames.get(2).method_4315(0, 0));
    }

    @Test
    void nonGifDataThrows() {
        // The first input has no GIF signature, and the second has the signature alone with
        // nothing to parse, so any exception type is accepted.
        assertThrows(Exception.class, () -> new GifDecoder("not an image".getBytes()));
        assertThrows(Exception.class, () -> new GifDecoder("GIF89a".getBytes()));
    }
}
