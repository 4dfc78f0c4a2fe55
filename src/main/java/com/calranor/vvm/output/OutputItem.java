/*
 * Immutable pair of a display name and one of four output kinds; neither value can change after
 * construction.
 */
package com.calranor.vvm.output;

/**
 * One audio output the player can use, with the name shown for it.
 */
public class OutputItem {

    public enum Type {
        EARPIECE,
        SPEAKER,
        HEADPHONES,
        BLUETOOTH
    }

    private String name;
    private Type type;

    public OutputItem(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }
}
