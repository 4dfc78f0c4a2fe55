/*
 * Looks up every view that the settings fragment annotates and assigns it into the fragment's
 * fields, then clears those fields on unbind. ButterKnife.bind(this, view) in the fragment creates
 * this binder and returns it as the Unbinder that onDestroyView calls. Each lookup requires a view
 * with the given id and the expected type. The quoted field description goes into the error raised
 * when the view is missing or has another type.
 */
package com.calranor.dashboard.activities.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class MainSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until the first unbind; unbind checks it to detect a
   * second call.
   */
  private MainSettingsFragment target;

  @UiThread
  public MainSettingsFragment_ViewBinding(MainSettingsFragment target, View source) {
    this.target = target;

    target.mWifiRel = Utils.findRequiredViewAsType(source, R.id.wifiRel, "field 'mWifiRel'", RelativeLayout.class);
    target.mWifiSwitch = Utils.findRequiredViewAsType(source, R.id.wifiSwitch, "field 'mWifiSwitch'", SwitchCompat.class);
    target.mWifiDescription = Utils.findRequiredViewAsType(source, R.id.wifiDescription, "field 'mWifiDescription'", TextView.class);
    target.mStandard = Utils.findRequiredViewAsType(source, R.id.standardRel, "field 'mStandard'", RelativeLayout.class);
    target.mHelp = Utils.findRequiredViewAsType(source, R.id.helpRel, "field 'mHelp'", RelativeLayout.class);
    target.mRevokeRel = Utils.findRequiredViewAsType(source, R.id.revokeRel, "field 'mRevokeRel'", RelativeLayout.class);
    target.mMoreLogin = Utils.findRequiredViewAsType(source, R.id.moreLoginsRel, "field 'mMoreLogin'", RelativeLayout.class);
    target.mLogout = Utils.findRequiredViewAsType(source, R.id.logoutRel, "field 'mLogout'", RelativeLayout.class);
    target.logOutDescription = Utils.findRequiredViewAsType(source, R.id.logOutDescription, "field 'logOutDescription'", TextView.class);
    target.mStandardDescription = Utils.findRequiredViewAsType(source, R.id.standardDescription, "field 'mStandardDescription'", TextView.class);
    target.permissionsRel = Utils.findRequiredViewAsType(source, R.id.permissionsRel, "field 'permissionsRel'", RelativeLayout.class);
    target.notiRel = Utils.findRequiredViewAsType(source, R.id.notiRel, "field 'notiRel'", RelativeLayout.class);
    target.notificationDescription = Utils.findRequiredViewAsType(source, R.id.notificationDescription, "field 'notificationDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainSettingsFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are nulled, so the binder no longer holds the
    // fragment afterwards.
    this.target = null;

    target.mWifiRel = null;
    target.mWifiSwitch = null;
    target.mWifiDescription = null;
    target.mStandard = null;
    target.mHelp = null;
    target.mRevokeRel = null;
    target.mMoreLogin = null;
    target.mLogout = null;
    target.logOutDescription = null;
    target.mStandardDescription = null;
    target.permissionsRel = null;
    target.notiRel = null;
    target.notificationDescription = null;
  }
}
