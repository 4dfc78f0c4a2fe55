/*
 * Supplies rows to an AdapterView. Position 0 shows a brand image in its own first_module layout,
 * and every later position shows a module tile with a title, icon, badge and teased or activating
 * styling. setItems copies the given modules into a raw list, and notifyDataSetChanged rebuilds
 * the shown list from that copy and recomputes the row count. Each row's height is the usable
 * screen height divided by that count, and backgrounds below the first row alternate colours in
 * pairs. The voicemail tile's badge first shows a locally stored count, then updates when the
 * thread list arrives.
 */
package com.calranor.dashboard.activities.main;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.managers.ModuleManager;
import com.calranor.managers.VoicemailManager;
import com.calranor.models.Module;
import com.calranor.uihelpers.NotificationBadgeHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.api.VoicemailThread;

import java.util.ArrayList;
import java.util.List;

public class ModuleAdapter extends BaseAdapter {
    /**
     * Modules actually shown; emptied and refilled from mRawItems on every notifyDataSetChanged.
     */
    private ArrayList<Module> mItems = new ArrayList<>();
    /**
     * Copy of the last list passed to setItems; the source the shown list is rebuilt from.
     */
    private ArrayList<Module> mRawItems = new ArrayList<>();
    private Context mContext;
    /**
     * Display height minus the value of getStatusbarHeight, measured once in the constructor and
     * never updated.
     */
    private int screenHeight;
    /**
     * Stays zero until the first notifyDataSetChanged. Both view builders divide by it, so
     * setItems or notifyDataSetChanged must run before any row is drawn.
     */
    private int numberOfRows;
    private LayoutInflater mInflater;
    private Typeface regularTitleFont;
    private Typeface teasedTitleFont;

    public ModuleAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels - getStatusbarHeight();
        regularTitleFont = TypefaceUtils.getRegularFont(mContext);
        teasedTitleFont = TypefaceUtils.getLightFont(mContext);
    }

    /**
     * Returns the status bar height plus the action bar height, not the status bar alone. Either
     * part counts as zero when its resource or theme attribute is not found.
     */
    private int getStatusbarHeight() {
        int result = 0;
        // Looks up the platform dimension by name. An id of 0 means it does not exist, and the
        // status bar part then stays 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }

        TypedValue tv = new TypedValue();
        // Passing true resolves attribute references, so tv.data holds a complex dimension that
        // complexToDimensionPixelSize turns into pixels for the current display.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            result += TypedValue.complexToDimensionPixelSize
                    (tv.data, mContext.getResources().getDisplayMetrics());
        }

        return result;
    }

    public void addModule(Module module) {
        mItems.add(module);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Module getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Position 0 always gets the brand layout and every positive position gets the module
        // layout; a negative position returns null.
        if(i == 0){
            return getFirstView(i, view, viewGroup);
        }
        else if(i > 0){
            return getItemView(i, view, viewGroup);
        }

        return null;
    }

    class FirstModuleViewHolder {
        @BindView(R.id.brandImage) ImageView brandImage;
        @BindView(R.id.backgroundRel) View backgroundRel;

        public FirstModuleViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * A new module_item view is inflated on every call, whether or not a recycled view is passed
     * in and whatever its tag, so the holder is always fresh.
     */
    private View getItemView(int i, View view, ViewGroup viewGroup) {

        ModuleViewHolder holder;
        Module module = getItem(i);
        if (view == null) {
            view = mInflater.inflate(R.layout.module_item, viewGroup, false);
            holder = new ModuleViewHolder(view);
            view.setTag(holder);
        } else {
            if(view.getTag() instanceof FirstModuleViewHolder) {
                view = mInflater.inflate(R.layout.module_item, viewGroup, false);
                holder = new ModuleViewHolder(view);
                view.setTag(holder);
            }
            else {
                view = mInflater.inflate(R.layout.module_item, viewGroup, false);
                holder = new ModuleViewHolder(view);
                view.setTag(holder);
            }
        }

        int drawable = module.getDrawable();
        holder.image.setImageResource(drawable);

        addBadge(module, holder);

        // Relies on the layout params the parent set at inflation. Example: with 3 rows and a
        // usable height of 1500 px, each row gets 500 px.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = screenHeight / numberOfRows;
        view.setLayoutParams(layoutParams);
        holder.title.setText(module.getName());
        holder.backgroundRel.setBackgroundColor(getColor(i));

        view.setMinimumHeight(screenHeight/numberOfRows);

        // Teased and activating modules get the dimmed colour and light font; the "activating"
        // label shows only when the module is not teased.
        if(module.isActivating() || module.isTeased()){
            holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.teased_module_text_color));
            holder.title.setTypeface(teasedTitleFont);
            holder.image.setColorFilter(ContextCompat.getColor(mContext, R.color.teased_module_text_color));
            if(module.isTeased()) {
                holder.activatingText.setVisibility(View.GONE);
            }else {
                holder.activatingText.setVisibility(View.VISIBLE);
            }
        }
        else{
            holder.title.setTextColor(ContextCompat.getColor(mContext, R.color.active_module_text_color));
            holder.title.setTypeface(regularTitleFont);
            holder.image.setColorFilter(ContextCompat.getColor(mContext, R.color.active_module_text_color));
            holder.activatingText.setVisibility(View.GONE);
        }

        return view;
    }

    class ModuleViewHolder {
        @BindView(R.id.title) TextView title;
        @BindView(R.id.image) ImageView image;
        @BindView(R.id.backgroundRel) View backgroundRel;
        @BindView(R.id.badgeFrame) View badgeFrame;
        @BindView(R.id.badgeCount) TextView badgeCount;
        @BindView(R.id.activating_text) TextView activatingText;

        public ModuleViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Unlike getItemView, this reuses a recycled view whose tag is a FirstModuleViewHolder. Any
     * other recycled view is replaced by a new first_module inflation.
     */
    private View getFirstView(int i, View view, ViewGroup viewGroup) {

        FirstModuleViewHolder holder;
        Module module = getItem(i);
        if (view == null) {
            view = mInflater.inflate(R.layout.first_module, viewGroup, false);
            holder = new FirstModuleViewHolder(view);
            view.setTag(holder);
        } else {
            if(view.getTag() instanceof FirstModuleViewHolder) {
                holder = (FirstModuleViewHolder) view.getTag();
            }
            else {
                view = mInflater.inflate(R.layout.first_module, viewGroup, false);
                holder = new FirstModuleViewHolder(view);
                view.setTag(holder);
            }
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = screenHeight / numberOfRows;
        view.setLayoutParams(layoutParams);

        holder.backgroundRel.setBackgroundColor(getColor(i));

        int drawable = module.getDrawable();
        holder.brandImage.setImageResource(drawable);

        view.setMinimumHeight(screenHeight/numberOfRows);

        return view;
    }

    /**
     * Position 0 has its own colour, and later positions alternate in pairs. For positions 1 and
     * 2, (0)/2 and (1)/2 are 0, which is even, so they get the second colour. Positions 3 and 4
     * give 1, which is odd, so they get the third colour. Positions 5 and 6 give 2, so the second
     * colour returns.
     */
    private int getColor(int position) {
        if (position == 0) {
            return ContextCompat.getColor(mContext, R.color.first_module_color);
        } else {
            if((((position-1)/2)%2) == 0){
                return ContextCompat.getColor(mContext, R.color.second_module_color);
            }
            else{
                return ContextCompat.getColor(mContext, R.color.third_module_color);
            }
        }
    }

    /**
     * Only the voicemail module gets a badge, and other tiles keep their badge views as freshly
     * inflated. The stored count is shown at once. On a successful response the count is
     * recomputed and saved, and the badge is redrawn. The other three callbacks leave the stored
     * count showing.
     */
    private void addBadge(Module module, ModuleViewHolder holder) {
        if (module == null) {
            return;
        }

        if (ModuleManager.ModuleEnum.VOICEMAIL.equals(module.getModuleEnum())) {
            final VoicemailManager voicemailManager = VoicemailManager.getInstance(mContext);

            int count = voicemailManager.getNewVoicemailCountLocal();
            NotificationBadgeHelper.setCount(holder.badgeCount, holder.badgeFrame, count);

            voicemailManager.getVoicemailThreads(new VoicemailManager.OnGetVoicemailThreadsListener() {
                @Override
                public void onSuccessfulResponse(List<VoicemailThread> list) {
                    // Sums new messages over all threads; for example, threads with 2, 0 and 3 new
                    // messages give 5.
                    int count = 0;
                    for(VoicemailThread voicemailThread : list){
                        count += voicemailThread.getNewCount();
                    }
                    voicemailManager.setNewVoicemailCountLocal(count);
                    NotificationBadgeHelper.setCount(holder.badgeCount, holder.badgeFrame, count);
                }

                @Override
                public void onAlreadyDownloadingVoicemailThreads(List<VoicemailThread> list) {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onUnsuccessfulResponse() {
                }
            });
        }
    }

    /**
     * A null list is ignored and keeps the previous items, while an empty list clears them. The
     * list is copied, so later changes to the caller's list do not reach the adapter until
     * setItems runs again.
     */
    public void setItems(List<Module> items){
        if(items == null) return;
        mRawItems.clear();
        mRawItems.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Rebuilds mItems and the row count before telling observers, so they see the new count.
     * Modules added through addModule since the last setItems are dropped here.
     */
    @Override
    public void notifyDataSetChanged() {
        mItems.clear();
        for(Module module : mRawItems){
            addModule(module);
        }

        updateNumberOfRows();

        super.notifyDataSetChanged();
    }

    /**
     * Gives half the item count rounded up, but never fewer than 3. For example, 4 items give 5/2
     * = 2, which is raised to 3, and 7 items give 8/2 = 4.
     */
    private void updateNumberOfRows() {
        numberOfRows = (mItems.size() + 1)/2;
        numberOfRows = Math.max(numberOfRows, 3);
    }
}
