/*
 * Supplies the rows of the list where the user picks which module opens as the standard screen,
 * one row per Module in the list it is given. getView inflates a row only when no recycled view is
 * passed in, and keeps a StandardScreenViewHolder in the view's tag so that reused rows skip the
 * view lookups. Each row shows the module name and image. It shows the active image when its
 * module enum equals the standard screen that ModuleManager reports at draw time, so a
 * notifyDataSetChanged after a change moves the marker.
 */
package com.calranor.dashboard.activities.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calranor.managers.ModuleManager;
import com.calranor.models.Module;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseStandardModuleAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list and keeps that reference, so changes
     * made through it appear on the next redraw.
     */
    private List<Module> moduleList = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private Context context;

    public ChooseStandardModuleAdapter(Context context, List<Module> list) {
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
        moduleList = list;

    }

    @Override
    public int getCount() {
        return moduleList.size();
    }

    @Override
    public Module getItem(int i) {
        return moduleList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return moduleList.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup group) {

        final Module module = moduleList.get(i);

        StandardScreenViewHolder mViewHolder;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.choose_standard_item, group, false);
            // Creates a ViewHolder and store references to the child views
            mViewHolder = new StandardScreenViewHolder(view);
            view.setTag(mViewHolder);

        } else {

            // A recycled row already carries the holder set in the branch above, so the tag is
            // cast back instead of binding the views again.
            mViewHolder = (StandardScreenViewHolder) view.getTag();
        }

        mViewHolder.mTitle.setText(moduleList.get(i).getName());

        ModuleManager mModuleManager = ModuleManager.getInstance(context);


        int resourceId = mModuleManager.getImageResourceForStandardScreen(module.getModuleEnum());
        mViewHolder.mPhoto.setImageResource(resourceId);
        ModuleManager.ModuleEnum standardScreen = mModuleManager.getStandardScreen();

        // The standard screen is read again for every row, so only the row whose enum matches it
        // shows the active image, and every other row hides it with GONE.
        if (standardScreen.equals(module.getModuleEnum()))
            mViewHolder.activeImage.setVisibility(View.VISIBLE);
        else
            mViewHolder.activeImage.setVisibility(View.GONE);


        return view;
    }


}
