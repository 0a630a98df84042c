// Stand-in for Minecraft's MinecraftClient (class_310): one instance with its run directory, window,
// keyboard, player, text renderer, textures and screen; execute and send queue for the client thread,
// a tick runs the queue and the screen's tick, a render draws the HUD and the screen into an image.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

public class class_310 implements Executor {
    private static class_310 instance;

    public final File field_1697;
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774;
    public final class_329 field_1705;
    public class_746 field_1724;
    public class_437 field_1755;
    private final class_1041 window = new class_1041();
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(File runDirectory) {
        instance = this;
        this.field_1697 = runDirectory;
        this.field_1774 = new class_309(this);
        this.field_1705 = new class_329(this);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        // A null screen stays null here; Minecraft puts up the title screen instead when no world
        // is loaded.
        if (screen != null) {
            screen.method_25423(this, window.getScaledWidth(), window.getScaledHeight());
        }
    }

    @Override
    public void execute(Runnable task) {
        // The task is always queued here, even from the thread that ticks; Minecraft's execute
        // runs such a call at once.
        tasks.add(task);
    }

    public void method_16901(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (field_1755 != null) {
            field_1755.method_25393();
        }
    }

    public BufferedImage render(int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(window.getScaledWidth(), window.getScaledHeight(), BufferedImage.TYPE_INT_ARGB);
        class_332 context = new class_332(this, image);
        context.method_25294(0, 0, image.getWidth(), image.getHeight(), 0xFF4A6B3A);
        field_1705.method_1743().render(context);
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, 0.0F);
        }
        return image;
    }

    public File takeScreenshot(String name) throws IOException {
        File file = new File(field_1697, "screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        ImageIO.write(render(-1, -1), "png", file);
        return file;
    }

    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        method_1507(null);
    }
}
