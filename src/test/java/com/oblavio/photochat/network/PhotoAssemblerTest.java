/*
 * Exercises the static PhotoAssembler: onUploadStart opens an upload under a UUID for a player
 * with a chunk count, onChunk stores chunks by index, and onUploadFinish must return the joined
 * bytes once or null. JUnit makes a new instance per test, so each test gets its own random id.
 */
package com.oblavio.photochat.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.junit.jupiter.api.Test;

class PhotoAssemblerTest {
    private final class_3222 player = new class_3222("Alex", new class_3244(null));
    private final UUID id = UUID.randomUUID();

    @Test
    void completeUploadIsJoinedInIndexOrderOnce() {
        PhotoAssembler.onUploadStart(player, id, 2);
        PhotoAssembler.onChunk(id, 1, new byte[] {3});
        PhotoAssembler.onChunk(id, 0, new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2, 3}, PhotoAssembler.onUploadFinish(id));
        assertNull(PhotoAssembler.onUploadFinish(id));
    }

    @Test
    void outOfRangeAndRepeatedIndicesAreIgnoredAndAnIncompleteUploadIsDiscarded() {
        PhotoAssembler.onUploadStart(player, id, 2);
        PhotoAssembler.onChunk(id, 0, new byte[] {1});
        PhotoAssembler.onChunk(id, 0, new byte[] {9});
        PhotoAssembler.onChunk(id, 2, new byte[] {9});
        PhotoAssembler.onChunk(id, -1, new byte[] {9});
        // Only index 0 of 2 arrived, and the repeat and the out-of-range indices must not fill
        // index 1, so finishing gives null.
        assertNull(PhotoAssembler.onUploadFinish(id));

        PhotoAssembler.onUploadStart(player, id, 1);
        PhotoAssembler.onChunk(id, 0, new byte[] {1});
        PhotoAssembler.onChunk(id, 0, new byte[] {9});
        assertArrayEquals(new byte[] {1}, PhotoAssembler.onUploadFinish(id));
    }

    @Test
    void chunksAndFinishForAnUnknownIdOrAnUploadOfOver2048ChunksGiveNothing() {
        PhotoAssembler.onChunk(id, 0, new byte[] {1});
        assertNull(PhotoAssembler.onUploadFinish(id));

        // 2049 is one over the limit named in the test, so even a complete set of chunks gives
        // null.
        PhotoAssembler.onUploadStart(player, id, 2049);
        for (int i = 0; i < 2049; i++) PhotoAssembler.onChunk(id, i, new byte[] {1});
        assertNull(PhotoAssembler.onUploadFinish(id));
    }
}
