/*
 * Lists the two workbench halves, each with the lowercase name m_7912_ returns for the PART
 * property.
 */
package com.melvelio.slidersmod.block;

import net.minecraft.util.StringRepresentable;

public enum TimerWorkbenchPart implements StringRepresentable {
    MAIN("main"),
    EXTENSION("extension");

    private final String name;

    TimerWorkbenchPart(String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() {
        return name;
    }
}
