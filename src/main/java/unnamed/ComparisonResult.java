/*
 * Builds a comparison chain: start() returns the EQUAL state, and each compare call on that state
 * either keeps EQUAL or moves to the shared LESS or GREATER instance. Those two return themselves
 * from every compare call, so later keys are skipped once an earlier one has decided. result()
 * ends the chain with -1, 0 or 1. The three states are shared singletons, so a chain allocates
 * nothing, and the private constructor allows subclasses only inside this class.
 */
package unnamed;

import java.util.Comparator;

public abstract class ComparisonResult {
  public abstract ComparisonResult compareInt(int left, int right);
  public abstract ComparisonResult compareLong(long left, long right);
  public abstract <T> ComparisonResult compareObjects(
      T left, T right, Comparator<T> comparator);
  public abstract ComparisonResult compareFalseFirst(boolean left, boolean right);
  public abstract ComparisonResult compareTrueFirst(boolean left, boolean right);
  public abstract int result();
  
  /**
   * Shared instance reached whenever a comparison gives a negative sign; its result() is -1.
   */
  private static final ComparisonResult LESS = new SignedResult(-1);
  /**
   * The only state that still looks at its arguments; each compare method turns the sign it gets
   * into one of the three shared states.
   */
  private static final ComparisonResult EQUAL = new ComparisonResult() {
    @Override
    public ComparisonResult compareInt(int left, int right) {
      return fromSign(vt0.d(left, right));
    }

    @Override
    public ComparisonResult compareLong(long left, long right) {
      return fromSign(z01.a(left, right));
    }

    @Override
    public <T> ComparisonResult compareObjects(
        T left, T right, Comparator<T> comparator) {
      return fromSign(comparator.compare(left, right));
    }

    @Override
    public ComparisonResult compareFalseFirst(boolean left, boolean right) {
      return fromSign(gj.a(left, right));
    }

    @Override
    public ComparisonResult compareTrueFirst(boolean left, boolean right) {
      // Passes the arguments in the opposite order to compareFalseFirst, which is all that
      // separates the two methods.
      return fromSign(gj.a(right, left));
    }

    @Override
    public int result() {
      return 0;
    }
    
    ComparisonResult fromSign(int sign) {
      // Only the sign matters: -7 maps to LESS, 0 to EQUAL and 3 to GREATER, so comparators
      // returning any magnitude give the same result().
      return sign < 0 ? LESS : sign > 0 ? GREATER : EQUAL;
    }
  };
  
  /**
   * Declared after EQUAL, which is fine because EQUAL reads GREATER only inside fromSign, after
   * class initialization has finished.
   */
  private static final ComparisonResult GREATER = new SignedResult(1);
  
  /**
   * Each chain starts from EQUAL; the first compare call with a nonzero sign fixes the final
   * result.
   */
  public static ComparisonResult start() {
    return EQUAL;
  }
  
  private ComparisonResult() {}
  
  // Once a comparison has decided the order, every further comparison is ignored.
  private static final class SignedResult extends ComparisonResult {
    /**
     * -1 for LESS and 1 for GREATER; result() returns it unchanged.
     */
    final int value;
    
    SignedResult(int value) {
      this.value = value;
    }
    
    @Override
    public ComparisonResult compareInt(int left, int right) {
      return this;
    }

    @Override
    public ComparisonResult compareLong(long left, long right) {
      return this;
    }

    @Override
    public <T> ComparisonResult compareObjects(
        T left, T right, Comparator<T> comparator) {
      return this;
    }

    @Override
    public ComparisonResult compareFalseFirst(boolean left, boolean right) {
      return this;
    }

    @Override
    public ComparisonResult compareTrueFirst(boolean left, boolean right) {
      return this;
    }

    @Override
    public int result() {
      return value;
    }
  }
}
