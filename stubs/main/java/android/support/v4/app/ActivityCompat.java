// Stand-in for support-v4's ActivityCompat: replaces r7's class (which lacks requestPermissions), so it
// keeps r7's invalidateOptionsMenu and startActivities (the latter called by r7's TaskStackBuilder).
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {

    public static boolean invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        return true;
    }

    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    /**
     * This always calls the platform method, which exists only from API 23; support-v4 answers
     * older platforms itself.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
