package com.soldario.aiCharts.Base;

/** Range of double values. */
public final class DoubleRange {

    /**
     * defines min value.
     */
    public double Minimum;
    /**
     * defines max value.
     */
    public double Maximum;

    /**
     * constructor.
     * @param min min value
     * @param max max value
     */
    public DoubleRange(final double min, final double max) {
        set(min, max);
    }

    /**
     * constructor empty. Initialize invalid range e.g. Min and Max initialized by NaN.
     * @hide
     */
    /* package */DoubleRange() {
        // Both bounds are NaN, so isValid() is false until set() is called.
        setInvalid();
    }

    /** check if current range is valid. */
    boolean isValid() {
        return !Double.isNaN(Minimum) && !Double.isNaN(Maximum);
    }

    void setInvalid() {
        Minimum = Double.NaN;
        Maximum = Double.NaN;
    }

    /**
     * helper for range change.
     * @param min min value
     * @param max max value
     */
    public void set(final double min, final double max) {
        // Arguments are ordered so that Minimum <= Maximum. For example, set(5, 2) stores [2, 5].
        // A NaN in either argument leaves a NaN bound, so the range becomes invalid.
        if (min < max) {
            Minimum = min;
            Maximum = max;
        } else {
            Minimum = max;
            Maximum = min;
        }
    }

    /**
     * returns center value of the range.
     * @return range center value
     */
    public double center() {
        return 0.5 * (Maximum + Minimum);
    }

    /**
     * give as access to range delta.
     * @return delta: <b>[Maximum - Minimum]</b>.
     **/
    public double getDelta() {
        return Maximum - Minimum;
    }

    /**
     * extends the range by min and max values.
     * @param min min
     * @param max max
     * @return extended range as a new instance, without side-effects
     */
    public DoubleRange union(final double min, final double max) {
        // NaN comparisons are false. An invalid range therefore stays invalid, and a NaN argument
        // keeps this range's bound.
        final double minValue = min < Minimum ? min : Minimum;
        final double maxValue = max > Maximum ? max : Maximum;

        return new DoubleRange(minValue, maxValue);
    }

    /**
     * extends the range.
     * @param value value to be appointed
     * @return extended range as a new instance, without side-effects
     */
    public DoubleRange union(final double value) {
        final double minValue = value < Minimum ? value : Minimum;
        final double maxValue = value > Maximum ? value : Maximum;

        return new DoubleRange(minValue, maxValue);
    }

    /**
     * extends the range.
     * @param range range to be appointed
     * @return extended range as a new instance, without side-effects
     */
    public DoubleRange union(final DoubleRange range) {
        return union(range.Minimum, range.Maximum);
    }

    /**
     * static form of the <b>union</b> method.
     * @param range1 first range
     * @param range2 second range
     * @return union of both ranges, or the one that is present.
     */
    public static DoubleRange union(final DoubleRange range1, final DoubleRange range2) {
        // If one range is null, the other is returned as is, not as a new instance. If both are
        // null, the result is null.
        DoubleRange result = range2;

        if (range1 != null) {
            if (range2 == null) {
                result = range1;
            } else {
                result = range1.union(range2);
            }
        }

        return result;
    }

    /**
     * helper method. Interpolates the source range by factor.
     * @param fraction value to be interpolated in range of [0, 1]
     * @return value in absolute range
     */
    public double interpolate(final double fraction) {
        // The fraction is not clamped, so values outside [0, 1] land beyond the range.
        return Minimum + (Maximum - Minimum) * fraction;
    }

    /**
     * helper method. extrapolates value by source range.
     * @param value value to by interpolated in range of [range.min, range.max].
     * @return value in interpolated range
     */
    public double extrapolate(final double value) {
        // This is the inverse of interpolate. On [10, 20], 12.5 maps to 0.25. A zero-width range
        // divides by zero.
        return (value - Minimum) / (Maximum - Minimum);
    }

}
