/*
 * ButterKnife view binding for HelpPrefFragment. The constructor finds each annotated view in the
 * inflated layout by id and assigns it to the fragment's field; unbind sets those fields back to
 * null.
 */
package com.calranor.dashboard.activities.help_prefs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class HelpPrefFragment_ViewBinding implements Unbinder {
    private HelpPrefFragment target;

    @UiThread
    public HelpPrefFragment_ViewBinding(HelpPrefFragment target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the layout, so the fragment's fields
        // are never left null after a successful bind.
        target.callRel = Utils.findRequiredView(source, R.id.callRel, "field 'callRel'");
        target.websiteRel = Utils.findRequiredView(source, R.id.websiteRel, "field 'websiteRel'");
        target.voicemailRel = Utils.findRequiredView(source, R.id.voicemailRel, "field 'voicemailRel'");
        target.privacyRel = Utils.findRequiredView(source, R.id.privacyRel, "field 'privacyRel'");
        // The typed lookup also checks that the view can be cast to TextView.
        target.callDescription = Utils.findRequiredViewAsType(source, R.id.callDescription, "field 'callDescription'", TextView.class);
        target.voicemailDescription = Utils.findRequiredViewAsType(source, R.id.voicemailDescription, "field 'voicemailDescription'", TextView.class);
        target.app_version = Utils.findRequiredViewAsType(source, R.id.app_version, "field 'app_version'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HelpPrefFragment target = this.target;
        // A second unbind throws, because the target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.callRel = null;
        target.websiteRel = null;
        target.voicemailRel = null;
        target.privacyRel = null;
        target.callDescription = null;
        target.voicemailDescription = null;
        target.app_version = null;
    }
}
