/*
 * Nothing here assigns either field, so a tile made without data has a null type and teased false.
 */
package com.calranor.models;

/**
 * One dashboard tile: its module type (e.g. "voicemail", "callRecording") and whether it is only
 * teased (shown but not yet available).
 */
public class Tile {

    private String type;
    private boolean teased;

    public String getType() {
        return type;
    }

    public boolean isTeased() {
        return teased;
    }
}
