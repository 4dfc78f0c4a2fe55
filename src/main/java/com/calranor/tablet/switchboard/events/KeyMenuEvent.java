/*
 * Carries two flags, success and connection state, fixed in the constructor and exposed through
 * getters with no setters.
 */
package com.calranor.tablet.switchboard.events;

public class KeyMenuEvent {

  private boolean isSuccessful;
  private boolean isConnected;

  public KeyMenuEvent(boolean isSuccessful, boolean isConnected) {
    this.isSuccessful = isSuccessful;
    this.isConnected = isConnected;
  }

  public boolean isSuccessful() {
    return this.isSuccessful;
  }

  public boolean isConnected() {
    return this.isConnected;
  }
}
