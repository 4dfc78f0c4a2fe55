/*
 * A Serializable callback that is handed an Activity of type T.
 */
package com.calranor.tablet.switchboard.events;

import android.app.Activity;

import java.io.Serializable;

public interface KeyMenuListener<T extends Activity> extends Serializable {
  void getKeymenu(T target);
}
