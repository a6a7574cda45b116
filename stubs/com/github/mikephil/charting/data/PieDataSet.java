// Stand-in for MPAndroidChart's PieDataSet (not served): the slices and the colours they are
// drawn in, cycling through the colours when there are more slices. Slices are drawn without
// gaps, value labels or a selection shift, so those settings are accepted and not kept.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet {
    public final List<PieEntry> entries;
    public int[] colors = {0xff0e91a1};

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    /**
     * This and the next two setters store nothing here, while MPAndroidChart keeps each setting.
     */
    public void setDrawValues(boolean drawValues) {
    }

    public void setSliceSpace(float sliceSpace) {
    }

    public void setSelectionShift(float selectionShift) {
    }
}
