/*
 * A GridLayoutManager with a span count of four for the two constructors used from code, while the
 * XML constructor reads its span count from attributes. Any IndexOutOfBoundsException thrown
 * during layout is printed and swallowed, so that layout pass ends without crashing the app.
 */
package com.fm.studio.source;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class WrapContentGridLayoutManager extends GridLayoutManager {
    public WrapContentGridLayoutManager(Context context) {
        super(context, 4);
    }

    public WrapContentGridLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, 4, orientation, reverseLayout);
    }

    public WrapContentGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
