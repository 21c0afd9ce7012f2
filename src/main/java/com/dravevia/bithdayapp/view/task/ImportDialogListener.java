/*
 * Dialog click handler that opens UserListActivity with the import-from-free action, but only for
 * the positive button; negative and neutral clicks do nothing.
 */
package com.dravevia.bithdayapp.view.task;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dravevia.bithdayapp.view.activity.UserListActivity;
import com.dravevia.bithdayapp.view.utils.Constants;

public class ImportDialogListener implements DialogInterface.OnClickListener {
    private Context context;

    public ImportDialogListener(final Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            Intent intent = new Intent(this.context, UserListActivity.class);
            intent.setAction(Constants.ACTION_IMPORT_FROM_FREE);
            this.context.startActivity(intent);
        }
    }
}
