// Stand-in for joda-time-android (its .aar is unusable here): joda-time's own jar carries the zone
// data and takes the default zone from the platform, so init has nothing to do.
package net.danlew.android.joda;

import android.content.Context;

public final class JodaTimeAndroid {

    private JodaTimeAndroid() {
    }

    public static void init(Context context) {
    }
}
