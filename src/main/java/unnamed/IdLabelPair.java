/*
 * Immutable pair of an int id and a String label, both set once in the constructor and read
 * through getters.
 */
package unnamed;

public class IdLabelPair {

    private final int id;

    private final String label;

    public IdLabelPair(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getId() {
        return id;
    }
}
