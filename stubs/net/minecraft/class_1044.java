// Stand-in for Minecraft's AbstractTexture (class_1044): there is no GPU, so binding does nothing.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    public void method_23207() {
    }

    @Override
    public void close() {
    }
}
