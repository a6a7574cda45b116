// Stand-in for MPAndroidChart's Legend (not served): the pie chart draws no legend while it is
// disabled.
package com.github.mikephil.charting.components;

public class Legend {
    /**
     * Never read, so no legend is drawn even when enabled, unlike the library.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
