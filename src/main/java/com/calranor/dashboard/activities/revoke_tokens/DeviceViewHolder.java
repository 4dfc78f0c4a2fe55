/*
 * Draws a device's header row: its name, an icon chosen from the device name, a highlighted style
 * when it is the current device, and an expand or collapse arrow. bind sets all of these from a
 * DeviceInfo, while onExpansionToggled only swaps and animates the arrow. When setting or starting
 * the arrow drawable throws IllegalStateException, the code falls back to a static image.
 */
package com.calranor.dashboard.activities.revoke_tokens;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.vvm.R;

import java.util.Locale;

public class DeviceViewHolder extends ParentViewHolder {
    private final TextView mTitle;
    private final ImageView mDeviceIcon;
    private final ImageView mArrow;
    /**
     * Context supplied by the adapter, used for colors, strings and fonts.
     */
    private final Context mContext;

    /**
     * Default constructor.
     *
     * @param itemView The {@link View} being hosted in this ViewHolder
     */
    public DeviceViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mTitle = itemView.findViewById(R.id.title);
        mDeviceIcon = itemView.findViewById(R.id.device_icon);
        mArrow = itemView.findViewById(R.id.arrow);
    }

    public void bind(DeviceInfo deviceInfo) {
        mTitle.setText(deviceInfo.getDeviceName());
        mDeviceIcon.setImageResource(getDeviceIcon(deviceInfo));

        // Colorize the devices icon.
        int textColor = ContextCompat.getColor(mContext, R.color.approved_devices_unselected_item_color);
        mDeviceIcon.setColorFilter(textColor);

        if(deviceInfo.isOwnDevice()) {
            // Highlight the device the user is currently logged in with.
            mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.own_device_color));
            mTitle.setTypeface(TypefaceUtils.getCustomFont(mContext, mContext.getString(R.string.font_approved_devices_parent_own_device)));
            mDeviceIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.own_device_color));
        } else {
            // If it isn't own device, we should set another typeface on the Device title.
            mTitle.setTextColor(textColor);
            mTitle.setTypeface(TypefaceUtils.getCustomFont(mContext, mContext.getString(R.string.font_approved_devices_parent)));
        }

        // The arrow follows the holder's current expansion state, with animation enabled.
        boolean isExpanded = isExpanded();
        updateBasedOnExpansionStatus(isExpanded, true);
    }

    /**
     * Fallback that only sets the arrow icon, without animating it.
     */
    private void updateBasedOnExpansionStatusOld(boolean isExpanded) {
        mArrow.setImageResource((!isExpanded) ?
                R.drawable.ic_vector_devices_expand : R.drawable.ic_vector_devices_collapse);
    }

    /**
     * A closed state shows the expand drawable and an open state the collapse drawable. When the
     * flag is true and the drawable is Animatable, a running animation is stopped and started
     * again. Any IllegalStateException falls back to setting the image without animating it.
     */
    private void updateBasedOnExpansionStatus(boolean isExpanded, boolean onlyAnimate) {
        try {
            mArrow.setImageResource((!isExpanded) ?
                    R.drawable.ic_vector_devices_expand : R.drawable.ic_vector_devices_collapse);
            if (onlyAnimate) {
                Drawable icon = mArrow.getDrawable();
                if (icon instanceof Animatable) {
                    Animatable animatable = (Animatable) icon;
                    if (animatable.isRunning()) {
                        animatable.stop();
                    }
                    animatable.start();
                }
            }
        } catch(IllegalStateException e) {
            updateBasedOnExpansionStatusOld(isExpanded);
        }
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        // The state drawn here is the inverse of the value the library passes in.
        updateBasedOnExpansionStatus(!expanded, true);
    }

    /**
     * Does a substring match on the lowercased device name, with iPad checked before iPhone. Every
     * other name, matched or not, gets the Android phone icon. For example, "Samsung Galaxy" and
     * "Laptop" both map to ic_vector_android_phone.
     */
    private int getDeviceIcon(DeviceInfo deviceInfo) {
        String deviceName = deviceInfo.getDeviceName().toLowerCase(Locale.getDefault());
        if(deviceName.contains("ipad")) {
            return R.drawable.ic_vector_ipad;
        } else if(deviceName.contains("iphone")) {
            return R.drawable.ic_vector_iphone;
        } else if(deviceName.contains("android") ||
                deviceName.contains("samsung") ||
                deviceName.contains("htc") ||
                deviceName.contains("lge") ||
                deviceName.contains("sony")) {
            return R.drawable.ic_vector_android_phone;
        }
        return R.drawable.ic_vector_android_phone;
    }
}
