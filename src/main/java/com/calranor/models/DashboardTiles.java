/*
 * No constructor or setter here assigns either field, so tiles stays null and migrating false
 * until they are filled by other means.
 */
package com.calranor.models;

import java.util.List;

/**
 * Body of GET /dashboard: the module tiles of the account and whether the account is being
 * migrated.
 */
public class DashboardTiles {

    private List<Tile> tiles;
    private boolean migrating;

    public List<Tile> getTiles() {
        return tiles;
    }

    public boolean isMigrating() {
        return migrating;
    }
}
