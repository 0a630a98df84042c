package com.oblavio.photochat.util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Helpers for preparing image files before they are uploaded.
 */
public class ImageUtils {

    /**
     * Checks for the six-byte GIF signature, "GIF87a" or "GIF89a". Null or shorter data is not a
     * GIF.
     */
    public static boolean isGif(byte[] data) {
        if (data == null || data.length < 6) {
            return false;
        }
        return data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8'
            && (data[4] == '7' || data[4] == '9') && data[5] == 'a';
    }

    /**
     * Reads a file into the bytes to upload. A GIF is sent unchanged so it keeps its animation.
     * Every other format ImageIO can decode is re-encoded as PNG, since receiving clients decode
     * still images with a PNG-only reader.
     *
     * @throws IOException if the file itself cannot be read
     * @throws IllegalArgumentException with the lang key photochat.error.unsupported_format as its
     *         message when the content is not a decodable image
     */
    public static byte[] readImage(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        if (isGif(data)) {
            return data;
        }

        BufferedImage image;
        try {
            // The bytes are already in memory, so any failure here comes from the content, not
            // from reading the file. Readers may also throw runtime exceptions on malformed data.
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("photochat.error.unsupported_format", e);
        }
        // ImageIO returns null when no installed reader recognises the data.
        if (image == null) {
            throw new IllegalArgumentException("photochat.error.unsupported_format");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
