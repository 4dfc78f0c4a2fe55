/*
 * Backs a ListView of recent diversions grouped by calendar month, newest first. setItems sorts
 * the list and walks it, adding a header entry whenever the month or year changes. As a result
 * mItems mixes header and item entries, and mSectionHeaders records which positions are headers.
 * getView asks getItemViewType about each position and builds either a month header row or a
 * diversion row. It reuses convertView only when the view's tag holds the matching holder type.
 * Both kinds of row read the diversion's time through getCalendar.
 */
package com.calranor.switchboard.activities.main.recent_diversions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.NumberUtils;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.models.PhoneNumber;
import com.calranor.switchboard.model.Diversion;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class RecentDiversionsAdapter extends BaseAdapter {

    /**
     * These are the view-type codes; a position is a separator only when its index is in
     * mSectionHeaders.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    /**
     * These are the flattened rows. A header entry is the same Diversion object as the item after
     * it, so getItem returns a real Diversion at every position.
     */
    private List<Diversion> mItems = new ArrayList<Diversion>();
    private TreeSet<Integer> mSectionHeaders = new TreeSet<Integer>();

    private Context mContext;
    private LayoutInflater mInflater;
    private final int mContactImageColor;

    public RecentDiversionsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mContactImageColor = ContextCompat.getColor(mContext, R.color.ic_contact_photo_color);
    }

    public void setItems(List<Diversion> diversions) {
        // Both collections are cleared together, so header positions never point into an earlier
        // list.
        mItems.clear();
        mSectionHeaders.clear();

        // Newest diversions first
        Collections.sort(diversions, new Comparator<Diversion>() {
            // Negating the ascending string comparison sorts newest first. Comparing "200" with
            // "100" gives a positive value, which becomes negative, so "200" comes before "100".
            // The caller's list is sorted in place.
            @Override
            public int compare(Diversion o, Diversion o2) {
                // Compares the raw date strings: epoch milliseconds of equal length, in time order.
                return o.getDetails().getmDateTime().compareTo(o2.getDetails().getmDateTime()) * -1;
            }
        });

        // The value -1 matches no real month or year, so the first diversion always gets a header.
        int currentMonth = -1;
        int currentYear = -1;
        for (Diversion diversion : diversions) {
            Calendar c = getCalendar(diversion);
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            // Checking the year as well stops the same month in consecutive years from sharing a
            // section. For example, A and B in March followed by C in February give mItems [A, A,
            // B, C, C] with headers at {0, 3}.
            if (month != currentMonth || year != currentYear) {
                addSectionHeaderItem(diversion);
            }
            addDiversion(diversion);
            currentMonth = month;
            currentYear = year;
        }
        // One notification is sent after all entries are added, so the list redraws once.
        notifyDataSetChanged();
    }

    /**
     * The index recorded here is size minus one after the add, so it is the position just
     * appended.
     */
    public void addSectionHeaderItem(final Diversion item) {
        mItems.add(item);
        mSectionHeaders.add(mItems.size() - 1);
    }

    /**
     * RecentDiversionsDatabase stores the time of a diversion as epoch milliseconds.
     */
    private static Calendar getCalendar(Diversion diversion) {
        // This uses the default time zone, so month boundaries follow local time.
        Calendar calendar = Calendar.getInstance();
        // The stored value must be a decimal string, because otherwise parseLong throws
        // NumberFormatException.
        calendar.setTimeInMillis(Long.parseLong(diversion.getDetails().getmDateTime()));
        return calendar;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Diversion getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return mSectionHeaders.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItemViewType returns only the two codes, so for a valid position one of the first two
        // branches is taken.
        if (getItemViewType(position) == TYPE_SEPARATOR) {

            return getSectionView(position, convertView, parent);

        } else if (getItemViewType(position) == TYPE_ITEM) {

            return getItemView(position, convertView, parent);

        } else {
            return null;
        }
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        Diversion recentDiversion = mItems.get(position);
        Contact contact = recentDiversion.getContact();
        ItemViewHolder itemViewHolder;
        View rowView = convertView;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.phonebook_recent_list_item, parent, false);

            itemViewHolder = createItemViewHolder(rowView);
            rowView.setTag(itemViewHolder);

        } else {
            // A recycled view may carry a SectionViewHolder. Instead of casting it, a new item row
            // is inflated and tagged.
            if (rowView.getTag() instanceof ItemViewHolder == false) {
                // Occassionally a views tag (Item or Section) does not match the view type for the list
                rowView = mInflater.inflate(R.layout.phonebook_recent_list_item, parent, false);
                itemViewHolder = createItemViewHolder(rowView);
                rowView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) rowView.getTag();
            }
        }
        ContactPhotoOrInitialsHelper.showPhotoOrInitials(mContext, contact, itemViewHolder.initial, itemViewHolder.circle_image);
        // A missing contact gives an empty string, so the empty-name branch below covers both a
        // missing contact and a contact with no name.
        String title = contact != null ? contact.getName() : "";

        if (title.isEmpty()) {
            itemViewHolder.title.setText(recentDiversion.getDetails().getmToPhoneNumber().getFormattedNumber());
            // The subtitle shows the international form of the same number, so it is hidden when
            // the title already shows the number.
            itemViewHolder.subTitle.setVisibility(View.GONE);

        } else {
            itemViewHolder.title.setText(title);
            // Visibility is set here because a recycled row may still have its subtitle hidden.
            itemViewHolder.subTitle.setVisibility(View.VISIBLE);
        }
        itemViewHolder.title.setTextColor(ContextCompat.getColor(mContext, R.color.color_accent));

        PhoneNumber phoneNumber = recentDiversion.getDetails().getmToPhoneNumber();
        String formattedNumber = NumberUtils.getInternationalNumber(phoneNumber);
        itemViewHolder.subTitle.setText(formattedNumber);
        // The date text comes from the same epoch-millisecond value used for sorting and grouping.
        String formattedDate = DateUtils.getDayAndDate(mContext,
                DateUtils.getDateFromCalender(getCalendar(recentDiversion)));
        itemViewHolder.date.setText(StringUtils.toCapitalFirstChar(formattedDate));
        return rowView;
    }

    @NonNull
    private View getSectionView(int position, View convertView, ViewGroup parent) {
        Diversion diversion = mItems.get(position);
        SectionViewHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.list_header_item, parent, false);

            holder = createSectionViewHolder(rowView);
            rowView.setTag(holder);

        } else {
            if (rowView.getTag() instanceof SectionViewHolder == false) {
                // Occassionally a views tag (Item or Section) does not match the view type for the list
                rowView = mInflater.inflate(R.layout.list_header_item, parent, false);
                holder = createSectionViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (SectionViewHolder) rowView.getTag();
            }
        }
        // The title is made visible on every bind, so the row never depends on the layout's
        // starting visibility.
        holder.title.setVisibility(View.VISIBLE);
        // The header text comes from the first diversion in the section, which is the newest in
        // that month because of the descending sort.
        holder.title.setText(DateUtils.getMonthAndYear(getCalendar(diversion).getTimeInMillis()));

        return rowView;
    }

    private SectionViewHolder createSectionViewHolder(View rowView) {
        SectionViewHolder viewHolder = new SectionViewHolder();
        viewHolder.title = rowView.findViewById(R.id.title);
        return viewHolder;
    }

    private ItemViewHolder createItemViewHolder(View rowView) {
        ItemViewHolder viewHolder = new ItemViewHolder();
        viewHolder.title = rowView.findViewById(R.id.recentDiversionTitle);
        viewHolder.circle_image = rowView.findViewById(R.id.circle_image);
        viewHolder.initial = rowView.findViewById(R.id.initial);
        viewHolder.subTitle = rowView.findViewById(R.id.subTitle);
        viewHolder.date = rowView.findViewById(R.id.date);
        return viewHolder;
    }

    /**
     * This appends without touching mSectionHeaders, so the new position renders as an item.
     */
    public void addDiversion(final Diversion item) {
        mItems.add(item);
    }

    /**
     * This holder is kept in the row's tag, and the instanceof checks in getItemView depend on it
     * being a separate class from SectionViewHolder.
     */
    private static class ItemViewHolder {
        public TextView title;
        public CircleImageView circle_image;
        public TextView initial;
        public TextView subTitle;
        public TextView date;

    }

    private static class SectionViewHolder {
        public TextView title;

    }


}
