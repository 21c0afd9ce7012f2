/*
 * Large widget size: the shared widget drawn with the large layout and six event rows.
 */
package com.dravevia.bithdayapp.view.widget;

import com.dravevia.R;

public class LargeWidgetProvider extends WidgetProvider {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_layout_large;
    }

    @Override
    protected int getRowCount() {
        return 6;
    }
}
