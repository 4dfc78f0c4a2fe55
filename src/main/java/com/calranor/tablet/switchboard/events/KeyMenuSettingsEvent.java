/*
 * Holds a success flag and a connection flag, both set once in the constructor and readable only
 * through the two getters.
 */
package com.calranor.tablet.switchboard.events;

public class KeyMenuSettingsEvent {

  private boolean isSuccessful;
  private boolean isConnected;

  public KeyMenuSettingsEvent(boolean isSuccessful, boolean isConnected) {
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
