package com.melvelio.slidersmod.util;

/**
 * Enum for timer visual appearances/models.
 * Each timer can have different visual representations.
 */
public enum TimerAppearance {
    /**
     * The declaration order here is also the model index, so inserting or reordering constants
     * changes which appearance every index maps to.
     */
    ORIGINAL("original", "Original Timer"),
    EGYPTIAN("egyptian", "Egyptian Timer"),
    EXODUS("exodus", "Exodus Timer"),
    LOGAN("logan", "Logan Timer"),
    CUSTOM_1("custom_1", "Custom Design 1"),
    CUSTOM_2("custom_2", "Custom Design 2"),
    CUSTOM_3("custom_3", "Custom Design 3"),
    CUSTOM_4("custom_4", "Custom Design 4"),
    CUSTOM_5("custom_5", "Custom Design 5");
    
    private final String id;
    private final String displayName;
    
    TimerAppearance(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
    
    public String id() {
        return id;
    }
    
    public String displayName() {
        return displayName;
    }
    
    /**
     * Get the model index for this appearance.
     */
    public int getModelIndex() {
        return ordinal();
    }
    
    /**
     * Get the model path name for this appearance.
     */
    public String getModelPath() {
        // Path names do not follow one pattern: CUSTOM_1 is custom_timer while the later custom
        // entries drop the underscore.
        return switch (this) {
            case ORIGINAL -> "original_timer";
            case EGYPTIAN -> "egyptian_timer";
            case EXODUS -> "exodus_timer";
            case LOGAN -> "logan_timer";
            case CUSTOM_1 -> "custom_timer";
            case CUSTOM_2 -> "customtimer2";
            case CUSTOM_3 -> "customtimer3";
            case CUSTOM_4 -> "customtimer4";
            case CUSTOM_5 -> "customtimer5";
        };
    }
    
    /**
     * Get TimerAppearance from model index.
     */
    public static TimerAppearance fromIndex(int index) {
        TimerAppearance[] values = values();
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        // Negative or too-large indices fall back to ORIGINAL instead of throwing.
        return ORIGINAL; // Default fallback
    }
    
    /**
     * Cycle to the next appearance.
     */
    public TimerAppearance next() {
        TimerAppearance[] values = values();
        // Wraps at the end: CUSTOM_5 (8) gives (8 + 1) % 9 = 0, ORIGINAL.
        int nextIndex = (ordinal() + 1) % values.length;
        return values[nextIndex];
    }
    
    /**
     * Cycle to the previous appearance.
     */
    public TimerAppearance previous() {
        TimerAppearance[] values = values();
        // Adding the length keeps the remainder non-negative: ORIGINAL (0) gives (0 - 1 + 9) % 9 =
        // 8, CUSTOM_5.
        int prevIndex = (ordinal() - 1 + values.length) % values.length;
        return values[prevIndex];
    }
}
