// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection on the server.
// It records what it sends, and hands it on to the client at the other end, if there is one.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public class class_3244 {
    private final class_310 client;
    /** Each chat line (a Text) and packet channel (an Identifier) sent, in order. */
    public final List<Object> sent = new CopyOnWriteArrayList<>();

    public class_3244(class_310 client) {
        this.client = client;
    }

    public void sendPacket(class_2960 channel, class_2540 buf) {
        sent.add(channel);
        if (client != null) {
            ClientPlayNetworking.receive(client, channel, buf.copy());
        }
    }

    public void sendChat(class_2561 message) {
        sent.add(message);
        if (client != null) {
            client.execute(() -> client.field_1705.method_1743().method_1812(message));
        }
    }
}
