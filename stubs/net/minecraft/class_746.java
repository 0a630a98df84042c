// Stand-in for Minecraft's ClientPlayerEntity (class_746): its messages go to the chat HUD.
package net.minecraft;

public class class_746 extends class_1657 {
    public final class_634 field_3944;
    private final class_310 client;

    public class_746(class_310 client, String name, class_634 networkHandler) {
        super(name);
        this.client = client;
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        client.field_1705.method_1743().method_1812(message);
    }
}
