/*
 * Each constant returns its fixed lowercase name from m_7912_, the string the StringRepresentable
 * contract uses for the value.
 */
package com.melvelio.slidersmod.block;

import net.minecraft.util.StringRepresentable;

/**
 * Parties du bloc à 2 cases : principal et extension.
 */
public enum QuantumRecallStationPart implements StringRepresentable {
    MAIN("main"),
    EXTENSION("extension");

    private final String name;

    private QuantumRecallStationPart(String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() {
        return this.name;
    }
}
