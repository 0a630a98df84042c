// Stand-in for Minecraft's NativeImageBackedTexture (class_1043): keeps its image; upload does nothing.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;

    /**
     * Minecraft's constructor also creates the GPU texture and uploads the image.
     */
    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1011 getImage() {
        return image;
    }

    public void method_4524() {
    }

    public void method_4526(class_1011 image) {
        if (this.image != null) {
            this.image.close();
        }
        this.image = image;
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
    }
}
