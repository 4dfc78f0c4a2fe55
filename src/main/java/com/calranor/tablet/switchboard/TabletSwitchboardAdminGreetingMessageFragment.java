/*
 * Inflates the admin greeting message layout as a plain fragment view with no logic of its own.
 */
package com.calranor.tablet.switchboard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calranor.vvm.R;

public class TabletSwitchboardAdminGreetingMessageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view to the container.
        return inflater.inflate(R.layout.tablet_switchboard_admin_greeting_message_fragment, container, false);
    }
}
