/*
 * Lists the modules that can be chosen as the standard screen and saves the one the user taps.
 * onCreateView binds the list and fills it through ChooseStandardModuleAdapter with modules from
 * ModuleManager. Each tap stores the tapped module's enum as the standard screen and redraws the
 * rows so the active marker follows.
 */
package com.calranor.dashboard.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calranor.managers.ModuleManager;
import com.calranor.models.Module;
import com.calranor.vvm.R;

import java.util.List;

public class StandardScreenFragment extends Fragment {

        @BindView(R.id.standard_screen_listView)
        ListView listView;

        private Context context;
        private ChooseStandardModuleAdapter adapter;
        private Unbinder unbinder;

        public StandardScreenFragment() {
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // Taken in onCreate so that it is ready when onCreateView builds the adapter and
                // the click listener reads it.
                context = getContext();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                final View view = inflater.inflate(R.layout.standard_screen_fragment , container, false);
                // Must run before listView is used below, because binding is what assigns it.
                unbinder = ButterKnife.bind(this, view);
                List<Module> standardModulesList = ModuleManager.getInstance(context).getModulesForStandardScreen();
                adapter = new ChooseStandardModuleAdapter(context, standardModulesList);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener((adapterView, view1, i, l) -> {
                        Module module = adapter.getItem(i);
                        ModuleManager.getInstance(context).setStandardScreen(module.getModuleEnum());
                        // Only the stored choice changes, not the list, so the redraw moves the
                        // active image to the tapped row.
                        adapter.notifyDataSetChanged();
                });
                return view;
        }

        @Override
        public void onDestroyView() {
                super.onDestroyView();
                // Nulls listView once the view is gone.
                unbinder.unbind();
        }
}
