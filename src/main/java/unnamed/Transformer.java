/*
 * Single-method contract that maps one Payload to another.
 */
package unnamed;

public interface Transformer {
    Payload transform(Payload resource);
}
