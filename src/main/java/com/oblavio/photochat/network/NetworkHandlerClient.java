package com.oblavio.photochat.network;

import com.oblavio.photochat.PhotoChat;
import com.oblavio.photochat.client.ClientImageManager;
import com.oblavio.photochat.client.PhotoDownloader;
import com.oblavio.photochat.util.ImageUtils;
import com.oblavio.photochat.util.Localization;

import java.io.ByteArrayInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1011;
import net.minecraft.class_2960;

/**
 * Handles incoming chunked image download packets on the client side.
 *
 * When the server sends a photo, it employs the following sequence:
 *   1. START_DOWNLOAD  → Called to begin the download process.
 *   2. DOWNLOAD_CHUNK  → Sends each individual chunk.
 *   3. FINISH_DOWNLOAD → Signals the completion of the download.
 *
 * This utilizes the Fabric Networking API v1.
 */
@Environment(EnvType.CLIENT)
public class NetworkHandlerClient {

    /**
     * These ids must match the ones the server sends on; a packet on any other id reaches none of
     * these receivers.
     */
    public static final class_2960 START_DOWNLOAD  = new class_2960("photochat", "start_download");
    public static final class_2960 DOWNLOAD_CHUNK  = new class_2960("photochat", "download_chunk");
    public static final class_2960 FINISH_DOWNLOAD = new class_2960("photochat", "finish_download");

    public static void registerClient() {

        // ── START_DOWNLOAD ─────────────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(START_DOWNLOAD,
            (client, handler, buf, responseSender) -> {
                // Fields are read in the order the server wrote them, id then chunk count, and
                // read before scheduling so the task captures plain values rather than the buffer.
                String imageId     = buf.method_19772();
                int totalChunks    = buf.readInt();

                // The download state is updated on the client thread.
                client.execute(() -> PhotoDownloader.startDownload(imageId, totalChunks));
            });

        // ── DOWNLOAD_CHUNK ────────────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(DOWNLOAD_CHUNK,
            (client, handler, buf, responseSender) -> {
                String imageId    = buf.method_19772();
                int    chunkIndex = buf.readInt();
                // Read order must match the writer: id, chunk index, then the chunk bytes.
                byte[] data       = buf.method_10795();

                client.execute(() -> PhotoDownloader.receiveChunk(imageId, chunkIndex, data));
            });

        // ── FINISH_DOWNLOAD ───────────────────────────────────────────────────────
        ClientPlayNetworking.registerGlobalReceiver(FINISH_DOWNLOAD,
            (client, handler, buf, responseSender) -> {
                String imageId = buf.method_19772();

                client.execute(() -> {
                    // Start, chunk and finish tasks are all queued to the client thread. A null
                    // result stores nothing and is logged as an assembly failure.
                    byte[] rawData = PhotoDownloader.finishDownloadRaw(imageId);
                    if (rawData != null) {
                        // GIFs are kept as raw bytes; other formats are decoded into an image.
                        if (ImageUtils.isGif(rawData)) {
                            ClientImageManager.putGif(imageId, rawData);
                            PhotoChat.LOGGER.info(Localization.translate("log.client.photo_saved_to_memory", imageId) + " (GIF)");
                        } else {
                            try {
                                // Decoding throws on bytes the reader cannot parse; the error is
                                // logged with the id and no image is stored.
                                class_1011 img = class_1011.method_4309(new ByteArrayInputStream(rawData));
                                ClientImageManager.putImage(imageId, img);
                                PhotoChat.LOGGER.info(Localization.translate("log.client.photo_saved_to_memory", imageId));
                            } catch (Exception e) {
                                PhotoChat.LOGGER.error(Localization.translate("log.client.photo_assemble_failed", imageId), e);
                            }
                        }
                    } else {
                        PhotoChat.LOGGER.error(Localization.translate("log.client.photo_assemble_failed", imageId));
                    }
                });
            });
    }
}
