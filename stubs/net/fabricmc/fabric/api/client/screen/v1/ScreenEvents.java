// Stand-in for Fabric API's ScreenEvents: AFTER_INIT fires when a screen has run its init().
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, width, height) -> {
        for (AfterInit listener : listeners) {
            listener.afterInit(client, screen, width, height);
        }
    });

    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }
}
