/*
 * Checks ImageUtils.readImage on files that ImageIO writes into a JUnit temp directory: GIF bytes
 * must come back unchanged, a JPEG must come back as a PNG of the same size, and a file that is
 * not an image must throw with the unsupported-format translation key as its message.
 */
package com.oblavio.photochat.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilsTest {
    @TempDir
    Path dir;

    /**
     * Writes an all-black image of the given size, since a new TYPE_INT_RGB image starts zeroed,
     * and fails the test if ImageIO has no writer for the format.
     */
    private File write(String format, int width, int height) throws Exception {
        File file = dir.resolve("image." + format).toFile();
        assertTrue(ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file));
        return file;
    }

    @Test
    void gifIsKeptByteForByte() throws Exception {
        File gif = write("gif", 2, 2);
        byte[] original = Files.readAllBytes(gif.toPath());
        assertTrue(ImageUtils.isGif(original));
        assertArrayEquals(original, ImageUtils.readImage(gif));
    }

    @Test
    void jpegIsReencodedAsPng() throws Exception {
        byte[] data = ImageUtils.readImage(write("jpg", 3, 2));
        // 0x89 followed by 'P', 'N', 'G' is the start of the PNG signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(data, 4));
        assertFalse(ImageUtils.isGif(data));
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(data));
        assertEquals(3, decoded.getWidth());
        assertEquals(2, decoded.getHeight());
    }

    @Test
    void nonImageThrowsUnsupportedFormatKey() throws Exception {
        Path text = Files.writeString(dir.resolve("notes.png"), "just some text");
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> ImageUtils.readImage(text.toFile()));
        assertEquals("photochat.error.unsupported_format", e.getMessage());
    }
}
