/*
 * A mutable bean describing one feature. It holds its name, its teased, enabled and
 * attended-transfer flags, its Features.FeatureType, and whether it is a module, with the matching
 * ModuleManager.ModuleEnum. Each field has a plain getter and setter, with no checks or side
 * effects.
 */
package com.calranor.models;

import com.calranor.dashboard.api.Features;
import com.calranor.managers.ModuleManager;

/**
 * Model class for features.
 */
public class FeaturesPermission {

    private String name;
    private boolean teased;
    private boolean enabled;
    /**
     * Starts at 9000 unless setOrdering is called, so an instance whose ordering is never assigned
     * reports 9000 rather than 0.
     */
    private int ordering = 9000;
    private boolean canTransferAttended;
    private boolean isModule;
    private Features.FeatureType type;
    private ModuleManager.ModuleEnum moduleEnum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTeased() {
        return teased;
    }

    public void setTeased(boolean teased) {
        this.teased = teased;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    /**
     * Reads the canTransferAttended flag; it is false until the setter below is called.
     */
    public boolean canTransferAttended() {
        return canTransferAttended;
    }

    public void setCanTransferAttended(boolean canTransferAttended) {
        this.canTransferAttended = canTransferAttended;
    }

    public boolean isModule() {
        return isModule;
    }

    /**
     * The setter is named setIsModule, while the getter is isModule, so tools that derive property
     * names from setter names see a different name here.
     */
    public void setIsModule(boolean module) {
        isModule = module;
    }

    public Features.FeatureType getType() {
        return type;
    }

    public void setType(Features.FeatureType type) {
        this.type = type;
    }

    public ModuleManager.ModuleEnum getModuleEnum() {
        return moduleEnum;
    }

    public void setModuleEnum(ModuleManager.ModuleEnum moduleEnum) {
        this.moduleEnum = moduleEnum;
    }
}
