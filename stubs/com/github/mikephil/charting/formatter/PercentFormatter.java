// Stand-in for MPAndroidChart's PercentFormatter (not served): value labels as percentages.
package com.github.mikephil.charting.formatter;

/**
 * Empty here, while MPAndroidChart's version formats values with a percent sign.
 */
public class PercentFormatter {
}
