/*
 * Holds one visibility flag, fixed at construction and read through its getter.
 */
package com.calranor.tablet.switchboard.events;

public class AdminEvent {

  private boolean isVisible;

  public AdminEvent(boolean isVisible) {
    this.isVisible = isVisible;
  }

  public boolean isVisible() {
    return isVisible;
  }

}
