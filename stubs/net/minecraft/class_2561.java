// Stand-in for Minecraft's Text (class_2561): literal and translatable text.
package net.minecraft;

import java.util.function.BiConsumer;

public interface class_2561 {
    class_2583 method_10866();

    String getString();

    /** Visits each part of the text with its style merged over the parent's. */
    void visit(class_2583 parent, BiConsumer<class_2583, String> visitor);

    static class_5250 method_43473() {
        return method_43470("");
    }

    static class_5250 method_43470(String string) {
        return new class_5250(string, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }
}
