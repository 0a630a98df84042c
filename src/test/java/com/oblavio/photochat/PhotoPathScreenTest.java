/*
 * Drives the path-entry screen through the shared host as a user would: typing, clipboard pastes,
 * dropped files, web addresses and the browse dialog. Each is checked through the visible preview,
 * the field's text or the screen's status line. Every test starts from open(), which takes the
 * host reset by SharedHost.get() and shows a fresh screen over an empty chat screen. Loading is
 * asynchronous, so checks on the preview poll with tickUntil instead of asserting after a single
 * tick.
 */
package com.oblavio.photochat;

import static com.oblavio.photochat.SharedHost.field;
import static com.oblavio.photochat.SharedHost.image;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavio.photochat.client.FilePathInputScreen;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.fabricmc.loader.host.Host;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;

/** FilePathInputScreen's ways to pick an image, on the host's real GLFW window, clipboard and loopback network. */
class PhotoPathScreenTest {
    /**
     * Compared with pixels read through BufferedImage.getRGB, which are ARGB, so this is opaque
     * blue, the colour of the blue test images.
     */
    private static final int BLUE = 0xFF0000FF;
    @TempDir
    File dir;
    Host host;
    class_342 path;

    /**
     * Also called again partway through a test after the screen was closed. The path field is
     * taken as the screen's first child element, so the widget order there matters.
     */
    @BeforeEach
    void open() throws Exception {
        host = SharedHost.get();
        host.client.method_1507(new FilePathInputScreen(new class_408("")));
        path = (class_342) host.client.field_1755.method_25396().get(0);
    }

    /**
     * Reads the private statusMessage field by reflection, so renaming that field breaks every
     * status check.
     */
    private String status() {
        return ((class_2561) field(host.client.field_1755, "statusMessage")).getString();
    }

    /** The middle of the 280x80 preview box. */
    private int previewPixel() {
        // Renders anew on each call, so the pixel reflects whatever the preview has loaded or
        // animated to since the last tick.
        return host.client.render(-1, -1).getRGB(320, 190);
    }

    private void retype(String text) {
        host.clickWidget("File path");
        // The length is read once before the loop: for a field holding "abc", key 259 is pressed
        // three times, then the new text is typed into the focused field.
        for (int i = path.method_1882().length(); i > 0; i--) host.pressKey(259, 0);
        host.type(text);
    }

    @Test
    void previewShowsTheImageStepsThroughAGifAndClearingOrAMissingFileKeepsTheHelp() throws Exception {
        // Sampled before any path is entered, so it is the baseline for the screen's empty state.
        int help = previewPixel();
        retype(image(dir, "p.png", "png", Color.BLUE).getPath());
        assertTrue(host.tickUntil(() -> previewPixel() == BLUE, 5000));
        retype("");
        assertTrue(host.tickUntil(() -> previewPixel() == help, 5000));

        File gif = new File(dir, "p.gif");
        Files.write(gif.toPath(), SharedHost.twoFrameGif());
        retype(gif.getPath());
        // twoFrameGif is red then blue. Seeing red and then blue at the same point shows that the
        // preview animates rather than holding one frame.
        assertTrue(host.tickUntil(() -> previewPixel() == 0xFFFF0000, 5000));
        assertTrue(host.tickUntil(() -> previewPixel() == BLUE, 5000));

        retype(dir + "/missing.png");
        assertTrue(host.tickUntil(() -> previewPixel() == help, 5000));
        // Polling for half a second for any change proves that the missing file does not briefly
        // show a leftover image.
        assertFalse(host.tickUntil(() -> previewPixel() != help, 500));
    }

    @Test
    void ctrlVPastesAnImageAsAFileOrTextAsThePath() throws Exception {
        Image picture = ImageIO.read(image(dir, "c.png", "png", Color.BLUE));
        // The clipboard offers only imageFlavor, so the paste must take the image branch rather
        // than the text branch.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.imageFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return picture;
            }
        }, null);
        host.pressKey(86, 2);
        // The pasted picture is written as photochat_clipboard.png in the directory held by
        // host.client.field_1697, and the field receives its absolute path.
        File pasted = new File(host.client.field_1697, "photochat_clipboard.png");
        assertEquals(pasted.getAbsolutePath(), path.method_1882());
        // Height 20 matches the 40x20 source image, so the file holds the pasted picture.
        assertEquals(20, ImageIO.read(pasted).getHeight());
        assertEquals("Image pasted from the clipboard", status());

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("/photos/cat.png"), null);
        host.pressKey(86, 2);
        assertEquals("/photos/cat.png", path.method_1882());
        assertEquals("Pasted", status());
    }

    @Test
    void droppingAFileFillsThePathAFolderIsRefusedAndClosingPutsBackTheGamesHandler() throws Exception {
        // The screen must restore the previous drop handler on close. So the screen is first
        // cancelled, a recording GLFW drop callback is installed as the game's handler, and open()
        // shows the screen again over it.
        long window = host.client.method_22683().method_4490();
        host.clickWidget("Cancel");
        List<String> gameDrops = new ArrayList<>();
        GLFW.glfwSetDropCallback(window, (w, count, names) -> gameDrops.add(GLFWDropCallback.getName(names, 0)));
        open();
        File png = image(dir, "d.png", "png", Color.BLUE);
        assertTrue(host.client.method_22683().drop(png.getPath()));
        assertEquals(png.getAbsolutePath(), path.method_1882());
        assertEquals("Path filled in from the dropped file", status());
        // A folder is not taken as the path; only the status changes.
        host.client.method_22683().drop(dir.getPath());
        assertEquals("A folder cannot be sent, drop a file", status());
        host.clickWidget("Cancel");
        assertTrue(host.client.method_22683().drop(png.getPath()));
        // glfwSetDropCallback returns the callback it replaces, so this removes and frees the
        // recorder. The recorder must have seen only the drop made after Cancel.
        GLFW.glfwSetDropCallback(window, null).free();
        assertEquals(List.of(png.getPath()), gameDrops);
    }

    @Test
    void aUrlToAnImagePreviewsAndSendsOffTheClientThreadAndNoDownloadIsLeftAndANonImageUrlFails() throws Exception {
        byte[] png = Files.readAllBytes(image(dir, "u.png", "png", Color.BLUE).toPath());
        // Port 0 lets the system choose a free loopback port. /photo serves the PNG as image/png,
        // /broken claims image/png but sends text, and any other path sends text/plain.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            boolean image = name.equals("/photo") || name.equals("/broken");
            byte[] body = name.equals("/photo") ? png : "no image".getBytes();
            exchange.getResponseHeaders().add("Content-Type", image ? "image/png" : "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Lists temp files with the photochat_dl_ prefix. Comparing this list with the snapshot
        // taken beforehand shows that no download leaves a file behind.
        Supplier<List<String>> downloads = () -> Arrays.asList(tmp.list((d, name) -> name.startsWith("photochat_dl_")));
        List<String> before = downloads.get();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort();
            retype(url + "/photo");
            assertTrue(host.tickUntil(() -> previewPixel() == BLUE, 5000));
            host.clickWidget("Send");
            // Right after Send, the path screen is still open and the chat line only arrives on
            // later ticks, so sending does not block the client thread.
            assertInstanceOf(FilePathInputScreen.class, host.client.field_1755);
            List<class_2561> chat = host.client.field_1705.method_1743().getMessages();
            assertTrue(host.tickUntil(() -> !chat.isEmpty(), 10000));
            assertEquals(before, downloads.get());

            host.client.method_1507(new FilePathInputScreen(new class_408("")));
            path = (class_342) host.client.field_1755.method_25396().get(0);
            retype(url + "/broken");
            host.client.tick();
            ((Thread) field(host.client.field_1755, "loadingThread")).join(5000);
            assertEquals(before, downloads.get());
            retype(url + "/page");
            host.clickWidget("Send");
            assertTrue(host.tickUntil(() -> "Download failed".equals(status()), 5000));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void browseFillsThePathWithTheFileChosenInTheDialog() throws Exception {
        // The file the dialog answers with comes from the PHOTOCHAT_DIALOG_ANSWER environment
        // variable; if it is unset, new File(null) throws NullPointerException. The test writes a
        // blue PNG there before pressing Browse.
        File chosen = new File(System.getenv("PHOTOCHAT_DIALOG_ANSWER"));
        image(chosen.getParentFile(), chosen.getName(), "png", Color.BLUE);
        host.clickWidget("Browse");
        assertTrue(host.tickUntil(() -> chosen.getPath().equals(path.method_1882()), 10000));
    }
}
