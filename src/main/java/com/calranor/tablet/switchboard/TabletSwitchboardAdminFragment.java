/*
 * Inflates the admin layout and fills its three containers with the opening hours, key menu and
 * greeting message panes in one child transaction.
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

/**
 * Admin area of the tablet switchboard, shown in place of the live board after the header's
 * "admin area" item: the opening hours, key menu and greeting message panes side by side.
 */
public class TabletSwitchboardAdminFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the fragment manager adds the view to the container itself.
        return inflater.inflate(R.layout.tablet_switchboard_admin_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The panes belong to this fragment's child manager, so they are removed with it. commit()
        // runs later on the main thread, so the panes attach after onViewCreated returns.
        super.onViewCreated(view, savedInstanceState);
        // replace() lets a recreated fragment swap in fresh panes rather than stacking them.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.switchboard_admin_opening_hours_container, new TabletSwitchboardAdminOpeningHoursFragment())
                .replace(R.id.switchboard_admin_key_menu_container, new TabletSwitchboardAdminKeyMenuFragment())
                .replace(R.id.switchboard_admin_greeting_message_container, new TabletSwitchboardAdminGreetingMessageFragment())
                .commit();
    }
}
