/*
 * Sends one image from the client to the server as a three-step upload: a start packet carrying a
 * fresh photo id and the chunk count, one packet per 30720-byte slice in index order, then a
 * finish packet with the same id. It runs as a Runnable, and every failure is caught and logged
 * rather than thrown.
 */
package com.oblavio.photochat.client;

import com.oblavio.photochat.PhotoChat;
import com.oblavio.photochat.network.NetworkHandler;
import com.oblavio.photochat.util.Localization;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;

@Environment(EnvType.CLIENT)
public class PhotoUploadTask implements Runnable {
    /**
     * Bytes per upload chunk; the last chunk holds the remainder.
     */
    private static final int CHUNK_SIZE = 30720;

    private final byte[] fullImageData;
    private final String fileName;

    public PhotoUploadTask(byte[] fullImageData, String fileName) {
        this.fullImageData = fullImageData;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            // A new random id per run ties the start, chunk and finish packets of one upload
            // together on the server.
            UUID photoId = UUID.randomUUID();
            // Ceiling division: 100000 bytes gives 4 chunks, three of 30720 and a last of 7840; an
            // empty array gives 0, so only the start and finish packets are sent.
            int totalChunks = (int) Math.ceil((double) fullImageData.length / CHUNK_SIZE);

            class_2540 startBuf = new class_2540(Unpooled.buffer());
            startBuf.method_10797(photoId);
            startBuf.writeInt(totalChunks);
            ClientPlayNetworking.send(NetworkHandler.START_UPLOAD, startBuf);
            PhotoChat.LOGGER.info(Localization.translate("log.upload.starting", photoId, totalChunks));

            for (int i = 0; i < totalChunks; i++) {
                int start = i * CHUNK_SIZE;
                int length = Math.min(fullImageData.length - start, CHUNK_SIZE);
                byte[] chunkData = new byte[length];
                System.arraycopy(fullImageData, start, chunkData, 0, length);

                class_2540 chunkBuf = new class_2540(Unpooled.buffer());
                chunkBuf.method_10797(photoId);
                chunkBuf.writeInt(i);
                chunkBuf.method_10813(chunkData);
                ClientPlayNetworking.send(NetworkHandler.UPLOAD_CHUNK, chunkBuf);
                PhotoChat.LOGGER.info(Localization.translate("log.upload.sending_chunk", i + 1, totalChunks, photoId));
            }

            class_2540 finishBuf = new class_2540(Unpooled.buffer());
            finishBuf.method_10797(photoId);
            ClientPlayNetworking.send(NetworkHandler.FINISH_UPLOAD, finishBuf);
            PhotoChat.LOGGER.info(Localization.translate("log.upload.finished", photoId));
        } catch (Exception e) {
            PhotoChat.LOGGER.error(Localization.translate("log.upload.error"), e);
        }
    }
}
