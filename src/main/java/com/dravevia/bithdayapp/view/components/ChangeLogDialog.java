/*
 * Shows a dialog with the app's change log, once per new app version unless the caller asks
 * otherwise. show compares the running version from NavigateUtils with the version stored through
 * SettingsUtils to decide whether to show anything. getHTMLChangeLog walks the changelog XML
 * resource and delegates each release element to parseReleaseTag, which turns it into a heading
 * and a bullet list. The result loads into a WebView inside an AlertDialog. Storing a version
 * through setCurrentVersion also starts calendar account sync when that setting is on.
 */
package com.dravevia.bithdayapp.view.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.dravevia.R;
import com.dravevia.bithdayapp.model.calendar.CalendarSyncHelper;
import com.dravevia.bithdayapp.model.utils.StringUtils;
import com.dravevia.bithdayapp.view.task.ImportDialogListener;
import com.dravevia.bithdayapp.view.utils.NavigateUtils;
import com.dravevia.bithdayapp.view.utils.SettingsUtils;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangeLogDialog {
    private static final String TAG = ChangeLogDialog.class.getName();
    private static final String RELEASE_TAG = "release";
    private static final String CHANGE_TAG = "change";

    private Context context;
    private final ImportDialogListener dialogClickListener;

    public ChangeLogDialog(Context context) {
        this.context = context;
        dialogClickListener = new ImportDialogListener(context);
    }

    /**
     * Expects the parser to sit on a release START_TAG and leaves it on that release's END_TAG, so
     * the caller's loop resumes after the release.
     */
    private String parseReleaseTag(XmlResourceParser xml) throws XmlPullParserException, IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<h1>Release: ").append(xml.getAttributeValue(null, "version")).append("</h1><ul>");
        // Read until the closing tag of the release element
        for (int eventType = xml.getEventType(); (eventType != XmlPullParser.END_TAG) || (CHANGE_TAG.equals(xml.getName())); eventType = xml.next()) {
            if (eventType == XmlPullParser.START_TAG && CHANGE_TAG.equals(xml.getName())) {
                // Move to the text content of the change element
                xml.next();
                sb.append("<li>").append(xml.getText()).append("</li>");
            }
        }
        sb.append("</ul>");

        return sb.toString();
    }

    private String getHTMLChangeLog(Resources resources) {
        StringBuilder html = new StringBuilder();
        html.append("<html><head>")
                .append(getStyle())
                .append("</head><body>");
        // Try-with-resources closes the parser. On a parse or read error the error is logged and
        // whatever releases were already appended are still returned inside the closing tags.
        try (XmlResourceParser xml = resources.getXml(R.xml.changelog)) {
            for (int eventType = xml.getEventType();
                 eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                // Every release element in the resource is rendered, in document order.
                if (eventType == XmlPullParser.START_TAG && xml.getName().equals(RELEASE_TAG)) {
                    html.append(parseReleaseTag(xml));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Crashlytics.logException(e);
            Log.e(TAG, e.getMessage(), e);
        }
        html.append("</body></html>");
        return html.toString();
    }

    /**
     * When the flag is false the dialog shows even for a version already recorded, for example
     * when the user opens the change log by hand.
     */
    public void show(boolean dontShowIfThisVersionIsAlreadyShown) {
        final String currentVersion = NavigateUtils.getAppVersion(context);
        if (StringUtils.isEmpty(currentVersion)) {
            return;
        }

        // On a first run nothing is stored yet, so the current version is recorded and no dialog
        // appears; a fresh install never sees the log.
        if (firstTimeEnter(context)) {
            setCurrentVersion(context, currentVersion);
            return;
        } else if (dontShowIfThisVersionIsAlreadyShown && changeLogShowed(context, currentVersion)) {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.changelog, null);
        if (view != null) {
            Resources resources = context.getResources();
            final String appName = resources.getString(R.string.app_name);

            // With app name A and version 2.1 the title reads "A v2.1".
            String versionMessage = String.format("%s v%s", appName, currentVersion);
            String html = getHTMLChangeLog(resources);
            if (StringUtils.isEmpty(html)) {
                Toast.makeText(context, "Could not load change log", Toast.LENGTH_SHORT).show();
                return;
            }

            WebView webView = (WebView) view.findViewById(R.id.webView);
            Button rateButton = (Button) view.findViewById(R.id.rateButton);
            rateButton.setOnClickListener(v ->
                    NavigateUtils.toGooglePlay(context)
            );
            // The HTML is passed inline with its MIME type and encoding rather than loaded from a
            // URL.
            webView.loadData(html, "text/html", "utf-8");
            new AlertDialog.Builder(context)
                    .setTitle(versionMessage)
                    .setView(view)
                    .setPositiveButton(R.string.close, (dialog, id) ->
                            dialog.dismiss()
                    )
                    .create()
                    .show();
        }
        // Records the version after showing, so a later call with the flag set returns early; the
        // guard avoids rewriting the same version and re-triggering calendar sync.
        if (!changeLogShowed(context, currentVersion)) {
            setCurrentVersion(context, currentVersion);
        }
    }

    private boolean changeLogShowed(Context context, String currentVersion) {
        String version = SettingsUtils.getAppVersion(context);
        // An empty stored version counts as not shown.
        return !StringUtils.isEmpty(version) && version.equals(currentVersion);
    }

    private void setCurrentVersion(Context context, String currentVersion) {
        SettingsUtils.setAppVersion(context, currentVersion);
        // Because this runs whenever a new version is recorded, calendar sync is started on first
        // run and after each version change.
        if (SettingsUtils.isCalendarSyncEnabled(context)) {
            new CalendarSyncHelper(context).addAccountAndSync();
        }
    }

    private boolean firstTimeEnter(Context context) {
        return StringUtils.isEmpty(SettingsUtils.getAppVersion(context));
    }

    /**
     * Fixed CSS placed in the head to size headings and list items.
     */
    private String getStyle() {
        return "<style type=\"text/css\">h1 { margin-left: 0px; font-size: 12pt; }"
                + "li { margin-left: 0px; font-size: 9pt;}ul { padding-left: 30px;}</style>";
    }
}
