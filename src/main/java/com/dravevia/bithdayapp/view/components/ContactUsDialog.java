/*
 * Shows a contact dialog built from the contact_us layout. Its buttons each hand the context to a
 * NavigateUtils method to open an outside destination.
 */
package com.dravevia.bithdayapp.view.components;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dravevia.R;
import com.dravevia.bithdayapp.view.utils.Constants;
import com.dravevia.bithdayapp.view.utils.NavigateUtils;

public class ContactUsDialog {
    private static final String TAG = ContactUsDialog.class.getName();
    private Context context;

    public ContactUsDialog(Context context) {
        this.context = context;
    }

    public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.contact_us, null);
        // If inflation yields no view the method returns and no dialog is shown.
        if (view == null) {
            return;
        }
        // These lookups assume the layout defines all four button ids.
        Button rateButton = (Button) view.findViewById(R.id.rateButton);
        rateButton.setOnClickListener(v ->
                NavigateUtils.toGooglePlay(context)
        );

        Button fbButton = (Button) view.findViewById(R.id.fbButton);
        fbButton.setOnClickListener(v ->
                NavigateUtils.toFacebookPage(context, Constants.SUPPORT_FACEBOOK_PAGE_ID)
        );

        Button gmailButton = (Button) view.findViewById(R.id.gmailButton);
        gmailButton.setOnClickListener(v ->
                NavigateUtils.toMailActivity(context, "feedback@mail.example")
        );

        Button issueButton = (Button) view.findViewById(R.id.issueButton);
        issueButton.setOnClickListener(v ->
                NavigateUtils.toBitbucketActivity(context)
        );

        // The only dialog button closes it; the contact actions come from the buttons in the
        // inflated layout.
        new AlertDialog.Builder(context)
                .setTitle(R.string.contact_us)
                .setView(view)
                .setPositiveButton(R.string.close, (dialog, id) ->
                        dialog.dismiss()
                )
                .create()
                .show();

    }
}
