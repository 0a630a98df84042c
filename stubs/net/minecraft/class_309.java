// Stand-in for Minecraft's Keyboard (class_309): the clipboard through GLFW.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    public String method_1460() {
        return GLFW.glfwGetClipboardString(client.method_22683().method_4490());
    }
}
