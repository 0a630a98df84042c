// Stand-in for Minecraft's Element (class_364): mouse, key and focus input of a GUI part.
package net.minecraft;

public interface class_364 {
    default void method_25365(boolean focused) {
    }

    default boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean method_25400(char chr, int modifiers) {
        return false;
    }

    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }
}
