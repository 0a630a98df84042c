/*
 * Exercises the static PhotoDownloader, which keys downloads by id: startDownload with a chunk
 * count, receiveChunk in any order, then finishDownloadRaw, which must join the bytes once and
 * otherwise give null.
 */
package com.oblavio.photochat.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PhotoDownloaderTest {
    @Test
    void chunksAreJoinedInIndexOrderAndTheFirstCopyOfAnIndexWins() {
        PhotoDownloader.startDownload("a", 2);
        PhotoDownloader.receiveChunk("a", 1, new byte[] {3});
        PhotoDownloader.receiveChunk("a", 0, new byte[] {1, 2});
        // The repeat of index 0 and index 5, past the count of 2, must not change the result {1,
        // 2} followed by {3}.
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
        // After a restart with -1, chunk 0 must not complete the download.
        PhotoDownloader.startDownload("c", -1);
        PhotoDownloader.receiveChunk("c", 0, new byte[] {1});
        assertNull(PhotoDownloader.finishDownloadRaw("c"));
    }

}
