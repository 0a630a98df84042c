// Stand-in for Minecraft's PlayerEntity (class_1657): a name and chat messages.
package net.minecraft;

public abstract class class_1657 implements class_1275 {
    private final class_2561 name;

    protected class_1657(String name) {
        this.name = class_2561.method_43470(name);
    }

    @Override
    public class_2561 method_5477() {
        return name;
    }

    public abstract void method_7353(class_2561 message, boolean overlay);
}
