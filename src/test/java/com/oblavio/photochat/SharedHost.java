/*
 * Holds a single Host for the whole test run, created on first use with a temporary run directory
 * and a second joined player whose connection records what the server sends. Every call to get()
 * ticks the server and the client once, closes any open screen and clears the chat, so tests start
 * alike. The remaining helpers read private fields by reflection, write 40x20 test images and a
 * two-frame GIF, and pull the photo id out of a chat line.
 */
package com.oblavio.photochat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.fabricmc.loader.host.Host;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;

/** One host a test run (the mod's entrypoints run once), with a second player that only records. */
public final class SharedHost {
    private static Host host;
    /**
     * The second player; tests read what was sent to it through its field_13987 connection.
     */
    public static class_3222 recorder;

    /**
     * Synchronized so that concurrent first calls cannot create two hosts.
     */
    public static synchronized Host get() throws Exception {
        if (host == null) {
            host = new Host(Files.createTempDirectory("photochat-run").toFile());
            recorder = host.join("Alex", null);
        }
        host.server.tick();
        host.client.tick();
        host.client.method_1507(null);
        host.client.field_1705.method_1743().getMessages().clear();
        return host;
    }

    public static Object field(Object target, String name) {
        try {
            // Looks only at fields declared by the object's own class. A field inherited from a
            // superclass is not found, and the failure surfaces as IllegalStateException.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BufferedImage filled(Color color) {
        // TYPE_INT_RGB has no alpha channel, so every pixel is opaque.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, 40, 20);
        return image;
    }

    /** A 40x20 image in one colour, written in the given ImageIO format. */
    public static File image(File dir, String name, String format, Color color) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(filled(color), format, file);
        return file;
    }

    /** A 40x20 GIF: red, then blue, 100 ms each. */
    public static byte[] twoFrameGif() throws Exception {
        // No stream metadata is given, so the writer's defaults set the logical screen. delayTime
        // is in hundredths of a second, so 10 gives the 100 ms that GifDecoder computes as 10 *
        // 10.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.prepareWriteSequence(null);
            for (Color color : new Color[] {Color.RED, Color.BLUE}) {
                BufferedImage frame = filled(color);
                IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
                IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree("javax_imageio_gif_image_1.0");
                ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "10");
                metadata.setFromTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(frame, null, metadata), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    /** The photo id in a chat line's click event. */
    public static String photoId(class_2561 line) {
        AtomicReference<String> id = new AtomicReference<>();
        // Visits every styled part of the line; the last part with a click event wins, and its
        // command has the "/photochat_open " prefix cut off. A line without any click event gives
        // null.
        line.visit(class_2583.EMPTY, (style, part) -> {
            if (style.getClickEvent() != null) id.set(style.getClickEvent().method_10844().substring("/photochat_open ".length()));
        });
        return id.get();
    }
}
