// Stand-in for Minecraft's ChatScreen (class_408): the chat field at the bottom; Enter sends the line
// (a line starting with "/" runs as a command); a click on a chat line handles its style.
package net.minecraft;

public class class_408 extends class_437 {
    private final String originalChatText;
    protected class_342 field_2382;

    public class_408(String originalChatText) {
        super(class_2561.method_43470("Chat screen"));
        this.originalChatText = originalChatText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("Chat"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        method_37063(field_2382);
        method_25395(field_2382);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257) {
            String line = field_2382.method_1882().trim();
            if (line.startsWith("/")) {
                field_22787.field_1724.field_3944.method_45730(line.substring(1));
            } else if (!line.isEmpty()) {
                field_22787.field_1724.field_3944.sendChatMessage(line);
            }
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return method_25430(field_22787.field_1705.method_1743().getTextStyleAt(mouseX, mouseY)) || super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
