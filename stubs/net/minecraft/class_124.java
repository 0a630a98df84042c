// Stand-in for Minecraft's Formatting (class_124): the colours and modifiers the mod uses.
package net.minecraft;

public enum class_124 {
    field_1080(0xAAAAAA),
    field_1060(0x55FF55),
    field_1061(0xFF5555),
    field_1073(null),
    field_1056(null);

    /** The colour, or null for a modifier (underline, italic). */
    public final Integer colorValue;

    class_124(Integer colorValue) {
        this.colorValue = colorValue;
    }
}
