/*
 * Medium widget size: the shared widget with the medium layout and four event rows.
 */
package com.dravevia.bithdayapp.view.widget;

import com.dravevia.R;

public class MediumWidgetProvider extends WidgetProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_layout_medium;
    }

    @Override
    protected int getRowCount() {
        return 4;
    }
}
