/*
 * Single-method callback interface that receives a List of cw values.
 */
package unnamed;

import java.util.List;

public interface ItemsListener {

  void onItemsUpdated(List<cw> items);
}
