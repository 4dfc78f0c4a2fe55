/*
 * Shows a list of Key objects in a RecyclerView. Each inflated key_menu_item row is filled with
 * the key's name, its number, and a localized line derived from its call method and ordering. The
 * whole list is swapped through setItems, which redraws every row.
 */
package com.calranor.tablet.switchboard.layouts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.callerhandling.api.Key;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class KeyMenuAdapter extends RecyclerView.Adapter<KeyMenuAdapter.KeyMenuViewHolder> {

  /**
   * Starts empty, so getItemCount is 0 until setItems is called.
   */
  private List<Key> mItems = new ArrayList<>();
  private Context mContext;


  public KeyMenuAdapter(Context context) {
    mContext = context;
  }

  @Override
  public KeyMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(mContext);
    View view = inflater.inflate(R.layout.key_menu_item, parent, false);
    return new KeyMenuViewHolder(view);
  }

  @Override
  public void onBindViewHolder(KeyMenuViewHolder vh, int position) {
    Key item = mItems.get(position);
    vh.name.setText(item.getName());
    vh.numberText.setText(item.getNumber());
    vh.callDetails.setText(callMethodOrderBy(item.getCallMethod(), item.getOrderBy()));
  }

  /**
   * "simultaneously" maps to one string. "sequentially" maps to the intelligent-chain string when
   * orderBy equals "latestUnbridge" ignoring case, and to the determined-chain string otherwise.
   * Any other method gives an empty string. method is compared case-sensitively and must be
   * non-null, and orderBy must be non-null for "sequentially".
   */
  private String callMethodOrderBy(String method, String orderBy) {
    if (method.equals("simultaneously")) {
      return mContext.getString(R.string.call_simultant);
    } else if (method.equals("sequentially")) {
      return orderBy.equalsIgnoreCase("latestUnbridge") ? mContext.getString(
          R.string.call_chain_intelligent) : mContext.getString(R.string.call_chain_determined);
    } else {
      return "";
    }
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  /**
   * Keeps the caller's list itself rather than a copy, so later edits to it show at the next bind.
   * notifyDataSetChanged redraws all rows without per-item animation.
   */
  public void setItems(List<Key> items) {
    mItems = items;
    notifyDataSetChanged();
  }

  public Key getItem(int position) {
    return mItems.get(position);
  }

  class KeyMenuViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.name) TextView name;
    @BindView(R.id.callDetails) TextView callDetails;
    @BindView(R.id.number_text) TextView numberText;

    KeyMenuViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
}
