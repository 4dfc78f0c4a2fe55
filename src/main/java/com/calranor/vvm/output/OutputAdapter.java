/*
 * Keeps the list of audio outputs shown in a RecyclerView and edits it in place as headphone and
 * Bluetooth events arrive, notifying each insert or removal by index so rows animate individually.
 * setItems or addDefaultItems seed the list. The four event methods strip items that no longer
 * apply and re-add the ones that do. setHeadphonesPluggedIn and setBluetoothConnected only record
 * state, which bluetoothDeviceDisconnected and headphonesUnplugged read to decide what to restore.
 * The view holder draws each type with its own icon and title, takes its selected mark from
 * OutputUtils, and forwards clicks on unselected rows to the listener.
 */
package com.calranor.vvm.output;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.OutputUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Sets up the device output list
 */
public class OutputAdapter extends RecyclerView.Adapter<OutputAdapter.OutputItemViewHolder> {

    private Context context;
    private RecyclerClickListener recyclerClickListener;
    /**
     * The list order is the adapter order, so each index used in a notify call must match the
     * item's index in this list at that moment.
     */
    private List<OutputItem> outputItems = new ArrayList<>();
    /**
     * Read only by bluetoothDeviceDisconnected to choose between restoring headphones or speaker.
     */
    private boolean headphonesPluggedIn;
    private boolean bluetoothConnected;
    /**
     * Kept so headphonesUnplugged can re-add the Bluetooth row by name without a new connect
     * event.
     */
    private String bluetoothDeviceName;

    public OutputAdapter(Context context, RecyclerClickListener itemClickListener) {
        this.context = context;
        this.recyclerClickListener = itemClickListener;
    }

    public void setItems(List<OutputItem> outputItemList) {
        // The caller's list is kept by reference, so later event handling edits that same list; a
        // null list makes every event method return early.
        this.outputItems = outputItemList;
        notifyDataSetChanged();
    }

    public void addDefaultItems() {
        // Earpiece must be added before speaker, because the speaker goes in at index 1; the
        // result is [earpiece, speaker].
        outputItems = new ArrayList<>();

        addEarpieceItem();
        addSpeakerItem();
    }

    private void addEarpieceItem() {
        OutputItem earpieceItem = new OutputItem(context.getString(R.string.output_banner_earpiece), OutputItem.Type.EARPIECE);
        outputItems.add(0, earpieceItem);
        notifyItemInserted(0);
    }

    private void addSpeakerItem() {
        OutputItem speakerItem = new OutputItem(context.getString(R.string.output_banner_speaker), OutputItem.Type.SPEAKER);
        // Index 1 needs at least one item already in the list, otherwise List.add throws
        // IndexOutOfBoundsException.
        outputItems.add(1, speakerItem);
        notifyItemInserted(1);
    }

    private void addHeadphoneItem() {
        OutputItem headphoneItem = new OutputItem(context.getString(R.string.output_banner_headphones), OutputItem.Type.HEADPHONES);
        // Headphones always take the top row, shifting existing items down by one.
        outputItems.add(0, headphoneItem);
        notifyItemInserted(0);
    }

    @Override
    public OutputItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.output_banner_item, parent, false);
        return new OutputItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OutputItemViewHolder holder, int position) {
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return outputItems.size();
    }

    /**
     * @param position the position of the item we want
     * @return the output item in that position
     */
    public OutputItem getItem(int position) {
        return outputItems.get(position);
    }

    public void bluetoothDeviceConnected(String name) {
        // A null name is ignored outright, so nothing is removed and no Bluetooth row appears.
        if (outputItems == null || name == null) {
            return;
        }
        // position is the adapter index of the current item and only advances for kept items,
        // since after a removal the next item slides into the same index. Example: [earpiece,
        // speaker, bluetooth] keeps earpiece (position becomes 1), removes speaker at 1, then
        // removes bluetooth also at 1.
        int position = 0;
        // Remove the speaker, headphone and any earlier Bluetooth items; only the earpiece stays
        // next to the Bluetooth output
        for (Iterator<OutputItem> iterator = outputItems.iterator(); iterator.hasNext(); ) {
            OutputItem item = iterator.next();

            if (OutputItem.Type.SPEAKER.equals(item.getType())) {
                iterator.remove();
                notifyItemRemoved(position);
                continue;
            } else if (OutputItem.Type.BLUETOOTH.equals(item.getType())) {
                iterator.remove();
                notifyItemRemoved(position);
                continue;
            } else if (OutputItem.Type.HEADPHONES.equals(item.getType())) {
                iterator.remove();
                notifyItemRemoved(position);
                continue;
            }
            position++;
        }
        // Add a Bluetooth item with the name of the recently-connected device
        outputItems.add(new OutputItem(name, OutputItem.Type.BLUETOOTH));
        // The new row is appended, so with the earpiece kept the result is [earpiece, name].
        notifyItemInserted(outputItems.size() - 1);
    }

    public void bluetoothDeviceDisconnected() {
        if (outputItems == null) {
            return;
        }
        // Remove the Bluetooth output
        int position = 0;
        // These flags record which items survive the loop, so that the restore steps below never
        // add a duplicate.
        boolean foundSpeaker = false;
        boolean foundHeadphones = false;
        for (Iterator<OutputItem> iterator = outputItems.iterator(); iterator.hasNext(); ) {
            OutputItem item = iterator.next();
            if (OutputItem.Type.SPEAKER.equals(item.getType())) {
                foundSpeaker = true;
            } else if (OutputItem.Type.HEADPHONES.equals(item.getType())) {
                foundHeadphones = true;
            } else if (OutputItem.Type.BLUETOOTH.equals(item.getType())) {
                iterator.remove();
                notifyItemRemoved(position);
                continue;
            }
            position++;
        }
        // Goes in at index 0 above anything left, for example an earpiece.
        if (headphonesPluggedIn && !foundHeadphones) {
            // The headphone item does not exist and it should be added
            addHeadphoneItem();
        }
        // Goes in at index 1. Example: [earpiece, bluetooth] loses bluetooth to give [earpiece],
        // then becomes [earpiece, speaker].
        if (!headphonesPluggedIn && !foundSpeaker) {
            // The speaker item does not exist and it should be added
            addSpeakerItem();
        }
    }

    public void headphonesPluggedIn() {
        if (outputItems == null) {
            return;
        }
        boolean foundHeadphones = false;
        int position = 0;
        for (Iterator<OutputItem> iterator = outputItems.iterator(); iterator.hasNext(); ) {
            OutputItem item = iterator.next();
            // If the headphones are plugged in while some other output is in place, all other outputs should be removed
            if (OutputItem.Type.EARPIECE.equals(item.getType())) {
                iterator.remove();
                notifyItemRemoved(position);
                continue;
            } else if (OutputItem.Type.SPEAKER.equals(item.getType())) {
                iterator.remove();
                notifyItemRemoved(position);
                continue;
            } else if (OutputItem.Type.BLUETOOTH.equals(item.getType())) {
                iterator.remove();
                notifyItemRemoved(position);
                continue;
            } else if (OutputItem.Type.HEADPHONES.equals(item.getType())) {
                foundHeadphones = true;
            }
            position++;
        }
        // After the loop only headphone items can remain, so the result is a single [headphones]
        // row.
        if (!foundHeadphones) {
            addHeadphoneItem();
        }
    }

    /**
     * Restores the pre-headphone layout from the recorded Bluetooth state. Example: [headphones]
     * becomes [], the earpiece is re-added at 0, and then either the speaker goes in at 1 to give
     * [earpiece, speaker], or with Bluetooth connected the device row is appended to give
     * [earpiece, name].
     */
    public void headphonesUnplugged() {
        if (outputItems == null) {
            return;
        }
        boolean foundEarpiece = false;
        boolean foundSpeaker = false;
        boolean foundBluetooth = false;
        int position = 0;
        for (Iterator<OutputItem> iterator = outputItems.iterator(); iterator.hasNext(); ) {
            OutputItem item = iterator.next();
            if (OutputItem.Type.HEADPHONES.equals(item.getType())) {
                iterator.remove();
                notifyItemRemoved(position);
                continue;
            } else if (OutputItem.Type.EARPIECE.equals(item.getType())) {
                foundEarpiece = true;
            } else if (OutputItem.Type.SPEAKER.equals(item.getType())) {
                foundSpeaker = true;
            } else if (OutputItem.Type.BLUETOOTH.equals(item.getType())) {
                foundBluetooth = true;
            }
            position++;
        }
        if (!foundEarpiece) {
            // The earpiece item does not exist and it should be added
            addEarpieceItem();
        }
        if (!bluetoothConnected && !foundSpeaker) {
            // The speaker item does not exist and it should be added
            addSpeakerItem();
        }
        // bluetoothDeviceConnected also strips speaker and headphone rows; if no name was recorded
        // it returns without adding anything.
        if (bluetoothConnected && !foundBluetooth) {
            // The Bluetooth item does not exist and it should be added
            bluetoothDeviceConnected(bluetoothDeviceName);
        }
    }

    /**
     * Updates only the flag; the list changes only through the event methods.
     */
    public void setHeadphonesPluggedIn(boolean headphonesPluggedIn) {
        this.headphonesPluggedIn = headphonesPluggedIn;
    }

    public void setBluetoothConnected(boolean bluetoothConnected, String bluetoothDeviceName) {
        this.bluetoothConnected = bluetoothConnected;
        this.bluetoothDeviceName = bluetoothDeviceName;
    }

    /**
     * Non-static inner class, so rows can reach getItem and the adapter's click listener.
     */
    class OutputItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.output_item_icon)ImageView icon;
        @BindView(R.id.output_item_title)TextView title;
        @BindView(R.id.output_item_selected)ImageView selectedIcon;
        /**
         * The background view is the click target for the whole row.
         */
        @BindView(R.id.output_item_background)View background;

        OutputItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            background.setOnClickListener(v -> {
                // Selected items are already in place and shouldn't change; only an item that is offered,
                // not already selected, reacts to clicks.
                if (selectedIcon.getVisibility() != View.VISIBLE) {
                    // Position and item are read from the adapter at click time; a row already
                    // removed from the list reports nothing.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // The listener gets the clicked view, the current position and the
                        // OutputItem at that position.
                        recyclerClickListener.recyclerViewListClicked(v, position, getItem(position));
                    }
                }
            });
        }

        /**
         * Titles for earpiece, speaker and headphones come from fixed strings rather than the
         * item's name; only Bluetooth shows the stored device name. The selected mark reflects the
         * route OutputUtils reports at bind time, not anything stored in the item.
         */
        void bindView(int position) {
            OutputItem outputItem = getItem(position);
            switch (outputItem.getType()) {
                case EARPIECE:
                    icon.setImageResource(R.drawable.ic_vector_output_banner_earpiece_list);
                    title.setText(R.string.output_banner_earpiece);
                    selectedIcon.setVisibility(OutputUtils.isOutputEarpiece() ? View.VISIBLE : View.GONE);
                    break;
                case SPEAKER:
                    icon.setImageResource(R.drawable.ic_vector_output_banner_loudspeaker_list);
                    title.setText(R.string.output_banner_speaker);
                    selectedIcon.setVisibility(OutputUtils.isOutputSpeaker() ? View.VISIBLE : View.GONE);
                    break;
                case HEADPHONES:
                    icon.setImageResource(R.drawable.ic_vector_output_banner_headphones_list);
                    title.setText(R.string.output_banner_headphones);
                    selectedIcon.setVisibility(OutputUtils.isOutputHeadphones() ? View.VISIBLE : View.GONE);
                    break;
                case BLUETOOTH:
                    icon.setImageResource(R.drawable.ic_vector_output_banner_bluetooth_list);
                    title.setText(outputItem.getName());
                    selectedIcon.setVisibility(OutputUtils.isOutputBluetooth() ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }
}
