/*
 * Callback receiving a work spec identifier and whether it needs rescheduling.
 */
package unnamed;

public interface ChangeListener {
    void onChanged(WorkSpecId workSpecId, boolean needsReschedule);
}
