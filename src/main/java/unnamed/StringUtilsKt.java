/*
 * Two string helpers: drop rejects a negative n and then returns a substring starting at an index
 * taken from ro1.c(n, length), and reversed builds a new StringBuilder holding the characters in
 * reverse order.
 */
package unnamed;

class StringUtilsKt extends z42 {

    public static final String drop(String $this$drop, int n) {
        rt0.e($this$drop, "<this>");
        // A negative count fails here with IllegalArgumentException before any substring is taken;
        // n = 0 passes.
        boolean nonNegative = (n >= 0);
        if (!nonNegative) {
            throw new IllegalArgumentException(("Requested character count " + n + " is less than zero.").toString());
        }
        String result = $this$drop.substring(ro1.c(n, $this$drop.length()));
        rt0.d(result, "this as java.lang.String).substring(startIndex)");
        return result;
    }

    public static CharSequence reversed(CharSequence charSequence) {
        rt0.e(charSequence, "<this>");
        // StringBuilder.reverse keeps surrogate pairs in order, so a character outside the Basic
        // Multilingual Plane stays intact.
        StringBuilder reversed = new StringBuilder(charSequence).reverse();
        rt0.d(reversed, "StringBuilder(this).reverse()");
        return reversed;
    }
}
