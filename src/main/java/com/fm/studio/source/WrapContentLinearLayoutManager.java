/*
 * Keeps a vertical RecyclerView list from crashing when the adapter's data changes between an
 * update and the next layout pass. onLayoutChildren hands layout to LinearLayoutManager and
 * catches only IndexOutOfBoundsException, so any other exception still propagates.
 */
package com.fm.studio.source;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical list that, like WrapContentGridLayoutManager, survives an IndexOutOfBoundsException
 * thrown while laying out children after the adapter's data changed under it.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Logged and swallowed, leaving that layout pass unfinished instead of crashing.
        try {
            super.onLayoutChildren(recycler, state);
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
