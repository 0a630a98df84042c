// Stand-in for Minecraft's Window (class_1041): a real, hidden GLFW window with no client API (run
// under Xvfb), so that GLFW's drop callback and clipboard work on it.
package net.minecraft;

import org.lwjgl.PointerBuffer;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.system.MemoryStack;

public class class_1041 {
    private final long handle;

    public class_1041() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("Unable to initialize GLFW (is there an X display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        handle = GLFW.glfwCreateWindow(1280, 720, "Minecraft 1.20.1", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("Unable to create the GLFW window");
        }
    }

    public long method_4490() {
        return handle;
    }

    public int getScaledWidth() {
        return 640;
    }

    public int getScaledHeight() {
        return 360;
    }

    /** Drops files on the window as the OS does, through the drop callback set on it; false when there is none. */
    public boolean drop(String... paths) {
        long callback = GLFW.nglfwSetDropCallback(handle, 0L);
        GLFW.nglfwSetDropCallback(handle, callback);
        if (callback == 0L) return false;
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer names = stack.mallocPointer(paths.length);
            for (String path : paths) {
                names.put(stack.UTF8(path));
            }
            GLFWDropCallback.create(callback).invoke(handle, paths.length, names.flip().address());
        }
        return true;
    }
}
