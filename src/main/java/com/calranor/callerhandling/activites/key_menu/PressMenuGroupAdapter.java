/*
 * Backs a reorderable RecyclerView list of group members. Each row shows a contact name or
 * formatted number, an optional timeout in seconds, a drag handle and a more button. The list
 * starts empty and is replaced whole by setItems, and both setItems and remove hand the current
 * list to the fragment for its empty-state check. Dragging runs through several pieces: the
 * handle's touch listener asks OnStartDragListener to begin a drag, and onItemMove reorders the
 * list step by step. When a row is released, onItemClear sends the list to the fragment only if
 * the row's position changed, and onDrop broadcasts updateKeyMenu locally.
 */
package com.calranor.callerhandling.activites.key_menu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.api.GroupNumberMember;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.DragHelper.ItemTouchHelperAdapter;
import com.calranor.dashboard.utils.DragHelper.ItemTouchHelperViewHolder;
import com.calranor.managers.ContactManager;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PressMenuGroupAdapter extends
        RecyclerView.Adapter<PressMenuGroupAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Shared with the holders' click and drag callbacks. getItems returns this same list object,
     * so changes made through it skip the notify calls.
     */
    private List<GroupNumberMember> callList;
    private Context mContext;
    private final OnStartDragListener dragStartListener;
    private RecyclerMoreClickListener mMoreClickListener;
    private KeyMenuGroupFragment fragment;
    private int mIconsColor;
    private int mTitleColor;
    private int mSubtitleColor;
    private int mTimerColor;

    /**
     * When false, every bound row hides its drag handle. showDrag rebinds all rows so the change
     * shows at once.
     */
    private boolean showDrag = true;

    public PressMenuGroupAdapter(Context context, OnStartDragListener dragStartListener, RecyclerMoreClickListener clickListener, KeyMenuGroupFragment fragment) {
        mContext = context;
        callList = new ArrayList<>();
        this.dragStartListener = dragStartListener;
        mMoreClickListener = clickListener;
        this.fragment = fragment;

        // The four colors are resolved once from the context, so each bind reuses the same ints.
        setColors();
    }

    public List<GroupNumberMember> getItems() {
        return callList;
    }

    public void showDrag(boolean showDrag) {
        this.showDrag = showDrag;
        notifyDataSetChanged();
    }

    /**
     * index must be a current position. Afterwards the fragment gets the shortened list; removing
     * the only item passes it an empty list.
     */
    public void remove(int index) {
        callList.remove(index);
        notifyItemRemoved(index);
        fragment.checkEmptyState(callList);
    }

    @Override
    public void onDrop() {
        // The copy carries the updateKeyMenu action, which local receivers registered for that
        // action match.
        Intent intent = new Intent(new Intent("updateKeyMenu"));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void setColors() {
        mTitleColor = ContextCompat.getColor(mContext, R.color.color_primary);
        mSubtitleColor = ContextCompat.getColor(mContext, R.color.voicemail_list_item_subtext_color);
        mTimerColor = ContextCompat.getColor(mContext, R.color.timer_active_color);
        mIconsColor = ContextCompat.getColor(mContext, R.color.icons_active_color);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_group_contact_item, parent, false);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        return itemViewHolder;
    }

    private void addListeners(final ItemViewHolder holder, final int position) {
        // The listener is set again on every bind and captures the holder, so a drag starts for
        // whatever row the holder shows now.
        holder.drag_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger-down starts the drag. Returning false leaves the event to other
                // handlers.
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        GroupNumberMember member = callList.get(position);

        holder.title.setTextColor(mTitleColor);
        holder.subTitle.setTextColor(mSubtitleColor);
        holder.drag_button.setColorFilter(mIconsColor);
        holder.timerText.setTextColor(mTimerColor);
        holder.more_button.setColorFilter(mIconsColor);

        // Rows are recycled, so alpha, visibility, texts and image are reset before this member's
        // values are written. Without the reset, a previous member's values could stay visible.
        holder.image.setAlpha(1f);

        if (showDrag) {
            holder.drag_button.setVisibility(View.VISIBLE);
        } else {
            holder.drag_button.setVisibility(View.GONE);
        }

        holder.title.setText("");
        holder.subTitle.setText("");
        holder.timerText.setText("");
        holder.timerText.setVisibility(View.VISIBLE);

        holder.image.setImageDrawable(null);

        Integer timeout = member.getTimeout();
        // A timeout of zero leaves the timer text empty, as cleared above.
        if (timeout != 0) {
            String timeoutString = Integer.toString(timeout);
            // A timeout of 15 is shown as 15s.
            holder.timerText.setText(timeoutString + "s");
        }

        // The lookup is by the member's number. Whether a saved contact matches decides which
        // branch below fills the title.
        Contact contact = ContactManager.getInstance(mContext).getContactByNumber(member.getPhoneNumber());

        ContactPhotoOrInitialsHelper.showPhotoOrInitials(mContext, contact, holder.initial, holder.image);

        // With a contact, the title holds the name and the subtitle holds the number. Without one,
        // the number moves to the title and the subtitle is hidden.
        if (contact != null) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.title.setText(contact.getName());
            holder.subTitle.setText(member.getPhoneNumber().getFormattedNumber());
        } else {
            holder.subTitle.setVisibility(View.INVISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(member.getPhoneNumber().getFormattedNumber());
        }

        // In the no-contact branch the subtitle is still empty from the reset, so INVISIBLE
        // becomes GONE here. With a contact, the subtitle is hidden only if the formatted number
        // is empty.
        if (holder.subTitle.getText().toString().equalsIgnoreCase("")) {
            holder.subTitle.setVisibility(View.GONE);
        }

        addListeners(holder, position);

    }

    @Override
    public int getItemCount() {
        return callList.size();
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void update() {
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition) {
        // Swapping neighbours one step at a time moves the entry and shifts the entries in between
        // by one. For example, moving 1 to 3 swaps (1,2) and then (2,3). If a position is out of
        // range, it is logged and notifyItemMoved still runs.
        try {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(callList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(callList, i, i - 1);
                }
            }
        } catch (IndexOutOfBoundsException io) {
            AppUtils.log(this, "fromposition: " + fromPosition + "    |    toPosition: " + toPosition);
        }

        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The caller's list is kept as given, not copied, and the empty-state check receives that same
     * list.
     */
    public void setItems(List<GroupNumberMember> callList) {
        try {
            this.callList = callList;
        } catch (NullPointerException e) {
            callList = new ArrayList<>();
        }
        notifyDataSetChanged();
        fragment.checkEmptyState(callList);
    }

    /**
     * Implemented by the host to start a drag for the holder whose handle was touched.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * An inner class, so clicks and drag callbacks reach the adapter's list, listener and fragment
     * directly.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {

        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.subtitle)
        TextView subTitle;
        @BindView(R.id.contact_photo)
        CircleImageView image;
        @BindView(R.id.more_button)
        ImageButton more_button;
        @BindView(R.id.initial)
        TextView initial;
        @BindView(R.id.timerText)
        TextView timerText;
        @BindView(R.id.drag_button)
        ImageView drag_button;
        @BindView(R.id.buttons)
        View buttons;

        /**
         * The adapter position saved when a drag selects this row, compared again when the row is
         * released.
         */
        private int position;


        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The more button and the buttons area both report to the same listener.
            more_button.setOnClickListener(this);
            buttons.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The member is looked up by layout position at click time, so the lookup follows the
            // current order after moves.
            mMoreClickListener.recyclerMoreViewListClicked(v, this.getLayoutPosition(), callList.get(this.getLayoutPosition()));
        }

        @Override
        public void onItemSelected(Context context) {
            position = getAdapterPosition();
        }

        @Override
        public void onItemClear(Context context) {
            // Only a drop that leaves the row at a new position sends the list to the fragment.
            // Picking the row up and releasing it in place sends nothing.
            if (getAdapterPosition() != position) {
                fragment.updateKey(callList);
            }
        }
    }
}
