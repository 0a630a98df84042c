// Stand-in for Minecraft's ServerPlayerEntity (class_3222): its messages go over its connection.
package net.minecraft;

public class class_3222 extends class_1657 {
    public final class_3244 field_13987;

    public class_3222(String name, class_3244 networkHandler) {
        super(name);
        this.field_13987 = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        field_13987.sendChat(message);
    }
}
