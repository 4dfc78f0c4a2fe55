/*
 * Inflates the switchboard's active-queue layout for its container without attaching it there, and
 * holds no state or logic of its own.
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

public class TabletSwitchboardVRActiveQueueFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tablet_switchboard_vr_active_queue_fragment, container, false);
    }
}
