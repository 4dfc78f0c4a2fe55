/*
 * A Serializable callback that is handed an Activity of type T and a groupMessages flag.
 */
package com.calranor.tablet.switchboard.events;

import android.app.Activity;

import java.io.Serializable;

public interface KeyMenuSettingsListener<T extends Activity> extends Serializable {
  void setKeyMenuSettings(T target, boolean groupMessages);
}
