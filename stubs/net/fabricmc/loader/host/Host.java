// Stand-in host start (Fabric Loader's entrypoints and Minecraft's boot): starts the integrated server
// and the client with one player, calls the mod's "main" then "client" entrypoints from
// fabric.mod.json, joins, and does what a player does (click, type, press a key, tick). The java agent
// (MixinAgent) must be on the command line, so that the mod's mixin is applied.
package net.fabricmc.loader.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_408;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public final class Host {
    public final MinecraftServer server = new MinecraftServer();
    public final class_310 client;

    public Host(File runDirectory) throws Exception {
        runDirectory.mkdirs();
        client = new class_310(runDirectory);
        JsonObject entrypoints = MixinAgent.modJson().getAsJsonObject("entrypoints");
        for (JsonElement main : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement client : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(client.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        class_3222 player = join("Player", client);
        client.field_1724 = new class_746(client, "Player", new class_634(server, player));
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        ClientCommandManager.setActiveDispatcher(dispatcher);
    }

    /** A player joins the server; with no client, its connection only records what it is sent. */
    public class_3222 join(String name, class_310 playerClient) {
        class_3222 player = new class_3222(name, new class_3244(playerClient));
        server.method_3760().method_14571().add(player);
        return player;
    }

    /** Ticks the server and the client until the condition holds; false if it does not within the time. */
    public boolean tickUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            server.tick();
            client.tick();
            Thread.sleep(10);
        }
        return true;
    }

    public void openChat() {
        client.method_1507(new class_408(""));
    }

    public void click(double x, double y) {
        client.field_1755.method_25402(x, y, 0);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            client.field_1755.method_25400(c, 0);
        }
    }

    public void pressKey(int keyCode, int modifiers) {
        client.field_1755.method_25404(keyCode, 0, modifiers);
    }

    /** Clicks the middle of the current screen's widget that shows this message. */
    public void clickWidget(String message) {
        for (class_364 child : client.field_1755.method_25396()) {
            if (child instanceof class_339 widget && widget.method_25369().getString().equals(message)) {
                click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
                return;
            }
        }
        throw new IllegalArgumentException("No widget '" + message + "' on " + client.field_1755);
    }

    /** Opens the chat and clicks the end of a chat line (0 is the newest). */
    public void clickChatLine(int index) {
        openChat();
        String line = client.field_1705.method_1743().getMessages().get(index).getString();
        click(4 + client.field_1772.getWidth(line) - 2, client.field_1705.method_1743().getLineY(index) + 4);
    }
}
