/*
 * Gives readable names to two statics inherited from b90, passing each argument unchanged to b90.a
 * and b90.b.
 */
package unnamed;

public final class ExceptionUtils extends b90 {
  public static void addSuppressedException(Throwable originalException, Throwable suppressed) {
    b90.a(originalException, suppressed);
  }

  public static String getStackTraceString(Throwable throwable) {
    return b90.b(throwable);
  }
}
