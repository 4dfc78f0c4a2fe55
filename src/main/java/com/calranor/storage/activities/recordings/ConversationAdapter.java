/*
 * Keeps its own list of conversations, which setItems replaces as a whole, and binds each row from
 * it. Every row shares the click listener given at construction. After each replacement the
 * adapter tells the fragment whether the list is empty. getItem exposes a row's conversation by
 * position.
 */
package com.calranor.storage.activities.recordings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.utils.StringUtils;
import com.calranor.storage.api.Conversation;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per conversation: the other party's contact name, or number when no contact is
 * known, and the date of the latest call.
 */
public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Owned by the adapter. setItems copies into it instead of keeping the caller's list, so later
     * changes to that list do not reach the rows.
     */
    private List<Conversation> mItems;

    //the parent fragment
    private ConversationsFragment fragment;
    private View.OnClickListener clickListener;

    public ConversationAdapter(Context context, ConversationsFragment fragment, View.OnClickListener clickListener) {
        mContext = context;
        // Starts empty, so getItemCount is 0 until the first setItems.
        mItems = new ArrayList<>();
        this.fragment = fragment;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item_layout, parent, false);
        // One shared listener for every row; the fragment finds the row from the clicked view.
        v.setOnClickListener(clickListener);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public Conversation getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return mItems.get(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Conversation item = mItems.get(position);

        viewHolder.title.setText(item.getContactName());
        // The formatted date gets its first character capitalised before it is shown.
        viewHolder.subtitle.setText(StringUtils.toCapitalFirstChar(DateUtils.getDateAndTimeShortMonth(mContext, item.getMostRecentCallDate())));
    }

    public void setItems(List<Conversation> items) {
        // A null list is ignored, leaving the current rows and empty state unchanged.
        if (items != null) {
            this.mItems.clear();
            this.mItems.addAll(items);
            // Redraws every row, since the whole list was replaced.
            notifyDataSetChanged();
            // Runs after the copy, so an empty input list turns the empty state on.
            fragment.showEmptyState(this.mItems.isEmpty());
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title) public TextView title;
        @BindView(R.id.subtitle) public TextView subtitle;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
