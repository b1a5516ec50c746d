package unnamed;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class PathOperationList {
  private final List<PathOperation> operations = new ArrayList<>();

  void addOperation(final PathOperation op) {
      operations.add(op);
  }

  public void applyTo(final Path dst) {
      // Replays in insertion order, so the first operation added is applied first.
      for (int i = 0; i < operations.size(); ++i) {
          PathOps.applyOperation(dst, operations.get(i));
      }
  }
}
