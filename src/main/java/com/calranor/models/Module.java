/*
 * A mutable description of one module. It holds its ModuleManager.ModuleEnum, a display name, a
 * drawable resource id, and teased and activating flags. Either constructor can be used, and the
 * setters fill the remaining fields afterwards.
 */
package com.calranor.models;

import com.calranor.managers.ModuleManager;

public class Module {

    private ModuleManager.ModuleEnum moduleEnum;
    private String name;
    private int drawable;
    private boolean teased;
    private boolean activating;

    /**
     * Leaves every field at its default: null enum and name, drawable 0, and both flags false.
     */
    public Module() {

    }

    /**
     * Sets only name and drawable; moduleEnum stays null until setModuleEnum is called.
     */
    public Module(String name, int drawable) {
        this.name = name;
        this.drawable = drawable;
    }

    public ModuleManager.ModuleEnum getModuleEnum() {
        return moduleEnum;
    }

    public void setModuleEnum(ModuleManager.ModuleEnum moduleEnum) {
        this.moduleEnum = moduleEnum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public boolean isTeased() {
        return teased;
    }

    public void setTeased(boolean teased) {
        this.teased = teased;
    }

    public boolean isActivating() {
        return activating;
    }

    public void setActivating(boolean activating) {
        this.activating = activating;
    }
}
