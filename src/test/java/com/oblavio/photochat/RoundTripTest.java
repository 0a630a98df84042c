/*
 * Follows a photo from upload to display through the shared host. It covers chunked uploads
 * reassembled by the server, chunked downloads stored by the client, the camera button added to
 * the chat screen, sending by path, error statuses, the viewer and the client image cache. Each
 * test gets the host from SharedHost.get(), so it starts with no screen and an empty chat, and it
 * reads the live chat message list, where the newest line sits at index 0. Packet-level tests send
 * raw buffers on the NetworkHandler channels, while the others press widgets and keys as a player
 * would.
 */
package com.oblavio.photochat;

import static com.oblavio.photochat.SharedHost.field;
import static com.oblavio.photochat.SharedHost.image;
import static com.oblavio.photochat.SharedHost.photoId;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavio.photochat.client.ClientImageManager;
import com.oblavio.photochat.client.CyanButtonWidget;
import com.oblavio.photochat.client.FilePathInputScreen;
import com.oblavio.photochat.client.ImageScreen;
import com.oblavio.photochat.network.NetworkHandler;

import io.netty.buffer.Unpooled;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.host.Host;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_342;
import net.minecraft.class_408;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The round trip of a photo, each job from the host start (so the mixin is applied). */
class RoundTripTest {
    @TempDir
    File dir;
    Host host;
    /**
     * The same list object is kept across calls. SharedHost.get() clears it, so every test begins
     * with no lines.
     */
    List<class_2561> chat;

    @BeforeEach
    void start() throws Exception {
        host = SharedHost.get();
        chat = host.client.field_1705.method_1743().getMessages();
    }

    /**
     * Requires an empty chat on entry, because the wait below ends as soon as any line exists. The
     * camera button is found by its label string. The path screen hands back to the chat screen at
     * once, the photo line may take up to ten seconds to arrive, and its click event gives the id.
     */
    private String send(File file) throws Exception {
        host.openChat();
        host.clickWidget("\uD83D\uDCF7");
        host.type(file.getPath());
        assertEquals(file.getPath(), ((class_342) host.client.field_1755.method_25396().get(0)).method_1882());
        host.clickWidget("Send");
        assertInstanceOf(class_408.class, host.client.field_1755);
        assertTrue(host.tickUntil(() -> !chat.isEmpty(), 10000));
        return photoId(chat.get(0));
    }

    private String status() throws Exception {
        return ((class_2561) field(host.client.field_1755, "statusMessage")).getString();
    }

    /**
     * Wraps a fresh unpooled heap buffer as a packet buffer, one per packet.
     */
    private static class_2540 buf() {
        return new class_2540(Unpooled.buffer());
    }

    /**
     * Chunks are sent with index 1 before index 0 and a total of 2, so the server must order them
     * by index, not by arrival. After one server tick, the first recorded entry is the chat line
     * whose id equals the upload id, followed by the three download channel ids in order.
     */
    @Test
    void serverReassemblesUploadChunksAndSendsEveryPlayerTheLineAndThePhoto() throws Exception {
        UUID id = UUID.randomUUID();
        // The recording player's field_13987 connection keeps everything sent to it. It is cleared
        // first because earlier tests also sent to that player.
        SharedHost.recorder.field_13987.sent.clear();
        ClientPlayNetworking.send(NetworkHandler.START_UPLOAD, buf().method_10797(id).writeInt(2));
        ClientPlayNetworking.send(NetworkHandler.UPLOAD_CHUNK, buf().method_10797(id).writeInt(1).method_10813(new byte[] {2}));
        ClientPlayNetworking.send(NetworkHandler.UPLOAD_CHUNK, buf().method_10797(id).writeInt(0).method_10813(new byte[] {1}));
        ClientPlayNetworking.send(NetworkHandler.FINISH_UPLOAD, buf().method_10797(id));
        host.server.tick();
        List<Object> sent = SharedHost.recorder.field_13987.sent;
        assertEquals("Player sent a photo [click to see]", ((class_2561) sent.get(0)).getString());
        assertEquals(id.toString(), photoId((class_2561) sent.get(0)));
        assertEquals(List.of(NetworkHandler.START_DOWNLOAD, NetworkHandler.DOWNLOAD_CHUNK, NetworkHandler.FINISH_DOWNLOAD), sent.subList(1, 4));
    }

    @Test
    void clientKeepsADownloadedGifAsBytesAndOtherImagesDecoded() throws Exception {
        byte[] gif = Files.readAllBytes(image(dir, "a.gif", "gif", Color.RED).toPath());
        byte[] png = Files.readAllBytes(image(dir, "a.png", "png", Color.RED).toPath());
        for (byte[] photo : List.of(gif, png)) {
            String id = UUID.randomUUID().toString();
            // Each photo is split at half its length and the second half is sent first as chunk 1,
            // so reassembly must follow the indexes.
            int half = photo.length / 2;
            sendToPlayer(NetworkHandler.START_DOWNLOAD, buf().method_10814(id).writeInt(2));
            sendToPlayer(NetworkHandler.DOWNLOAD_CHUNK, buf().method_10814(id).writeInt(1).method_10813(Arrays.copyOfRange(photo, half, photo.length)));
            sendToPlayer(NetworkHandler.DOWNLOAD_CHUNK, buf().method_10814(id).writeInt(0).method_10813(Arrays.copyOfRange(photo, 0, half)));
            sendToPlayer(NetworkHandler.FINISH_DOWNLOAD, buf().method_10814(id));
            host.client.tick();
            if (photo == gif) {
                // The GIF is kept as the exact received bytes, while the PNG is decoded. 40
                // matches the width of the 40x20 test image.
                assertArrayEquals(gif, ClientImageManager.getGifData(id));
            } else {
                assertEquals(40, ClientImageManager.getImage(id).method_4307());
            }
        }
    }

    private void sendToPlayer(class_2960 channel, class_2540 buf) {
        // Sends to the first entry of the server's player list.
        ServerPlayNetworking.send(host.server.method_3760().method_14571().get(0), channel, buf);
    }

    @Test
    void chatScreenGetsTheCameraButtonRightOfANarrowerFieldAndItOpensThePathScreen() throws Exception {
        host.openChat();
        class_408 chatScreen = (class_408) host.client.field_1755;
        class_342 field = (class_342) chatScreen.method_25396().get(0);
        CyanButtonWidget button = (CyanButtonWidget) chatScreen.method_25396().get(1);
        // 640 - 4 - 40 = 596 is the chat field's width, and the button starts at 4 + 596 + 2 =
        // 602, two pixels right of the field's end.
        assertEquals(640 - 4 - 40, field.method_25368());
        assertEquals(4 + 596 + 2, button.method_46426());
        host.clickWidget("\uD83D\uDCF7");
        // The path screen's private parent must be this very chat screen.
        assertSame(chatScreen, field(host.client.field_1755, "parent"));
    }

    @Test
    void sendingAPngJpegOrGifPathDeliversThePhotoToEveryPlayer() throws Exception {
        // Random(1) makes the noise identical on every run. Random pixels barely compress, so the
        // PNG exceeds 4 * 30720 = 122880 bytes, as asserted below.
        BufferedImage noise = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int i = 0; i < 300 * 200; i++) noise.setRGB(i % 300, i / 300, random.nextInt());
        File big = new File(dir, "big.png");
        ImageIO.write(noise, "png", big);
        assertTrue(big.length() > 4 * 30720);
        for (String format : List.of("png", "jpg", "gif")) {
            chat.clear();
            // Only the PNG uses the large noise file; the JPEG and the GIF use a 40x20 blue image.
            String id = send(format.equals("png") ? big : image(dir, "photo." + format, format, Color.BLUE));
            assertEquals("Player sent a photo [click to see]", chat.get(0).getString());
            // Pixel (299, 199) comes last in row order, so matching it shows that the decoded
            // photo is complete to its end.
            if (format.equals("png")) assertEquals(noise.getRGB(299, 199), ClientImageManager.getImage(id).toBufferedImage().getRGB(299, 199));
            // GIFs are looked up as raw bytes and other formats as decoded images, matching how
            // the client stores them.
            assertNotNull(format.equals("gif") ? ClientImageManager.getGifData(id) : ClientImageManager.getImage(id));
            // The recording player must also have received a chat line carrying the same id.
            assertTrue(SharedHost.recorder.field_13987.sent.stream().anyMatch(m -> m instanceof class_2561 line && id.equals(photoId(line))));
        }
    }

    @Test
    void sendShowsNotFoundForAnEmptyMissingOrFolderPathAndTheKeyOfAFileThatIsNoImage() throws Exception {
        File text = new File(dir, "notes.txt");
        Files.writeString(text.toPath(), "no image");
        host.openChat();
        host.clickWidget("\uD83D\uDCF7");
        host.clickWidget("File path");
        // With nothing typed, Send reports File not found.
        host.clickWidget("Send");
        assertEquals("File not found", status());
        String typed = "";
        for (String path : List.of(dir + "/missing.png", dir.getPath(), text.getPath())) {
            host.clickWidget("File path");
            // Deletes as many characters as the previous path had; typed then holds the new path
            // for the next round.
            for (int i = typed.length(); i > 0; i--) host.pressKey(259, 0);
            host.type(typed = path);
            host.clickWidget("Send");
            if (!path.endsWith(".txt")) assertEquals("File not found", status());
        }
        // Only the text file gets past the not-found check, and it fails as an unsupported format.
        assertEquals("Unsupported format: pick a PNG, JPEG or GIF image", status());
    }

    @Test
    void chatLineOrCommandOpensTheViewerAndBadIdsGetTheirLines() throws Exception {
        String id = send(image(dir, "v.png", "png", Color.GREEN));
        // Clicking the newest line and then ticking once opens the viewer for that photo.
        host.clickChatLine(0);
        host.client.tick();
        assertInstanceOf(ImageScreen.class, host.client.field_1755);
        host.pressKey(256, 0);
        // A known id opens the viewer. "nope" is not a UUID and a random UUID names no downloaded
        // photo, and each of these two adds a coloured error line.
        for (String command : List.of("/photochat_open " + id, "/photochat_open nope", "/photochat_open " + UUID.randomUUID())) {
            host.openChat();
            host.type(command);
            host.pressKey(257, 0);
            host.client.tick();
            if (command.endsWith(id)) assertInstanceOf(ImageScreen.class, host.client.field_1755);
        }
        // The later command's line is the newest, so the not-ready line is at index 0 and the
        // invalid-id line at index 1. Colours are compared as RGB integers, red and orange.
        assertEquals("Invalid photo id", chat.get(1).getString());
        assertEquals(0xFF0000, chat.get(1).method_10866().method_10973().method_27716());
        assertEquals("This photo is not ready yet", chat.get(0).getString());
        assertEquals(0xFF8800, chat.get(0).method_10866().method_10973().method_27716());
    }

    @Test
    void viewerFitsTheGifInACyanBorderAnimatesDownloadsAndFreesItsTextureAndFramesOnEscape() throws Exception {
        byte[] gif = SharedHost.twoFrameGif();
        ClientImageManager.putGif("gif", gif);
        // twoFrameGif is stored under the id gif, and the viewer opens on its image data. texture
        // is the screen's private texture, read by reflection.
        host.client.method_1507(new ImageScreen(ClientImageManager.getImageData("gif")));
        class_1043 texture = (class_1043) field(host.client.field_1755, "texture");
        int first = texture.getImage().method_4315(0, 0);
        BufferedImage screen = host.client.render(0, 0);
        // After one render, (37, 100) must be the opaque cyan border and (320, 180) the red first
        // frame.
        assertEquals(0xFF00FFFF, screen.getRGB(37, 100));
        assertEquals(0xFFFF0000, screen.getRGB(320, 180));
        // Sleeping past the 100 ms frame delay and rendering again must move the texture to the
        // blue second frame, changing its pixel at (0, 0).
        Thread.sleep(150);
        host.client.render(0, 0);
        assertTrue(first != texture.getImage().method_4315(0, 0));

        host.clickWidget("Download");
        // The chat line reads "Photo saved to " followed by the path. The file lands in
        // photochat_downloads under host.client.field_1697, is named photo_ with groups of eight
        // and six digits, and holds the GIF bytes unchanged.
        File saved = new File(chat.get(0).getString().substring("Photo saved to ".length()));
        assertEquals(new File(host.client.field_1697, "photochat_downloads"), saved.getParentFile());
        assertTrue(saved.getName().matches("photo_\\d{8}_\\d{6}\\.gif"));
        assertArrayEquals(gif, Files.readAllBytes(saved.toPath()));

        // Captured before closing, because the screen is gone afterwards.
        class_2960 id = (class_2960) field(host.client.field_1755, "textureId");
        List<?> frames = (List<?>) field(host.client.field_1755, "gifFrames");
        // Key 256 closes the viewer. No screen is left, the texture is no longer registered, and
        // the frame images are closed, so reading one throws IllegalStateException.
        host.pressKey(256, 0);
        assertNull(host.client.field_1755);
        assertNull(host.client.method_1531().getTexture(id));
        assertThrows(IllegalStateException.class, () -> ((class_1011) frames.get(1)).method_4315(0, 0));
    }

    @Test
    void cancelGoesBackToTheChat() throws Exception {
        host.openChat();
        host.clickWidget("\uD83D\uDCF7");
        host.clickWidget("Cancel");
        assertInstanceOf(class_408.class, host.client.field_1755);
    }

    @Test
    void stoppingTheClientClearsTheImageCacheAndClosesReplacedAndClearedImages() throws Exception {
        class_1011 replaced = new class_1011(1, 1, true);
        class_1011 cleared = new class_1011(1, 1, true);
        ClientImageManager.putImage("stop", replaced);
        // Putting a second image under the same id closes the one it replaces. The new one stays
        // readable until the client stops and the cache is cleared.
        ClientImageManager.putImage("stop", cleared);
        assertThrows(IllegalStateException.class, () -> replaced.method_4315(0, 0));
        cleared.method_4315(0, 0);
        host.client.stop();
        assertNull(ClientImageManager.getImageData("stop"));
        assertThrows(IllegalStateException.class, () -> cleared.method_4315(0, 0));
    }
}
