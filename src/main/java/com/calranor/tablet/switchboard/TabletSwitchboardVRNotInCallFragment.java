/*
 * Shows the key-menu section of the switchboard: a description whose trailing link posts an admin
 * event, and a list of keys filled from locally stored key-menu data. It listens on the default
 * EventBus from view creation until the view is destroyed. A successful settings event, when the
 * key menu is enabled locally, shows the spinner and asks the host listener to fetch the key menu.
 * The key-menu event that follows hides the spinner and loads the stored keys into the adapter.
 * setKeyMenuListener must be called before a settings event arrives, since the callback is used
 * without a null check.
 */
package com.calranor.tablet.switchboard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.callerhandling.api.Key;
import com.calranor.callerhandling.model.KeyMenu;
import com.calranor.callerhandling.utils.KeyMenuUtils;
import com.calranor.tablet.switchboard.events.AdminEvent;
import com.calranor.tablet.switchboard.events.KeyMenuEvent;
import com.calranor.tablet.switchboard.events.KeyMenuListener;
import com.calranor.tablet.switchboard.events.KeyMenuSettingsEvent;
import com.calranor.tablet.switchboard.layouts.KeyMenuAdapter;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TabletSwitchboardVRNotInCallFragment extends Fragment {

    @BindView(R.id.switchboard_key_menu_section_description) TextView mKeyMenuSectionText;
    @BindView(R.id.switchboard_key_menu_recyclerview) RecyclerView mRecyclerView;
    @BindView(R.id.key_menu_progressbar) ProgressBar mLoadingBar;

    private Context mContext;
    private KeyMenuAdapter mAdapter;
    private KeyMenuListener mKeyMenuCallback;
    private Unbinder mUnbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_switchboard_vr_not_in_call_fragment, container, false);

        mContext = getContext();
        mUnbinder = ButterKnife.bind(this, view);

        // Register event bus
        EventBus.getDefault().register(this);

        String linkText = getString(R.string.switchboard_key_menu_section_description_link);
        String desc = getString(R.string.switchboard_key_menu_section_description);
        SpannableString spannableString = new SpannableString(desc);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                EventBus.getDefault().post(new AdminEvent(true));
            }
        };

        // The clickable range runs from the first occurrence of the link text to the end of the
        // description, so the link text must close the description; for a 40-character description
        // whose link starts at index 30, characters 30 to 39 are clickable.
        int index = desc.indexOf(linkText);
        spannableString.setSpan(clickableSpan, index, desc.length(), 33);

        mKeyMenuSectionText.setText(spannableString, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpan.
        mKeyMenuSectionText.setMovementMethod(LinkMovementMethod.getInstance());

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new KeyMenuAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    public <T extends Activity> void setKeyMenuListener(KeyMenuListener<T> listener) {
        mKeyMenuCallback = listener;
    }

    /**
     * The spinner appears only when showing is requested and the adapter exists and has no items,
     * so once keys are listed, later loads keep it hidden. A null bar means the view has been
     * unbound, and the call does nothing.
     */
    public void showLoading(boolean show) {
        if (mLoadingBar != null) {
            if (show && mAdapter != null && mAdapter.getItemCount() == 0) {
                mLoadingBar.setVisibility(View.VISIBLE);
            } else {
                mLoadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onEvent(KeyMenuSettingsEvent event) {
        // Fetches the key menu only when the settings event succeeded and the menu is enabled in
        // local storage.
        if (event.isSuccessful()) {
            if (KeyMenuUtils.getKeyMenuEnabledLocal(mContext)) {
                showLoading(true);
                mKeyMenuCallback.getKeymenu(getActivity());
            }
        } else {
            event.isConnected();
        }
    }

    @Subscribe
    public void onEvent(KeyMenuEvent event) {
        showLoading(false);
        if (event.isSuccessful()) {
            String speakId = KeyMenuUtils.getSpeakId(mContext);
            KeyMenu keyMenu = KeyMenuUtils.getKeyMenu(mContext);

            // Keys are shown when the menu is enabled locally with a non-empty speak id, or when
            // the stored menu has any keys. For example, a locally disabled menu with 3 stored
            // keys still lists them, while an enabled one with an empty id and 0 keys does not.
            if ((KeyMenuUtils.getKeyMenuEnabledLocal(mContext) &&
                    !speakId.isEmpty()) ||
                    keyMenu.getNumberOfKeys() != 0) {
                setItems(KeyMenuUtils.getKeyMenu(mContext));
            }
        } else {
            event.isConnected();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
        // Matches the registration in onCreateView, so no handler runs once the views have been
        // set to null.
        EventBus.getDefault().unregister(this);
    }

    private void setItems(KeyMenu keyMenu) {
        if (keyMenu != null) {
            mAdapter.setItems(mapKeyArrayToList(keyMenu.getKeys()));
        }
    }

    /**
     * Copies the array into a list, skipping null entries, and returns an empty list for a null
     * array; for example, [a, null, b] becomes [a, b].
     */
    private List<Key> mapKeyArrayToList(Key[] keys) {
        List<Key> list = new ArrayList<>();

        if (keys == null) {
            return list;
        }

        for (Key key : keys) {
            if (key != null) {
                list.add(key);
            }
        }

        return list;
    }
}
