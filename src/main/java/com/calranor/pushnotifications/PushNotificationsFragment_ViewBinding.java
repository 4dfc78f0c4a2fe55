/*
 * Connects nineteen views of PushNotificationsFragment's layout to its fields and nulls them again
 * on unbind. The views form groups of row layout, switch and description for all notifications,
 * new voicemail, missed calls, transfer, left queue and call group, plus one root view. Only the
 * two-argument constructor exists, so the fragment has to pass its own inflated view as the search
 * root.
 */
package com.calranor.pushnotifications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

/**
 * Binds the annotated views of PushNotificationsFragment and clears them again on unbind.
 */
public class PushNotificationsFragment_ViewBinding implements Unbinder {
  private PushNotificationsFragment target;

  /**
   * source is the root every lookup starts from. Binding must therefore happen after inflation,
   * and every id must be inside that view's tree.
   */
  @UiThread
  public PushNotificationsFragment_ViewBinding(PushNotificationsFragment target, View source) {
    this.target = target;

    // Rows are bound as plain View and can be any view type. Descriptions must be TextView,
    // switches SwitchCompat and rootView a ViewGroup, or the typed lookup throws.
    target.allNotificationsLayout = Utils.findRequiredView(source, R.id.all_notifications_layout, "field 'allNotificationsLayout'");
    target.allNotificationsDescription = Utils.findRequiredViewAsType(source, R.id.all_notifications_description, "field 'allNotificationsDescription'", TextView.class);
    target.allNotificationsSwitch = Utils.findRequiredViewAsType(source, R.id.all_notifications_switch, "field 'allNotificationsSwitch'", SwitchCompat.class);
    target.newVoicemailLayout = Utils.findRequiredView(source, R.id.new_voicemail_push_layout, "field 'newVoicemailLayout'");
    target.newVoicemailSwitch = Utils.findRequiredViewAsType(source, R.id.new_voicemail_push_switch, "field 'newVoicemailSwitch'", SwitchCompat.class);
    target.newVoicemailDescription = Utils.findRequiredViewAsType(source, R.id.new_voicemail_push_description, "field 'newVoicemailDescription'", TextView.class);
    target.missedCallsLayout = Utils.findRequiredView(source, R.id.missed_calls_layout, "field 'missedCallsLayout'");
    target.missedCallsSwitch = Utils.findRequiredViewAsType(source, R.id.missed_calls_switch, "field 'missedCallsSwitch'", SwitchCompat.class);
    target.missedCallsDescription = Utils.findRequiredViewAsType(source, R.id.missed_calls_description, "field 'missedCallsDescription'", TextView.class);
    target.transferLayout = Utils.findRequiredView(source, R.id.transfer_push_layout, "field 'transferLayout'");
    target.transferSwitch = Utils.findRequiredViewAsType(source, R.id.transfer_push_switch, "field 'transferSwitch'", SwitchCompat.class);
    target.transferDescription = Utils.findRequiredViewAsType(source, R.id.transfer_push_description, "field 'transferDescription'", TextView.class);
    // rootView sits between the transfer and left-queue groups. The order has no effect, since
    // every lookup is independent.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.push_root, "field 'rootView'", ViewGroup.class);
    target.leftQueueLayout = Utils.findRequiredView(source, R.id.left_queue_layout, "field 'leftQueueLayout'");
    target.leftQueueSwitch = Utils.findRequiredViewAsType(source, R.id.left_queue_switch, "field 'leftQueueSwitch'", SwitchCompat.class);
    target.leftQueueDescription = Utils.findRequiredViewAsType(source, R.id.left_queue_description, "field 'leftQueueDescription'", TextView.class);
    // In the call-group group the switch is bound before its layout, unlike the others; the order
    // makes no difference here either.
    target.callGroupSwitch = Utils.findRequiredViewAsType(source, R.id.call_group_push_switch, "field 'callGroupSwitch'", SwitchCompat.class);
    target.callGroupLayout = Utils.findRequiredView(source, R.id.call_group_push_layout, "field 'callGroupLayout'");
    target.callGroupDescription = Utils.findRequiredViewAsType(source, R.id.call_group_push_description, "field 'callGroupDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushNotificationsFragment target = this.target;
    // Guarding on target makes a second unbind throw. The field is cleared before the views, so
    // the guard holds from then on.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference so the fragment keeps none of the old views. This list matches
    // the nineteen bound above, so a newly bound field needs a line in both places.
    target.allNotificationsLayout = null;
    target.allNotificationsDescription = null;
    target.allNotificationsSwitch = null;
    target.newVoicemailLayout = null;
    target.newVoicemailSwitch = null;
    target.newVoicemailDescription = null;
    target.missedCallsLayout = null;
    target.missedCallsSwitch = null;
    target.missedCallsDescription = null;
    target.transferLayout = null;
    target.transferSwitch = null;
    target.transferDescription = null;
    target.rootView = null;
    target.leftQueueLayout = null;
    target.leftQueueSwitch = null;
    target.leftQueueDescription = null;
    target.callGroupSwitch = null;
    target.callGroupLayout = null;
    target.callGroupDescription = null;
  }
}
