/*
 * Exception carrying only a message, passed straight to its base class.
 */
package unnamed;

public class MessageException extends BaseException {
    public MessageException(String msg) {
        super(msg);
    }
}
