package ve.com.solab.iso8583.impl;

import ve.com.solab.iso8583.TraceNumberGenerator;

public class SimpleTraceGenerator implements TraceNumberGenerator {

    /** The value that gets incremented each time nextTrace() is called. */
    private int value;

    /** Creates a generator whose first call to nextTrace() returns the given value.
     * @param initialValue The first trace to return. Must be a value between 1 and 999999.
     */
    public SimpleTraceGenerator(final int initialValue) {
        if (initialValue < 1 || initialValue > 999999) {
            throw new IllegalArgumentException("Initial value must be between 1 and 999999");
        }
        // Stored one below the start value so that the first nextTrace() returns initialValue.
        // Before any call, getLastTrace() returns initialValue - 1.
        value = initialValue - 1;
    }

    @Override
	public synchronized int getLastTrace() {
        return value;
    }

    @Override
	public synchronized int nextTrace() {
        value++;
        // After 999999 the sequence wraps to 1, so 0 is never returned.
        if (value > 999999) {
            value = 1;
        }
        return value;
    }

}
