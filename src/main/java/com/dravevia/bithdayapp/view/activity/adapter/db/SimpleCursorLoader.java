package com.dravevia.bithdayapp.view.activity.adapter.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader of a cursor that does not come from a content provider. It keeps the last cursor,
 * closes the one it replaces and closes it on reset.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor cursor;

    public SimpleCursorLoader(final Context context) {
        super(context);
    }

    @Override
    public void deliverResult(final Cursor newCursor) {
        if (isReset()) {
            // A load finished after the reset: nobody takes this cursor
            if (newCursor != null) {
                newCursor.close();
            }
            return;
        }
        // The old cursor is closed only after the new one is delivered, so the adapter never holds
        // a closed cursor.
        final Cursor oldCursor = cursor;
        cursor = newCursor;

        if (isStarted()) {
            super.deliverResult(newCursor);
        }

        // onStartLoading redelivers the kept cursor, which must not be closed as the old one.
        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // A change reported while stopped, or no cursor yet, loads again.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(final Cursor canceledCursor) {
        if (canceledCursor != null && !canceledCursor.isClosed()) {
            canceledCursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
