package com.oblavio.photochat.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;

/**
 * Process-wide static cache keyed by image ID. ConcurrentHashMap allows reads and writes from more
 * than one thread without extra locking.
 */
@Environment(EnvType.CLIENT)
public class ClientImageManager {
    // Map to store received images (both static and GIF) by ID
    private static final Map<String, ImageData> IMAGE_CACHE = new ConcurrentHashMap<>();
    
    // Class to store either static image or GIF data
    @Environment(EnvType.CLIENT)
    public static class ImageData {
        /**
         * Exactly one of these is non-null for entries made through putImage or putGif, since both
         * reject null; isStatic() and isGif() then never both hold.
         */
        private final class_1011 staticImage;
        private final byte[] gifData;
        
        public ImageData(class_1011 image) {
            this.staticImage = image;
            this.gifData = null;
        }
        
        public ImageData(byte[] gifData) {
            this.staticImage = null;
            this.gifData = gifData;
        }
        
        public boolean isStatic() {
            return staticImage != null;
        }
        
        public boolean isGif() {
            return gifData != null;
        }
        
        public class_1011 getStaticImage() {
            return staticImage;
        }
        
        public byte[] getGifData() {
            return gifData;
        }
        
        public void close() {
            if (staticImage != null) {
                staticImage.close();
            }
        }
    }
    
    /**
     * Adds a static image to the cache
     * @param imageId The ID of the image
     * @param image The image to add
     */
    public static void putImage(String imageId, class_1011 image) {
        // A null ID or image is ignored without error. An existing entry under the same ID is
        // replaced and closed, whatever its kind.
        if (imageId != null && image != null) {
            ImageData old = IMAGE_CACHE.put(imageId, new ImageData(image));
            if (old != null) old.close();
        }
    }
    
    /**
     * Adds a GIF to the cache
     * @param imageId The ID of the GIF
     * @param gifData The raw GIF data as bytes
     */
    public static void putGif(String imageId, byte[] gifData) {
        if (imageId != null && gifData != null) {
            ImageData old = IMAGE_CACHE.put(imageId, new ImageData(gifData));
            if (old != null) old.close();
        }
    }
    
    /**
     * Gets image data by ID
     * @param imageId The ID of the image
     * @return ImageData instance or null if not found
     */
    public static ImageData getImageData(String imageId) {
        // ConcurrentHashMap rejects null keys, so a null imageId throws NullPointerException here
        // instead of returning null; the same holds for the lookups and remove below.
        return IMAGE_CACHE.get(imageId);
    }
    
    /**
     * Gets a static image from the cache
     * @param imageId The ID of the image
     * @return The image or null if not found or if it's a GIF
     */
    public static class_1011 getImage(String imageId) {
        ImageData data = IMAGE_CACHE.get(imageId);
        return (data != null && data.isStatic()) ? data.getStaticImage() : null;
    }
    
    /**
     * Gets GIF data from the cache
     * @param imageId The ID of the GIF
     * @return The GIF data or null if not found or if it's not a GIF
     */
    public static byte[] getGifData(String imageId) {
        ImageData data = IMAGE_CACHE.get(imageId);
        return (data != null && data.isGif()) ? data.getGifData() : null;
    }
    
    /**
     * Removes an image from the cache
     * @param imageId The ID of the image to remove
     */
    public static void removeImage(String imageId) {
        ImageData data = IMAGE_CACHE.remove(imageId);
        if (data != null) data.close();
    }
    
    /**
     * Clears all images from the cache
     */
    public static void clear() {
        IMAGE_CACHE.values().forEach(ImageData::close);
        IMAGE_CACHE.clear();
    }
}
