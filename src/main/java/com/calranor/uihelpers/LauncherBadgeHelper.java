/*
 * Sets the number badge on the app's launcher icon through ShortcutBadger, using the application
 * context so callers need no Context.
 */
package com.calranor.uihelpers;

import com.calranor.dashboard.application.BaseApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

public class LauncherBadgeHelper {

  private LauncherBadgeHelper() {
  }

  public static void setBadge(int count) {
    ShortcutBadger.applyCount(BaseApplication.getContext(), count);
  }
}
