/*
 * Checked exception that carries only a message.
 */
package unnamed;

public class EncoderException extends Exception {
    EncoderException(String message) {
        super(message);
    }
}
