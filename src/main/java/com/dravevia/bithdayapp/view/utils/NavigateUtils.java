package com.dravevia.bithdayapp.view.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.crashlytics.android.Crashlytics;

import java.util.regex.Pattern;

public final class NavigateUtils {
    private static final String TAG = NavigateUtils.class.getName();

    private static final Pattern NUMBER_PATTERN = Pattern.compile("^[0-9]*$");

    public static void toGooglePlay(Context c) {
        // The market scheme needs a store app; without one the catch below shows a toast.
        Uri uri = Uri.parse("market://details?id=" + c.getPackageName());
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            c.startActivity(googlePlayIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(c, "Couldn't launch the market", Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static String toFacebookUri(Context context, String uid) {
        String uri = null;
        try {
            // Returns null for unknown ids; the web link is used only when the Facebook app is not
            // installed.
            if (StringUtils.isKnown(uid)) {
                context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                uri = "fb://profile/" + uid;
            }
        } catch (PackageManager.NameNotFoundException e) {
            uri = "http://www.facebook.com/profile.php?id=" + uid;
        }
        return uri;
    }

    public static String toContactsUri(String uid) {
        // Only all-digit ids are treated as contact ids; anything else yields null.
        if (StringUtils.isNotEmpty(uid) && NUMBER_PATTERN.matcher(uid).matches()) {
            Uri baseUri = ContactsContract.Contacts.CONTENT_URI;
            if (baseUri != null) {
                Uri uri = Uri.withAppendedPath(baseUri, uid);
                if (uri != null) {
                    return uri.toString();
                }
            }
        }
        return null;
    }

    public static String toVkontakteUri(String uid) {
        return StringUtils.isKnown(uid) ? "http://vk.com/id" + uid : null;
    }

    public static String toOdnoklassnikiUri(String uid) {
        return StringUtils.isKnown(uid) ? "http://odnoklassniki.ru/profile/" + uid : null;
    }

    public static String toGoogleContactsUri(String uid) {
        String uri = null;
        if (StringUtils.isNotEmpty(uid)) {
            // Only the last path segment of the id forms the contact link; an id with no slash is
            // used whole.
            String[] split = uid.split("/");
            uri = "https://mail.google.com/mail/u/0/#contact/" + split[split.length - 1];
        }
        return uri;
    }

    /**
     * Returns null if the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        String version = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                version = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        return version;
    }

    public static void toMailActivity(Context context, String email) {
        // The subject carries the app version, which reads "vnull" if the version could not be
        // read.
        String subject = context.getResources().getString(R.string.app_name) + " v" + getAppVersion(context);

        boolean gmail = true;
        try {
            // Tests whether the Gmail app is installed; if so the mail goes straight to its
            // compose screen without a chooser.
            context.getPackageManager().getPackageInfo("com.google.android.gm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            gmail = false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse(email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "Some crash report details");
        intent.setType("message/rfc822");
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (gmail) {
            intent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        }
    }

    public static void toBitbucketActivity(Context context) {
        String url = Constants.ISSUE_TRACKER_URL;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Couldn't launch bitbucket", Toast.LENGTH_LONG).show();
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void toFacebookPage(Context context, String supportFacebookPageId) {
        String url = null;
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            // Uses the app deep link when the Facebook app is installed, else the web page.
            url = "fb://page/" + supportFacebookPageId;
        } catch (PackageManager.NameNotFoundException e) {
            url = "http://www.facebook.com/" + supportFacebookPageId;
        }
        if (StringUtils.isNotEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "Couldn't launch Facebook", Toast.LENGTH_LONG).show();
                Crashlytics.logException(e);
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
