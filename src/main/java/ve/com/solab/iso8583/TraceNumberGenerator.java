package ve.com.solab.iso8583;

/** Interface for classes that generate trace numbers.
 * They are numbers from 1 to 999999, after which they go back to 1 again.
 *
 */
public interface TraceNumberGenerator extends com.solab.iso8583.TraceNumberGenerator {

    /** Returns the next trace number.
     * This method should be thread-safe.
     * @return A number between 1 and 999999.
     */
    int nextTrace();

    /** Returns the last trace number in use. */
    int getLastTrace();
}
