/*
 * Unchecked exception that adds no message, fields or behaviour; callers can only tell it apart by
 * its type.
 */
package unnamed;

public class AudioException extends RuntimeException{
}
