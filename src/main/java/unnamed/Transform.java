/*
 * Function from one P1 argument to an R, which is also a Producer of R.
 */
package unnamed;

public interface Transform<P1, R> extends Producer<R> {

    R invoke(P1 p);

}
