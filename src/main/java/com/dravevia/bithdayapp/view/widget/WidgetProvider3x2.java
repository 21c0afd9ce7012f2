/*
 * The 3x2 widget size: the shared widget with its own layout and three event rows.
 */
package com.dravevia.bithdayapp.view.widget;

import com.dravevia.R;

public class WidgetProvider3x2 extends WidgetProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_layout_3x2;
    }

    @Override
    protected int getRowCount() {
        return 3;
    }
}
