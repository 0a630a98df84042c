/*
 * Reassembles photos sent as numbered chunks, keeping one session per photo id in a static map.
 * startDownload opens the session and receiveChunk fills it; finishDownload or finishDownloadRaw
 * removes it and returns the joined bytes, either decoded into an image or raw. A chunk for an id
 * with no session is dropped, and finishing removes the session even when it is incomplete,
 * returning null.
 */
package com.oblavio.photochat.client;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

@Environment(EnvType.CLIENT)
public class PhotoDownloader {
    private static final Map<String, DownloadSession> SESSIONS = new HashMap<>();

    public static void startDownload(String photoId, int totalChunks) {
        // A negative count cancels the session for that id; any other count replaces an existing
        // session and discards its chunks.
        if (totalChunks < 0) {
            SESSIONS.remove(photoId);
            return;
        }
        SESSIONS.put(photoId, new DownloadSession(totalChunks));
    }

    public static void receiveChunk(String photoId, int chunkIndex, byte[] data) {
        DownloadSession session = SESSIONS.get(photoId);
        if (session != null) {
            session.addChunk(chunkIndex, data);
        }
    }

    public static class_1011 finishDownload(String photoId) {
        DownloadSession session = SESSIONS.remove(photoId);
        if (session != null && session.isComplete()) {
            byte[] imageData = session.reassemble();
            try {
                // A null result from reassemble makes the stream constructor throw, so that case
                // also returns null.
                return class_1011.method_4309(new ByteArrayInputStream(imageData));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static byte[] finishDownloadRaw(String photoId) {
        DownloadSession session = SESSIONS.remove(photoId);
        return session != null && session.isComplete() ? session.reassemble() : null;
    }

    @Environment(EnvType.CLIENT)
    private static class DownloadSession {
        private final int totalChunks;
        private final Map<Integer, byte[]> chunks;
        private int receivedChunks = 0;

        DownloadSession(int totalChunks) {
            this.totalChunks = totalChunks;
            this.chunks = new HashMap<>();
        }

        void addChunk(int index, byte[] data) {
            // Indexes outside 0..totalChunks-1, null data and repeated indexes are ignored, with
            // the first copy winning, so receivedChunks reaches totalChunks only once every chunk
            // is present. With totalChunks 0 the session is complete at once and reassembles to an
            // empty array.
            if (index >= 0 && index < totalChunks && data != null && !chunks.containsKey(index)) {
                chunks.put(index, data);
                receivedChunks++;
            }
        }

        boolean isComplete() {
            return receivedChunks == totalChunks;
        }

        byte[] reassemble() {
            // 计算总大小
            long totalSize = 0;
            // The first pass sums the sizes in a long and gives null for a missing chunk or a
            // total over Integer.MAX_VALUE - 8; the second pass copies in index order, so chunks
            // of 3, 5 and 2 bytes land at offsets 0, 3 and 8 of a 10-byte array.
            for (int i = 0; i < totalChunks; i++) {
                byte[] chunk = chunks.get(i);
                if (chunk == null) return null;
                totalSize += chunk.length;
                if (totalSize > Integer.MAX_VALUE - 8) return null;
            }

            // 重组数据
            byte[] fullData = new byte[(int) totalSize];
            int pos = 0;
            for (int i = 0; i < totalChunks; i++) {
                byte[] chunk = chunks.get(i);
                System.arraycopy(chunk, 0, fullData, pos, chunk.length);
                pos += chunk.length;
            }

            return fullData;
        }
    }
}
