/*
 * Measures the drawer layout at exactly the size its parent offers, whatever mode the parent
 * measured with, because DrawerLayout insists on exact specs. Under AT_MOST, as from a
 * wrap_content parent, it fills all the offered space.
 */
package com.fm.studio.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

public class EasyDrawerLayout extends DrawerLayout {

    public EasyDrawerLayout(Context context) {
        super(context);
    }

    public EasyDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(
                View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY);

        super.onMeasure(width, height);
    }
}
