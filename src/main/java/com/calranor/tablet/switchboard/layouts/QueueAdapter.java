/*
 * Renders queued callers in a RecyclerView, showing position, name or number, formatted queue time
 * and a label driven by the contact's mLookUp flag. setItems copies the incoming list. It chooses
 * between a full redraw and an animated removal of the first row, based on toPosition and whether
 * the first remaining item matches a given phone number.
 */
package com.calranor.tablet.switchboard.layouts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.models.Contact;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.utils.SwitchboardUtils;
import com.calranor.tablet.switchboard.models.QueueItem;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueViewHolder> {

  private Context mContext;
  /**
   * Starts empty, so the list shows no rows before the first setItems.
   */
  private List<QueueItem> mItems = new ArrayList<>();

  public QueueAdapter(Context context) {
    mContext = context;
  }

  @Override
  public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.switchboard_queue_item, parent, false);
    return new QueueViewHolder(view);
  }

  @Override
  public void onBindViewHolder(QueueViewHolder vh, int position) {
    // item.getPhoneNumber() is dereferenced in both branches below, so every QueueItem must carry
    // a phone number.
    QueueItem item = getItem(position);
    vh.positionLabel.setText(String.valueOf(item.getQueuePosition()));
    Contact contact = item.getContact();

    // Recycled holders keep the visibility from their previous item, so each branch sets every
    // optional view's visibility explicitly.
    if (contact == null) {
      vh.title.setText(item.getPhoneNumber().getFormattedNumber());
      // INVISIBLE keeps the subtitle's space in the row, while the lookup label is removed from
      // layout with GONE.
      vh.subtitle.setVisibility(View.INVISIBLE);
      vh.lookupLabel.setVisibility(View.GONE);
    } else {
      vh.title.setText(contact.getName());
      vh.subtitle.setVisibility(View.VISIBLE);
      vh.subtitle.setText(item.getPhoneNumber().getFormattedNumber());
      if (contact.mLookUp) {
        vh.lookupLabel.setVisibility(View.VISIBLE);
      } else {
        vh.lookupLabel.setVisibility(View.GONE);
      }
    }

    vh.time.setText(SwitchboardUtils.formatTime(item.getQueuedAt()));
  }

  /**
   * Copies items into a new list so later changes to the caller's list do not reach the adapter.
   */
  public void setItems(List<QueueItem> items, int toPosition, PhoneNumber phoneNumber) {
    List<QueueItem> newItems = new ArrayList<>();
    newItems.addAll(items);
    mItems = newItems;

    // Non-negative toPosition redraws the whole list.
    if (toPosition < 0) {
      // If the new head still has phoneNumber, the whole list is redrawn. If another number now
      // leads, the old first row is animated out as a removal. An empty list also gets a full
      // redraw.
      if (!newItems.isEmpty() && newItems.get(0).getPhoneNumber().equalsNumber(phoneNumber)) {
        notifyDataSetChanged();
      } else if (!newItems.isEmpty()) {
        notifyItemRemoved(0);
      } else {
        notifyDataSetChanged();
      }
    } else {
      notifyDataSetChanged();
    }
  }

  /**
   * Throws IndexOutOfBoundsException for a position outside the current list.
   */
  public QueueItem getItem(int position) {
    return mItems.get(position);
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  class QueueViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.queue_item_position) TextView positionLabel;
    @BindView(R.id.queue_item_title) TextView title;
    @BindView(R.id.queue_item_subtitle) TextView subtitle;
    @BindView(R.id.queue_item_time) TextView time;
    @BindView(R.id.queue_item_118_label) ImageView lookupLabel;

    QueueViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }

}
