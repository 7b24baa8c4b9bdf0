/*
 * Checks the trace sequence: starting at 999999 it returns that value and then wraps to 1, and
 * starts of 0 or 1000000 are refused, leaving 1 to 999999.
 */
package ve.com.solab.iso8583.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SimpleTraceGeneratorTest {

	@Test
	public void wrapsAfter999999AndRefusesStartsOutOfRange() {
		SimpleTraceGenerator generator = new SimpleTraceGenerator(999999);
		assertEquals(999999, generator.nextTrace());
		assertEquals(1, generator.nextTrace());
		assertThrows(IllegalArgumentException.class, () -> new SimpleTraceGenerator(0));
		assertThrows(IllegalArgumentException.class, () -> new SimpleTraceGenerator(1000000));
	}
}
