/*
 * Declares a source that returns a list of components of any type.
 */
package unnamed;

import java.util.List;

public interface ComponentProvider {
    List<Component<?>> getComponents();
}
