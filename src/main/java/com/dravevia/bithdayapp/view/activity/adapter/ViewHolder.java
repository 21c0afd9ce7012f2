/*
 * Holds the subviews of one event row so binding does not look them up again.
 */
package com.dravevia.bithdayapp.view.activity.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public ImageView imageView;
    public TextView userInfo;
    public TextView description;
    public TextView birthday;
    public TextView header;
    public View headerLayout;

    /**
     * Days count before user bithday
     */
    public TextView daysCount;
    public View alarmIcon;

    public TextView daysCountLabel;

    public View birthdayIcon;
}
