// Stand-in for Minecraft's ClickableWidget (class_339): position, size, message, hover and focus.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_8021 {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    private final class_2561 message;
    private boolean hovered;
    private boolean focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = isMouseOver(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public boolean isMouseOver(double mouseX, double mouseY) {
        // No active or visible check is made here, unlike Minecraft's ClickableWidget, where an
        // inactive or hidden widget is never under the mouse.
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && isMouseOver(mouseX, mouseY)) {
            // Unlike Minecraft, no click sound plays before onClick.
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean method_25367() {
        return hovered || focused;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    @Override
    public int method_46426() {
        return x;
    }

    @Override
    public int method_46427() {
        return y;
    }

    @Override
    public int method_25368() {
        return width;
    }

    @Override
    public int method_25364() {
        return height;
    }
}
