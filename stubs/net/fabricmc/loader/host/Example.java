// The example: boots the stand-in host with the mod, and does what a player does to send the image
// given on the command line and open it: open the chat, click the camera button, type the path,
// Send, click the chat line, Download, Escape. It prints the chat, the screenshots and the download.
package net.fabricmc.loader.host;

import java.io.File;
import java.util.List;

import net.minecraft.class_2561;

public final class Example {
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Example <image path or URL> [run directory]");
            System.exit(2);
        }
        Host host = new Host(new File(args.length > 1 ? args[1] : "run"));
        List<class_2561> chat = host.client.field_1705.method_1743().getMessages();
        host.openChat();
        System.out.println("Screenshot: " + host.client.takeScreenshot("1_chat"));
        host.clickWidget("\uD83D\uDCF7");
        host.type(args[0]);
        host.tickUntil(() -> false, 1000);
        System.out.println("Screenshot: " + host.client.takeScreenshot("2_photo_path"));
        host.clickWidget("Send");
        if (!host.tickUntil(() -> !chat.isEmpty(), 10000)) {
            System.out.println("No photo arrived; the screen says: " + host.client.takeScreenshot("2_photo_path_status"));
            System.exit(1);
        }
        host.clickChatLine(0);
        host.tickUntil(() -> false, 500);
        System.out.println("Screenshot: " + host.client.takeScreenshot("3_photo"));
        host.clickWidget("Download");
        host.pressKey(256, 0);
        for (int i = chat.size() - 1; i >= 0; i--) {
            System.out.println("Chat: " + chat.get(i).getString());
        }
        host.client.stop();
        System.exit(0);
    }
}
