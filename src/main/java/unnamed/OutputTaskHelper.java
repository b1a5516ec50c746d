package unnamed;

/** Runs an output task for a screen and reports through OutputListener (held by BaseOutputActivity). */
public class OutputTaskHelper {
}
