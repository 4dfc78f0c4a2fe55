/*
 * Pairs a number string with a readable type label, chosen at construction from a numeric type
 * code via application string resources.
 */
package com.calranor.dashboard.models;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.vvm.R;

import java.io.Serializable;

public class Number implements Serializable {
    public String number;
    public String type;

    public Number(String number, String type) {
        this.number = number;

        // "1" gives home, "2" mobile, "3" work, and any other code falls back to mobile; a null
        // type throws NullPointerException, and the application context must be available.
        switch (type) {
            case "1":
                this.type = BaseApplication.getContext().getString(R.string.home);
                break;
            case "2":
                this.type = BaseApplication.getContext().getString(R.string.mobile);
                break;
            case "3":
                this.type = BaseApplication.getContext().getString(R.string.work);
                break;
            default:
                this.type = BaseApplication.getContext().getString(R.string.mobile);
        }
    }
}
