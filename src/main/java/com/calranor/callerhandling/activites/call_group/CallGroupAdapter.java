/*
 * Backs the call group member list with a list of GroupNumberMember. Each row shows the member's
 * contact name or number, a ring timeout and a drag handle. Pressing a handle asks the listener to
 * start a drag. Each drag step swaps entries through onItemMove. When the row is released, the
 * holder compares its start and end positions and, if they differ, sends every member's number in
 * the new order through CallGroupManager. The more button and the buttons area report clicks with
 * the row's member. The constructor and the server failure path cast the context to
 * CallGroupActivity, so the adapter only works hosted there.
 */
package com.calranor.callerhandling.activites.call_group;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calranor.dashboard.api.GroupNumberMember;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.DragHelper.ItemTouchHelperAdapter;
import com.calranor.dashboard.utils.DragHelper.ItemTouchHelperViewHolder;
import com.calranor.managers.CallGroupManager;
import com.calranor.managers.ContactManager;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.uihelpers.NoConnectionBarHelper;
import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reorderable list of the call group members of CallGroupActivity. A drag that ends at a new
 * position sends the new ring order to the server.
 */
public class CallGroupAdapter extends RecyclerView.Adapter<CallGroupAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Starts empty, is replaced by setItems and is reordered in place while dragging.
     */
    private List<GroupNumberMember> callList;
    private Context mContext;
    private final OnStartDragListener dragStartListener;
    private RecyclerMoreClickListener mMoreClickListener;
    /**
     * These four colours are resolved once from resources in the constructor and reused on every
     * bind.
     */
    private int mIconsColor;
    private int mTitleColor;
    private int mSubtitleColor;
    private int mTimerColor;

    /**
     * When false, onBindViewHolder hides every drag handle; toggling it rebinds all rows.
     */
    private boolean showDrag = true;

    /**
     * The context is the hosting CallGroupActivity, which shows the empty state for the list.
     */
    public CallGroupAdapter(Context context, OnStartDragListener dragStartListener, RecyclerMoreClickListener clickListener) {
        mContext = context;
        callList = new ArrayList<>();
        this.dragStartListener = dragStartListener;
        mMoreClickListener = clickListener;

        setColors();
    }

    /**
     * Returns the live backing list; CallGroupActivity copies it before changing members.
     */
    public List<GroupNumberMember> getItems() {
        return callList;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show on the next redraw. The empty
     * state check runs on every call, including with an empty list.
     */
    public void setItems(List<GroupNumberMember> callList) {
        this.callList = callList;
        notifyDataSetChanged();
        ((CallGroupActivity) mContext).checkEmptyState(callList);
    }

    /**
     * Redraws every row so each drag handle takes the new visibility.
     */
    public void showDrag(boolean showDrag) {
        this.showDrag = showDrag;
        notifyDataSetChanged();
    }

    private void setColors() {
        mTitleColor = ContextCompat.getColor(mContext, R.color.color_primary);
        mSubtitleColor = ContextCompat.getColor(mContext, R.color.voicemail_list_item_subtext_color);
        mTimerColor = ContextCompat.getColor(mContext, R.color.timer_active_color);
        mIconsColor = ContextCompat.getColor(mContext, R.color.icons_active_color);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_group_contact_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        GroupNumberMember member = callList.get(position);

        // Recycled holders keep what the previous row set, so every field is set again.
        holder.title.setTextColor(mTitleColor);
        holder.subTitle.setTextColor(mSubtitleColor);
        holder.drag_button.setColorFilter(mIconsColor);
        holder.timerText.setTextColor(mTimerColor);
        holder.more_button.setColorFilter(mIconsColor);
        holder.drag_button.setVisibility(showDrag ? View.VISIBLE : View.GONE);

        holder.title.setText("");
        holder.subTitle.setText("");
        holder.image.setImageDrawable(null);

        // A timeout of 0 makes the timer INVISIBLE, keeping its space so rows stay aligned. A
        // timeout of 20 shows "20s".
        int timeout = member.getTimeout();
        holder.timerText.setVisibility(timeout != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.timerText.setText(timeout + "s");

        // Looked up on every bind. A null contact selects the number-only layout below.
        Contact contact = ContactManager.getInstance(mContext).getContactByNumber(member.getPhoneNumber());
        ContactPhotoOrInitialsHelper.showPhotoOrInitials(mContext, contact, holder.initial, holder.image);

        // A known contact shows its name with the formatted number below; an unknown number shows
        // as the title alone.
        if (contact != null) {
            holder.title.setText(contact.getName());
            holder.subTitle.setText(member.getPhoneNumber().getFormattedNumber());
            holder.subTitle.setVisibility(View.VISIBLE);
        } else {
            holder.title.setText(member.getPhoneNumber().getFormattedNumber());
            holder.subTitle.setVisibility(View.GONE);
        }

        // Only ACTION_DOWN on the handle starts a drag, so it starts at once without a long press.
        holder.drag_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle's normal touch
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return callList.size();
    }

    /**
     * Moves the item one step at a time, so the rows in between shift by one.
     */
    @Override
    public void onItemMove(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition) {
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

        // Tells RecyclerView that one item moved, so only that row is animated rather than the
        // whole list redrawn.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public void onDrop() {
    }

    @Override
    public void update() {
    }

    /**
     * Sends the members' numbers in list order. The list stays as dragged if the server does not
     * accept it; the next load from the server shows the stored order again.
     */
    private void saveOrder() {
        // Each number is added in the current list order, which is the ring order being sent.
        List<String> order = new ArrayList<>();
        for (GroupNumberMember member : callList) {
            order.add(member.getPhoneNumberAsString());
        }

        CallGroupManager.getInstance(mContext).changeOrder(order, new CallGroupManager.OnChangeOrderListener() {
            @Override
            public void onSuccessfulResponse() {
                // Do nothing
            }

            @Override
            public void onUnsuccessfulResponse() {
                // Do nothing
            }

            @Override
            public void onFailure() {
                // Only a failed request shows the no-connection bar; success and a refused
                // response change nothing on screen.
                NoConnectionBarHelper.showNoConnectionBar((CallGroupActivity) mContext);
            }
        });
    }

    /**
     * Called with the row's holder when its drag handle is pressed.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {

        TextView title;
        TextView subTitle;
        CircleImageView image;
        ImageButton more_button;
        TextView initial;
        TextView timerText;
        ImageView drag_button;
        View buttons;

        /**
         * The adapter position when a drag started; meaningful only between onItemSelected and
         * onItemClear.
         */
        private int position;

        public ItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            subTitle = view.findViewById(R.id.subtitle);
            image = view.findViewById(R.id.contact_photo);
            more_button = view.findViewById(R.id.more_button);
            initial = view.findViewById(R.id.initial);
            timerText = view.findViewById(R.id.timerText);
            drag_button = view.findViewById(R.id.drag_button);
            buttons = view.findViewById(R.id.buttons);

            more_button.setOnClickListener(this);
            buttons.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both the more button and the buttons area land here with the row's current layout
            // position and the member at it.
            mMoreClickListener.recyclerMoreViewListClicked(v, getLayoutPosition(), callList.get(getLayoutPosition()));
        }

        @Override
        public void onItemSelected(Context context) {
            // Records where the drag started so onItemClear can tell whether the row moved.
            position = getAdapterPosition();
        }

        @Override
        public void onItemClear(Context context) {
            // A drag that ends where it started sends nothing to the server.
            if (getAdapterPosition() != position) {
                saveOrder();
            }
        }
    }
}
