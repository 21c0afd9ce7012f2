/*
 * Asks each home-screen widget provider to refresh itself. updateWidgetState sends one explicit
 * broadcast carrying WidgetProvider.UPDATE_ACTION to each provider class in WIDGETS, in list
 * order.
 */
package com.dravevia.bithdayapp.controller.service.impl;

import android.content.Context;
import android.content.Intent;

import com.dravevia.bithdayapp.controller.service.WidgetUpdateService;
import com.dravevia.bithdayapp.view.widget.LargeWidgetProvider;
import com.dravevia.bithdayapp.view.widget.MediumWidgetProvider;
import com.dravevia.bithdayapp.view.widget.WidgetProvider;
import com.dravevia.bithdayapp.view.widget.WidgetProvider3x2;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class WidgetUpdateServiceImpl implements WidgetUpdateService {
    private static final String TAG = WidgetUpdateServiceImpl.class.getSimpleName();
    /**
     * Only classes listed here receive update broadcasts, so a new widget provider must be added
     * to this list.
     */
    private static final List<Class<? extends WidgetProvider>> WIDGETS = Arrays.asList(MediumWidgetProvider.class
            , LargeWidgetProvider.class, WidgetProvider3x2.class);

    private Context context;

    @Inject
    public WidgetUpdateServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public void updateWidgetState() {
        for (final Class<? extends WidgetProvider> widget : WIDGETS) {
            // An explicit component intent reaches only that provider, and explicit broadcasts
            // still reach manifest-declared receivers on Android 8 and later.
            final Intent intent = new Intent(context, widget);
            intent.setAction(WidgetProvider.UPDATE_ACTION);
            // sendBroadcast is asynchronous, so this loop returns before any widget has redrawn.
            context.sendBroadcast(intent);
        }
    }
}
