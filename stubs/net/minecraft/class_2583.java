// Stand-in for Minecraft's Style (class_2583): colour, click event, underline and italic; immutable.
package net.minecraft;

public class class_2583 {
    public static final class_2583 EMPTY = new class_2583(null, null, false, false);

    private final class_5251 color;
    private final class_2558 clickEvent;
    private final boolean underlined;
    private final boolean italic;

    private class_2583(class_5251 color, class_2558 clickEvent, boolean underlined, boolean italic) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.underlined = underlined;
        this.italic = italic;
    }

    public class_5251 method_10973() {
        return color;
    }

    public class_2558 getClickEvent() {
        return clickEvent;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    public boolean isItalic() {
        return italic;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(new class_5251(rgb), clickEvent, underlined, italic);
    }

    public class_2583 method_10958(class_2558 event) {
        return new class_2583(color, event, underlined, italic);
    }

    public class_2583 withFormatting(class_124 formatting) {
        if (formatting.colorValue != null) return method_36139(formatting.colorValue);
        return new class_2583(color, clickEvent, underlined || formatting == class_124.field_1073,
                italic || formatting == class_124.field_1056);
    }

    /** This style with what it leaves unset taken from the parent's. */
    public class_2583 withParent(class_2583 parent) {
        // Flags combine with OR here, so a child cannot switch off its parent's underline or
        // italic; Minecraft keeps unset apart from false, so an explicit false wins.
        return new class_2583(color != null ? color : parent.color, clickEvent != null ? clickEvent : parent.clickEvent,
                underlined || parent.underlined, italic || parent.italic);
    }
}
