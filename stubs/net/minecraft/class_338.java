// Stand-in for Minecraft's ChatHud (class_338): the chat lines, newest at the bottom, drawn above the
// chat field; a point on a line gives the style of the text under it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final class_310 client;
    private final List<class_2561> messages = new ArrayList<>();

    public class_338(class_310 client) {
        this.client = client;
    }

    public void method_1812(class_2561 message) {
        messages.add(0, message);
    }

    /** The lines, newest first. */
    public List<class_2561> getMessages() {
        return messages;
    }

    public int getLineY(int index) {
        return client.method_22683().getScaledHeight() - 48 - 9 * index;
    }

    public void render(class_332 context) {
        for (int i = 0; i < messages.size() && getLineY(i) >= 0; i++) {
            context.drawTextWithShadow(client.field_1772, messages.get(i), 4, getLineY(i), 0xFFFFFF);
        }
    }

    public class_2583 getTextStyleAt(double x, double y) {
        int index = (int) Math.floor((client.method_22683().getScaledHeight() - 39 - y) / 9);
        if (index < 0 || index >= messages.size()) return null;
        class_2583[] found = new class_2583[1];
        int[] left = {4};
        messages.get(index).visit(class_2583.EMPTY, (style, part) -> {
            int right = left[0] + client.field_1772.getWidth(part);
            if (x >= left[0] && x < right) found[0] = style;
            left[0] = right;
        });
        return found[0];
    }
}
