/*
 * Builds the rows of the divert-choice dialog from three parallel arrays indexed by position. The
 * title, description and icon at one index belong together, and the row count follows TITLES.
 */
package com.calranor.switchboard.activities.main.phonebook;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.vvm.R;

/**
 * The two ways of diverting offered in the "choose how to divert" dialog. The positions are the
 * ones SwitchboardUtils acts on: 0 diverts at once (blind transfer), 1 announces the call first
 * (attended transfer).
 */
public class ChooseRedirectAdapter extends BaseAdapter {

    /**
     * All three arrays must keep the same length and order. getView indexes each of them with the
     * same position, so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] TITLES = {R.string.divert_directly, R.string.divert_announced};
    private static final int[] DESCRIPTIONS = {R.string.divert_directly_description, R.string.divert_announced_description};
    private static final int[] ICONS = {R.drawable.ic_vector_outgoing_call, R.drawable.ic_vector_call};

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    public ChooseRedirectAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public String getItem(int position) {
        // Returns the resolved title text, not the resource id.
        return mContext.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.choose_redirect_item, parent, false);
        }

        ImageView icon = view.findViewById(R.id.item_icon);
        icon.setImageResource(ICONS[position]);
        // The same tint is applied on every bind, so recycled rows carry it as well.
        icon.setColorFilter(ContextCompat.getColor(mContext, R.color.icons_active_color));
        ((TextView) view.findViewById(R.id.item_title)).setText(TITLES[position]);
        ((TextView) view.findViewById(R.id.subtitle)).setText(DESCRIPTIONS[position]);

        return view;
    }
}
