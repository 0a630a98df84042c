/*
 * Keeps photo bytes in a static map by id; put overwrites an existing id, and get returns null
 * when absent.
 */
package com.oblavio.photochat.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhotoStorage {
    private static final Map<UUID, byte[]> photos = new HashMap<>();

    public static void put(UUID id, byte[] data) {
        photos.put(id, data);
    }

    public static byte[] get(final UUID id) {
        return photos.get(id);
    }
}
