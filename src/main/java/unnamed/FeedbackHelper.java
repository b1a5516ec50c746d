package unnamed;

/**
 * Feedback support: screens that can describe their current file for a feedback report.
 */
public class FeedbackHelper {
    /** A screen that adds a one-line description of its current media to feedback. */
    public interface InfoProvider {
        String getDebugInfo();
    }
}
