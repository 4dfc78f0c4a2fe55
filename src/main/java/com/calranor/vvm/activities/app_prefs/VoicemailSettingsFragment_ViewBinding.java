/*
 * Finds each view that the fragment's @BindView fields name, assigns it to that field, and clears
 * the fields again on unbind. The constructor runs on the UI thread and looks up fifteen views by
 * id inside the given root. Utils.findRequiredView and findRequiredViewAsType throw when an id is
 * absent, or, for the typed form, when the view has another class. The quoted field name is put
 * into that error message.
 */
package com.calranor.vvm.activities.app_prefs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;
import com.github.aakira.expandablelayout.ExpandableWeightLayout;

public class VoicemailSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value means the bindings are already cleared.
   */
  private VoicemailSettingsFragment target;

  /**
   * Lookups run in field order, so a missing id stops binding at that field, leaving only the
   * earlier fields assigned.
   */
  @UiThread
  public VoicemailSettingsFragment_ViewBinding(VoicemailSettingsFragment target, View source) {
    this.target = target;

    target.mSmsNotificationSwitch = Utils.findRequiredViewAsType(source, R.id.smsSwitch, "field 'mSmsNotificationSwitch'", SwitchCompat.class);
    target.voicemailThreadSwitch = Utils.findRequiredViewAsType(source, R.id.voicemailThreadSwitch, "field 'voicemailThreadSwitch'", SwitchCompat.class);
    target.notificationDescription = Utils.findRequiredViewAsType(source, R.id.notificationDescription, "field 'notificationDescription'", TextView.class);
    target.smsDescription = Utils.findRequiredViewAsType(source, R.id.smsDescription, "field 'smsDescription'", TextView.class);
    target.timeoutCounter = Utils.findRequiredViewAsType(source, R.id.timeoutCounter, "field 'timeoutCounter'", TextView.class);
    target.smsView = Utils.findRequiredView(source, R.id.smsRel, "field 'smsView'");
    target.voicemailThreadView = Utils.findRequiredView(source, R.id.voicemailThreadRel, "field 'voicemailThreadView'");
    target.notiView = Utils.findRequiredView(source, R.id.notiRel, "field 'notiView'");
    target.recordView = Utils.findRequiredView(source, R.id.recordRel, "field 'recordView'");
    target.scratchView = Utils.findRequiredView(source, R.id.scratchRel, "field 'scratchView'");
    target.timeoutView = Utils.findRequiredView(source, R.id.timeoutRel, "field 'timeoutView'");
    target.generalSettingsView = Utils.findRequiredView(source, R.id.globalRel, "field 'generalSettingsView'");
    target.expandableWeightLayout = Utils.findRequiredViewAsType(source, R.id.expandableLayout, "field 'expandableWeightLayout'", ExpandableWeightLayout.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
    target.settingsHeader = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settingsHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoicemailSettingsFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing, so each binding can be released
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the view tree, so the views can be
    // collected after onDestroyView while the fragment instance lives on.
    target.mSmsNotificationSwitch = null;
    target.voicemailThreadSwitch = null;
    target.notificationDescription = null;
    target.smsDescription = null;
    target.timeoutCounter = null;
    target.smsView = null;
    target.voicemailThreadView = null;
    target.notiView = null;
    target.recordView = null;
    target.scratchView = null;
    target.timeoutView = null;
    target.generalSettingsView = null;
    target.expandableWeightLayout = null;
    target.mSeekbar = null;
    target.settingsHeader = null;
  }
}
