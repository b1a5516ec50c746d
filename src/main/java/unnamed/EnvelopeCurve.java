/*
 * Stores a piecewise-linear curve over positions 0 to 1 as parallel sorted arrays of positions and
 * amplitudes, and uses the area under it as the phase of a periodic waveform. Points are added one
 * at a time with addPoint, which keeps both arrays sorted but zeroes the cumulative area table.
 * normalize must therefore run after the last point before integralAt returns real values.
 * shapeValueAt and derivativeAt both turn the area up to a position, plus a phase, into a cycle
 * count and pass it to a waveform chosen by shapeType.
 */
package unnamed;

import java.util.Arrays;

public class EnvelopeCurve {
    int shapeType;
    /**
     * Running trapezoid area from positions[0] up to each point; filled only by normalize and
     * reset to zeros by addPoint.
     */
    double[] integral;
    float[] amplitudes = new float[0];
    String shapeName;
    Waveform shapeFunction;
    double[] positions = new double[0];
    double tau = 2 * Math.PI;
    private boolean normalized = false;

    /**
     * Finds the insertion point by binary search; an equal existing position is found directly and
     * the new point goes before it. Example: positions {0, 1} and position 0.5 give -2 from the
     * search, so index 1.
     */
    public void addPoint(double position, float amplitude) {
        final int newSize = this.amplitudes.length + 1;
        int indexToInsert = Arrays.binarySearch(this.positions, position);
        if (indexToInsert < 0) {
            indexToInsert = -indexToInsert-1;
        }
        this.positions = Arrays.copyOf(this.positions, newSize);
        this.amplitudes = Arrays.copyOf(amplitudes, newSize);
        // The new table stays all zeros until normalize runs again.
        this.integral = new double[newSize];
        // Shifts the tail right by one slot; the last slot, added by copyOf, receives the old
        // final element.
        System.arraycopy(positions, indexToInsert, positions, indexToInsert+1, newSize - indexToInsert - 1);
        System.arraycopy(amplitudes, indexToInsert, amplitudes, indexToInsert+1, newSize - indexToInsert - 1);
        positions[indexToInsert] = position;
        amplitudes[indexToInsert] = amplitude;
        normalized = false;
    }
    /**
     * Clamps just inside the open interval, then returns an exact match or interpolates linearly
     * between the neighbours. Example: points (0, 1) and (1, 3) at 0.5 give slope 2 and value 1 +
     * 2*0.5 = 2.
     */
    double valueAt(double position) {
        double value = 0;
        if (position <= 0)
            position = 0.00001;
        else if (position >= 1)
            position = 0.999999;
        final int index = Arrays.binarySearch(positions, position);
        if (index > 0)
            return amplitudes[index];
        if (index != 0) {
            final int upper = -index - 1;
            final float k2 = amplitudes[upper];
            final int lower = upper - 1;
            final float k1 = amplitudes[lower];
            final double p2 = positions[upper];
            final double p1 = positions[lower];
            final double sur = (k2 - k1)/(p2 - p1);
            value = k1 - sur*p1 + position*sur;
        }
        return value;
    }

    /**
     * Adds the exact area of the linear segment from the lower neighbour up to position onto the
     * stored area at that neighbour. Example: with points (0, 1) and (1, 3), position 0.5 gives 0
     * + 1*0.5 + 2*(0.25 - 0)/2 = 0.75.
     */
    double integralAt(double position) {
        double value = 1;
        if (position < 0)
            position = 0;
        else if (position > 1)
            position = 1;
        final int index = Arrays.binarySearch(positions, position);
        if (index > 0)
            return integral[index];
        else if (index == 0)
            return 0;
        final int upper = -index - 1;
        final float k2 = amplitudes[upper];
        final int lower = upper - 1;
        final float k1 = amplitudes[lower];
        final double p2 = positions[upper];
        final double p1 = positions[lower];
        final double sur = (k2 - k1)/(p2 - p1);
        value = integral[lower] + (k1 - sur*p1)*(position - p1)
                +  sur*(position*position - p1*p1)/2.0;
        return value;
    }
    /**
     * Scales each built-in waveform's slope by v, the curve value at position plus defaultValue;
     * the square wave (case 1) is flat, so it returns 0.
     */
    public double derivativeAt(double position, double phase, double defaultValue) {
        final double integral = phase + this.integralAt(position);
        double v = this.valueAt(position) + defaultValue;
        // shapeType 7 uses the custom shapeFunction; other values select built-in waveforms
        switch(shapeType) {
            case 2:
                return 4.0*v*Math.signum((4.0*integral + 3.0) % 4.0 - 2.0);
            case 1:
                return 0;
            case 3:
                return 2.0*v;
            case 4:
                return -2.0*v;
            case 6:
                return 4.0*v*((4.0*integral + 2.0) % 4.0 - 2.0);
            case 5:
                return -tau*v*Math.sin(tau*integral);
            case 7:
                return shapeFunction.derivative(integral%1.0, 0);
            default:
                return v*tau*Math.cos(tau*integral);
        }
    }

    /**
     * Converts the area up to position, plus phase, into a point in the cycle; whole cycles wrap
     * through the remainder operators. Example: case 3 at integral 0.25 gives (0.5 + 1) % 2 - 1 =
     * 0.5, and case 1 gives +1 in the first half of each cycle and -1 in the second.
     */
    public double shapeValueAt(double position, double phase) {
        final double integral = this.integralAt(position) + phase;
        double value;
        switch(shapeType) {
            default:
                return Math.sin(tau*integral);
            case 5:
                return Math.cos(tau*integral);
            case 2:
                value = Math.abs((4.0*integral + 1.0) % 4.0 - 2.0);
                return 1 - value;
            case 6:
                value = 1 - Math.abs((4.0*integral) % 4.0 - 2.0);
                return 1.0 - value*value;
            case 3:
                return (2.0*integral + 1.0) % 2.0 - 1;
            case 4:
                value = (2.0*integral + 1.0) % 2.0;
                return 1.0 - value;
            case 1:
                return Math.signum(0.5 - (integral % 1.0));
            case 7:
                return shapeFunction.value(integral % 1.0, 0);
        }
    }

    /**
     * Scales the amplitudes so the trapezoid area under the curve equals the sum of the amplitudes
     * before scaling, then rebuilds integral. Example: points (0, 1) and (1, 3) have sum 4 and
     * area 2, so norm is 2, the amplitudes become 2 and 6, and integral becomes {0, 4}.
     */
    public void normalize() {
        double sum = 0;
        for (int i = 0; i < this.amplitudes.length; i++)
            sum += this.amplitudes[i];
        double rectSum = 0;
        for (int i = 1; i < this.amplitudes.length; i++) {
            float c = 0.5f*(this.amplitudes[i-1] + this.amplitudes[i]);
            rectSum += (this.positions[i] - this.positions[i-1])*c;
        }
        final double norm = sum/(rectSum);
        for (int i = 0; i < this.amplitudes.length; i++)
            this.amplitudes[i] *= norm;
        this.integral[0] = 0;
        for (int i = 1; i < this.amplitudes.length; i++) {
            final float c = 0.5f*(this.amplitudes[i-1] + this.amplitudes[i]);
            this.integral[i] = this.integral[i-1] + (this.positions[i] - this.positions[i-1])*c;
        }
        this.normalized = true;
    }

    /**
     * The waveform is looked up only for a non-null name; a null name keeps any earlier
     * shapeFunction.
     */
    public void setShape(int shapeType, String name) {
        this.shapeType = shapeType;
        this.shapeName = name;
        if (name != null)
            shapeFunction = Waveform.fromName(name);
    }

    @Override
    public String toString() {
        return "pos ="+Arrays.toString(positions) + " period=" + Arrays.toString(amplitudes);
    }

}
