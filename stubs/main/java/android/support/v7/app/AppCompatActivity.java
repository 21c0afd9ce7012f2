// Stand-in for appcompat-v7's AppCompatActivity (no registry serves it): a support-v4 FragmentActivity
// whose support action bar wraps the platform one.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    /**
     * Null when the theme gives the window no platform action bar.
     */
    public ActionBar getSupportActionBar() {
        // Builds a new wrapper on each call, unlike appcompat, which keeps one action bar per
        // activity.
        final android.app.ActionBar actionBar = getActionBar();
        return actionBar != null ? new ActionBar(actionBar) : null;
    }
}
