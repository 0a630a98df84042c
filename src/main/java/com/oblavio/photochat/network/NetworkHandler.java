/*
 * Defines the channel ids for photo upload and download and registers the server's receivers for
 * the upload side. Each receiver decodes its packet fields and hands the work to server.execute,
 * which drives PhotoAssembler through start, chunks and finish. When an upload reassembles, every
 * listed player gets a clickable chat message and then the whole photo as start, chunk and finish
 * download packets keyed by the id's string form.
 */
package com.oblavio.photochat.network;

import com.oblavio.photochat.PhotoChat;
import com.oblavio.photochat.util.Localization;

import io.netty.buffer.Unpooled;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public class NetworkHandler {
    /**
     * Upload channels carry the id in UUID form and download channels carry it as a string, so the
     * two directions read the id differently.
     */
    public static final class_2960 START_UPLOAD = new class_2960("photochat", "start_upload");
    public static final class_2960 UPLOAD_CHUNK = new class_2960("photochat", "upload_chunk");
    public static final class_2960 FINISH_UPLOAD = new class_2960("photochat", "finish_upload");
    public static final class_2960 RECEIVE_PHOTO = new class_2960("photochat", "receive_photo");
    public static final class_2960 START_DOWNLOAD = new class_2960("photochat", "start_download");
    public static final class_2960 DOWNLOAD_CHUNK = new class_2960("photochat", "download_chunk");
    public static final class_2960 FINISH_DOWNLOAD = new class_2960("photochat", "finish_download");

    public static void registerServer() {
        ServerPlayNetworking.registerGlobalReceiver(START_UPLOAD, (server, player, handler, buf, responseSender) -> {
            // Read order must match PhotoUploadTask: the id first, then the chunk count.
            UUID photoId = buf.method_10790();
            int totalChunks = buf.readInt();
            server.execute(() -> PhotoAssembler.onUploadStart(player, photoId, totalChunks));
        });

        ServerPlayNetworking.registerGlobalReceiver(UPLOAD_CHUNK, (server, player, handler, buf, responseSender) -> {
            UUID photoId = buf.method_10790();
            int chunkIndex = buf.readInt();
            // The chunk bytes are read here and captured by the deferred task along with the id
            // and index.
            byte[] data = buf.method_10795();
            server.execute(() -> PhotoAssembler.onChunk(photoId, chunkIndex, data));
        });

        ServerPlayNetworking.registerGlobalReceiver(FINISH_UPLOAD, (server, player, handler, buf, responseSender) -> {
            UUID photoId = buf.method_10790();
            server.execute(() -> {
                byte[] fullImageData = PhotoAssembler.onUploadFinish(photoId);
                // A null result means the id was unknown, too few chunks arrived, or the start was
                // rejected; nothing is broadcast then.
                if (fullImageData != null) {
                    // The message names the sender and appends a click-to-see part whose click
                    // runs /photochat_open with the photo id.
                    class_2561 clickableMessage = class_2561.method_43469("text.photochat.sent_a_photo", player.method_5477().getString())
                            .method_10852(class_2561.method_43471("text.photochat.click_to_see")
                                    .method_27694(style -> style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/photochat_open " + photoId))));
                    for (class_3222 p : server.method_3760().method_14571()) {
                        p.method_7353(clickableMessage, false);
                        // The photo is chunked and sent separately to each player, so the server
                        // sends its bytes once per listed player.
                        sendPhotoToClientChunked(p, photoId.toString(), fullImageData);
                    }
                    PhotoChat.LOGGER.info(Localization.translate("log.server.processed_broadcasted", photoId));
                }else {
                    PhotoChat.LOGGER.error(Localization.translate("log.server.reassemble_failed", photoId, player.method_5477().getString()));
                }
            });
        });
    }
    /**
     * Packs the id, as a string, followed by the byte array into a new buffer for the caller to
     * send.
     */
    public static class_2540 createPhotoBuf(UUID photoUuid, byte[] data) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(photoUuid.toString());
        buf.method_10813(data);
        return buf;
    }

    // 分块发送照片数据到客户端
    private static void sendPhotoToClientChunked(class_3222 player, String photoId, byte[] data) {
        // 921600 bytes per download chunk, so a 2000000-byte photo goes as 3 chunks: two of 921600
        // and one of 156800.
        final int CHUNK_SIZE = 900 * 1024;
        int totalChunks = (int) Math.ceil((double) data.length / CHUNK_SIZE);

        // 1. 发送开始信号
        class_2540 startBuf = new class_2540(Unpooled.buffer());
        startBuf.method_10814(photoId);
        startBuf.writeInt(totalChunks);
        ServerPlayNetworking.send(player, START_DOWNLOAD, startBuf);

        // 2. 发送数据块
        for (int i = 0; i < totalChunks; i++) {
            int start = i * CHUNK_SIZE;
            int length = Math.min(data.length - start, CHUNK_SIZE);
            byte[] chunkData = new byte[length];
            System.arraycopy(data, start, chunkData, 0, length);

            class_2540 chunkBuf = new class_2540(Unpooled.buffer());
            chunkBuf.method_10814(photoId);
            chunkBuf.writeInt(i);
            chunkBuf.method_10813(chunkData);
            ServerPlayNetworking.send(player, DOWNLOAD_CHUNK, chunkBuf);
        }

        // 3. 发送结束信号
        class_2540 finishBuf = new class_2540(Unpooled.buffer());
        finishBuf.method_10814(photoId);
        ServerPlayNetworking.send(player, FINISH_DOWNLOAD, finishBuf);
    }
}
