// Stand-in for Google Analytics' Logger (no registry serves it): the log level is ignored.
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);
}
