/*
 * Lists each permitted outbound number as a row and highlights the current one with its own
 * colours, fonts and a tick. The data is a single OutboundNumber object that holds both the
 * permitted list and the current number. The activity swaps that object through setOutboundNumber,
 * moves the current number through setCurrentOutboundNumber and marks a row as busy through
 * setPositionLoading, and of these only setOutboundNumber and setPositionLoading redraw. A row
 * shows the contact's photo or initials and name when ContactManager finds a contact for the
 * number, and taps on rows other than the current one go to the click listener.
 */
package com.calranor.callerhandling.activites.outboundnumber;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.callerhandling.model.OutboundNumber;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.managers.ContactManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class OutboundNumbersAdapter extends RecyclerView.Adapter<OutboundNumbersAdapter.OutboundNumberViewHolder> {

    private final Context context;
    private OutboundNumber outboundNumber;
    /**
     * Index of the row waiting on the server, or -1 when no row is waiting. While it is set, no
     * row shows the tick.
     */
    private int positionLoading = -1;
    private RecyclerClickListener clickListener;

    public OutboundNumbersAdapter(OutboundNumber outboundNumber, Context context, RecyclerClickListener clickListener) {
        this.outboundNumber = outboundNumber;
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setOutboundNumber(OutboundNumber outboundNumber) {
        this.outboundNumber = outboundNumber;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OutboundNumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.outbound_number_row, parent, false);
        return new OutboundNumberViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull OutboundNumberViewHolder holder,  int position) {
        // Binding relies on outboundNumber being set. getItemCount returns 0 while it is null, so
        // no row is bound then.
        PhoneNumber phoneNumber = outboundNumber.getPermittedOutboundNumbers().get(position);

        boolean isCurrentOutboundNumber = phoneNumber.equalsNumber(outboundNumber.getCurrentOutboundNumber());

        int phoneTextColor = isCurrentOutboundNumber ? R.color.current_outbound_number_color :
                R.color.preference_text_color;

        int nameTextColor = isCurrentOutboundNumber ? R.color.current_outbound_number_color :
                R.color.preference_subText_color;

        //set font
        Typeface phoneTypeface = isCurrentOutboundNumber ?
        TypefaceUtils.getCustomFont(context, context.getString(R.string.font_outbound_phone_current)):
        TypefaceUtils.getCustomFont(context, context.getString(R.string.font_outbound_phone));

        Typeface nameTypeface = isCurrentOutboundNumber ?
                TypefaceUtils.getCustomFont(context, context.getString(R.string.font_outbound_name_current)):
                TypefaceUtils.getCustomFont(context, context.getString(R.string.font_outbound_name));

        Contact contact = ContactManager.getInstance(context).getContactByNumber(phoneNumber);
        String formattedNumber = phoneNumber.getFormattedNumber();
        holder.phoneNumber.setText(formattedNumber);
        holder.phoneNumber.setTypeface(phoneTypeface);
        holder.phoneNumber.setTextColor(ContextCompat.getColor(context, phoneTextColor));
        // The tick needs both conditions. For example, with row 2 loading and row 0 current, row 0
        // shows no tick until loading ends.
        holder.currentNumberChecked.setVisibility(isCurrentOutboundNumber && positionLoading == -1 ? View.VISIBLE : View.INVISIBLE);
        
        ContactPhotoOrInitialsHelper.showPhotoOrInitials(context, contact, holder.avatarInitials, holder.avatar);

        if (contact != null) {
            // A contact with an empty name is handled like no contact at all, and the name line is
            // hidden.
            String name = !contact.getName().isEmpty() ? contact.getName() : null;
            if (name != null){
                holder.contactName.setVisibility(View.VISIBLE);
                holder.contactName.setTextColor(ContextCompat.getColor(context, nameTextColor));
                holder.contactName.setText(name);
                holder.contactName.setTypeface(nameTypeface);
            } else {
                holder.contactName.setVisibility(View.GONE);
            }
        } else {
            holder.contactName.setVisibility(View.GONE);
        }

        // The current number's row has no listener; the click handler still checks the current
        // number again before forwarding the tap.
        if (!isCurrentOutboundNumber) {
            holder.row.setOnClickListener( v -> {
                // The position is the one captured at this bind, but the current number is read at
                // tap time. A row that has become current since its last bind therefore does not
                // forward the tap.
                if (!phoneNumber.equalsNumber(outboundNumber.getCurrentOutboundNumber())) {
                    clickListener.recyclerViewListClicked(holder.row, position, phoneNumber);
                }
            });
        } else {
            // Clearing the listener is needed because a recycled holder may still carry the one
            // from a non-current row.
            holder.row.setOnClickListener(null);
        }

        // Only the loading row shows the spinner. Every other row hides it, as do all rows once
        // positionLoading returns to -1.
        holder.progressBar.setVisibility(positionLoading == position ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPositionLoading(int positionLoading, boolean loading) {
        if (loading) {
            // Only one row can load at a time. A new loading call replaces the index, and any call
            // with loading false clears it, whatever position is passed.
            this.positionLoading = positionLoading;
        } else {
            this.positionLoading = -1;
        }

        notifyDataSetChanged();
    }

    public void setCurrentOutboundNumber(PhoneNumber phoneNumber) {
        // Changes the current number inside the held object without redrawing. The new highlight
        // appears at the next redraw, such as the one from setPositionLoading.
        this.outboundNumber.setCurrentOutboundNumber(phoneNumber);
    }

    @Override
    public int getItemCount() {
        return outboundNumber == null ? 0 : outboundNumber.getPermittedOutboundNumbers().size();
    }

    static class OutboundNumberViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.outbound_number_row)
        RelativeLayout row;
        @BindView(R.id.outbound_number_avatar)
        CircleImageView avatar;
        @BindView(R.id.outbound_number_avatar_initials)
        TextView avatarInitials;
        @BindView(R.id.outbound_number_phone)
        TextView phoneNumber;
        @BindView(R.id.outbound_number_contact_name)
        TextView contactName;
        @BindView(R.id.current_outbound_number_checked)
        ImageView currentNumberChecked;
        @BindView(R.id.current_outbound_number_progress)
        ProgressBar progressBar;

        OutboundNumberViewHolder(View itemView) {
            super(itemView);
            // Stores the holder as the row view's tag, so it can be reached from the view.
            itemView.setTag(this);
            ButterKnife.bind(this, itemView);
        }
    }
}
