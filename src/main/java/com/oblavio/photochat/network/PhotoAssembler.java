/*
 * Rebuilds uploaded photos on the server from chunks. onUploadStart registers an entry under the
 * photo id, onChunk stores each indexed chunk in that entry, and onUploadFinish removes the entry
 * and returns the joined bytes if every index arrived, or null otherwise. The static map is a
 * plain HashMap shared by all uploads; the NetworkHandler receivers reach these methods through
 * server.execute.
 */
package com.oblavio.photochat.network;

import com.oblavio.photochat.PhotoChat;
import com.oblavio.photochat.util.Localization;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public class PhotoAssembler {
    /**
     * An entry lives from a start until the matching finish; a second start with the same id
     * replaces the earlier entry and its chunks.
     */
    private static final Map<UUID, InProgressPhoto> IN_PROGRESS_PHOTOS = Maps.newHashMap();
    /**
     * An upload may announce at most this many chunks. Each chunk comes in one client packet of at
     * most 32767 bytes, so one upload buffers at most about 64 MiB.
     */
    private static final int MAX_CHUNKS = 2048;

    public static void onUploadStart(class_3222 player, UUID photoId, int totalChunks) {
        // Out-of-range counts are dropped without creating an entry, so later chunks and the
        // finish for that id are logged as unknown. A count of 0 is allowed and finishes as an
        // empty array.
        if (totalChunks < 0 || totalChunks > MAX_CHUNKS) {
            return;
        }
        IN_PROGRESS_PHOTOS.put(photoId, new InProgressPhoto(player, totalChunks));
        PhotoChat.LOGGER.info(Localization.translate("log.server.receiving_started", photoId, player.method_5477().getString(), totalChunks));
    }

    public static void onChunk(UUID photoId, int chunkIndex, byte[] data) {
        InProgressPhoto photo = IN_PROGRESS_PHOTOS.get(photoId);
        if (photo != null) {
            photo.addChunk(chunkIndex, data);
        }else{
            PhotoChat.LOGGER.warn(Localization.translate("log.server.received_chunk_unknown_id", photoId));
        }
    }

    public static byte[] onUploadFinish(UUID photoId) {
        // Removing first means a finish always ends the upload, complete or not, and a second
        // finish for the same id is reported as unknown.
        InProgressPhoto photo = IN_PROGRESS_PHOTOS.remove(photoId);
        if (photo != null && photo.isComplete()) {
            PhotoChat.LOGGER.info(Localization.translate("log.server.finished_receiving", photoId));
            return photo.reassemble();
        } else if (photo != null) {
            PhotoChat.LOGGER.error(Localization.translate("log.server.incomplete_discard", photoId));
        }else{
            PhotoChat.LOGGER.error(Localization.translate("log.server.finished_unknown_id", photoId));
        }
        return null;
    }

    private static class InProgressPhoto {
        private final class_3222 sender;
        private final int totalChunks;
        private final Map<Integer, byte[]> chunks;
        private int receivedChunks = 0;

        InProgressPhoto(class_3222 sender, int totalChunks) {
            this.sender = sender;
            this.totalChunks = totalChunks;
            this.chunks = Maps.newHashMap();
        }

        void addChunk(int index, byte[] data) {
            // Rejecting out-of-range and repeated indices keeps receivedChunks equal to the number
            // of distinct indices from 0 to totalChunks-1, so isComplete means every index is
            // present.
            if (index < 0 || index >= totalChunks || chunks.containsKey(index)) {
                PhotoChat.LOGGER.warn(Localization.translate("log.server.invalid_chunk_index", index, sender.method_5477().getString()));
                return;
            }
            chunks.put(index, data);
            receivedChunks++;
        }

        boolean isComplete() {
            return receivedChunks == totalChunks;
        }

        byte[] reassemble() {
            // The first pass sums the chunk lengths to size the output exactly, since the last
            // chunk is usually shorter than the others.
            int totalSize = 0;
            for (int i = 0; i < totalChunks; i++) {
                byte[] chunk = chunks.get(i);
                if (chunk == null) return null;
                totalSize += chunk.length;
            }

            byte[] fullData = new byte[totalSize];
            int currentPos = 0;
            for (int i = 0; i < totalChunks; i++) {
                byte[] chunk = chunks.get(i);
                System.arraycopy(chunk, 0, fullData, currentPos, chunk.length);
                currentPos += chunk.length;
            }
            return fullData;
        }
        public class_3222 getSender() {
            return sender;
        }
    }
}
