/*
 * Assigns the fragment's view fields from its inflated layout and clears them again. The
 * constructor looks up each view by id in the source view. Every lookup is required, so a missing
 * view, or one of the wrong type, throws with the quoted field name. unbind() drops its own
 * reference to the fragment first, which makes a second call throw "Bindings already cleared." It
 * then sets every bound field to null, so the fragment holds no views once its view is gone. The
 * fragment calls it from onDestroyView through the Unbinder returned by ButterKnife.bind.
 */
package com.calranor.vvm.activities.search_contact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;
import com.calranor.vvm.utils.chips.ChipsMultiAutoCompleteTextview;

public class SearchContactFragment_ViewBinding implements Unbinder {
    private SearchContactFragment target;

    @UiThread
    public SearchContactFragment_ViewBinding(SearchContactFragment target, View source) {
        this.target = target;

        target.mSearchText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'mSearchText'", EditText.class);
        target.mContactsList = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mContactsList'", ListView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mContinueButton = Utils.findRequiredViewAsType(source, R.id.continue_button, "field 'mContinueButton'", ImageView.class);
        target.mRecipients = Utils.findRequiredViewAsType(source, R.id.compose_recipients, "field 'mRecipients'", ChipsMultiAutoCompleteTextview.class);
        target.mEmptyStateIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mEmptyStateIcon'", ImageView.class);
        // mEmptyStateView is declared as a plain View, so the untyped lookup needs no class
        // argument.
        target.mEmptyStateView = Utils.findRequiredView(source, R.id.emptyState, "field 'mEmptyStateView'");
        target.mEmptyStateText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEmptyStateText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchContactFragment target = this.target;
        // Reading the field into a local and clearing it first means a repeated unbind fails here
        // before touching the fragment.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchText = null;
        target.mContactsList = null;
        target.mToolbar = null;
        target.mContinueButton = null;
        target.mRecipients = null;
        target.mEmptyStateIcon = null;
        target.mEmptyStateView = null;
        target.mEmptyStateText = null;
    }
}
