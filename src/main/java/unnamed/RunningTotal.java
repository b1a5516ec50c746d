/*
 * Keeps a float sum and an item count; halving both near overflow leaves their ratio nearly
 * unchanged.
 */
package unnamed;

public class RunningTotal {

    private float total;
    private int count;

    public void add(float f) {
        float tempTotal = total + f;
        int newCount = count + 1;
        // Halve both values before the count overflows.
        if (newCount == Integer.MAX_VALUE) {
            tempTotal = tempTotal / 2.0f;
            // Integer division, so 2147483647 becomes 1073741823.
            newCount = newCount / 2;
        }
        total = tempTotal;
        count = newCount;
    }
}
