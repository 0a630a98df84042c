package com.oblavio.photochat.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;

import org.junit.jupiter.api.Test;

class PhotoDownloaderTest {
    @Test
    void chunksAreJoinedInIndexOrderAndTheFirstCopyOfAnIndexWins() {
        PhotoDownloader.startDownload("a", 2);
        PhotoDownloader.receiveChunk("a", 1, new byte[] {3});
        PhotoDownloader.receiveChunk("a", 0, new byte[] {1, 2});
        PhotoDownloader.receiveChunk("a", 0, new byte[] {9});
        PhotoDownloader.receiveChunk("a", 5, new byte[] {9});
        assertArrayEquals(new byte[] {1, 2, 3}, PhotoDownloader.finishDownloadRaw("a"));
        assertNull(PhotoDownloader.finishDownloadRaw("a"));
    }

    @Test
    void anIncompleteOrCancelledDownloadGivesNothing() {
        PhotoDownloader.startDownload("b", 2);
        PhotoDownloader.receiveChunk("b", 0, new byte[] {1});
        assertNull(PhotoDownloader.finishDownloadRaw("b"));

        PhotoDownloader.startDownload("c", 1);
        PhotoDownloader.startDownload("c", -1);
        PhotoDownloader.receiveChunk("c", 0, new byte[] {1});
        assertNull(PhotoDownloader.finishDownloadRaw("c"));
    }

    @Test
    void finishDownloadDecodesTheJoinedImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        byte[] bytes = png.toByteArray();
        PhotoDownloader.startDownload("d", 2);
        PhotoDownloader.receiveChunk("d", 0, Arrays.copyOfRange(bytes, 0, 10));
        PhotoDownloader.receiveChunk("d", 1, Arrays.copyOfRange(bytes, 10, bytes.length));
        class_1011 image = PhotoDownloader.finishDownload("d");
        assertEquals(3, image.method_4307());
        assertEquals(2, image.method_4323());
    }
}
