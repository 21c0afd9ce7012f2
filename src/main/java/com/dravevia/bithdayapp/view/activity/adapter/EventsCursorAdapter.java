/*
 * Adapts the events cursor to list rows. newView inflates the row layout and stores a ViewHolder
 * of its subviews as the view's tag; bindView reads that tag back and hands it, with the cursor,
 * to an EventInfoLoader that fills the row. Item ids come from the cursor's event_id column, and
 * resetCache clears the loader's per-position event cache.
 */
package com.dravevia.bithdayapp.view.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravevia.R;

public class EventsCursorAdapter extends CursorAdapter {

    private final EventInfoLoader eventInfoLoader;

    public EventsCursorAdapter(final Activity activity) {
        // Starts without a cursor; one is supplied later, and the content observer flag makes the
        // adapter follow changes to the cursor's data.
        super(activity, null, FLAG_REGISTER_CONTENT_OBSERVER);
        eventInfoLoader = new EventInfoLoader(activity);
    }

    @Override
    public long getItemId(final int position) {

        final Cursor cursor = getCursor();
        if (cursor != null) {
            if (cursor.moveToPosition(position)) {
                return cursor.getLong(cursor.getColumnIndex("event_id"));
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public View newView(final Context ctx, final Cursor cursor, final ViewGroup parent) {

        final View view = LayoutInflater.from(ctx).inflate(R.layout.row_layout, parent, false);

        final ViewHolder holder = new ViewHolder();
        // The holder is attached only when inflation gave a view; bindView depends on the tag set
        // here.
        if (view != null) {
            holder.imageView = (ImageView) view.findViewById(R.id.person_image_stub);
            holder.userInfo = (TextView) view.findViewById(R.id.userInfo);
            holder.birthday = (TextView) view.findViewById(R.id.birthday);
            holder.description = (TextView) view.findViewById(R.id.description);

            holder.header = (TextView) view.findViewById(R.id.header);
            holder.headerLayout = view.findViewById(R.id.header_layout);

            holder.daysCount = (TextView) view.findViewById(R.id.days_count);
            holder.alarmIcon = view.findViewById(R.id.alarmIcon);

            holder.daysCountLabel = (TextView) view.findViewById(R.id.days_count_label);

            holder.birthdayIcon = view.findViewById(R.id.birthdayIcon);

            view.setTag(holder);
        }
        return view;

    }

    @Override
    public void bindView(final View view, final Context ctx, final Cursor cursor) {

        final ViewHolder holder = (ViewHolder) view.getTag();
        eventInfoLoader.displayEvent(holder, cursor, ctx);

    }

    /**
     * Callers use this after the cursor's rows change, because the loader caches events by row
     * position.
     */
    public void resetCache() {
        eventInfoLoader.resetCache();
    }
}
