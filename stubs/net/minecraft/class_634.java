// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's connection to its
// player on the server. A command runs through the client command dispatcher, as Fabric API does.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.server.MinecraftServer;

public class class_634 {
    public final MinecraftServer server;
    public final class_3222 serverPlayer;

    public class_634(MinecraftServer server, class_3222 serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    public void method_45730(String command) {
        try {
            ClientCommandManager.getActiveDispatcher().execute(command, new FabricClientCommandSource() { });
        } catch (CommandSyntaxException e) {
            class_310.method_1551().field_1724.method_7353(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061), false);
        }
    }

    public void sendChatMessage(String message) {
        class_2561 line = class_2561.method_43470("<" + serverPlayer.method_5477().getString() + "> " + message);
        server.execute(() -> server.method_3760().method_14571().forEach(p -> p.method_7353(line, false)));
    }
}
