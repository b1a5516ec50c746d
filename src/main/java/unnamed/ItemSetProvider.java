/*
 * Provider contract that adds a set of load options to the base provider.
 */
package unnamed;

import java.util.Set;

public interface ItemSetProvider  extends BaseProvider {
    Set<LoadOptions> getItems();
}
