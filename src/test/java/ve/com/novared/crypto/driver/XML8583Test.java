/*
 * Checks that the XML8583 singleton's maps give each field its type name and maximum length, the
 * input names accepted for it, and the field number for an output tag.
 */
package ve.com.novared.crypto.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ve.com.novared.model.vo.CryptoConstant;

public class XML8583Test {

	@Test
	public void givesTypeLengthAndNamesOfTheFields() {
		XML8583 xml = XML8583.getInstance();
		assertEquals("LLVAR", xml.type_relation.get(CryptoConstant.ACCOUNTNUMBER));
		// For an LLVAR field, 19 is the maximum length and not a fixed one.
		assertEquals(Integer.valueOf(19), xml.length_relation.get(CryptoConstant.ACCOUNTNUMBER));
		assertEquals("NUMERIC", xml.type_relation.get(CryptoConstant.AMOUNT));
		assertEquals(Integer.valueOf(12), xml.length_relation.get(CryptoConstant.AMOUNT));
		assertEquals("DATE10", xml.type_relation.get(CryptoConstant.DATE10));
		assertTrue(xml.field_relation_input.get(CryptoConstant.AMOUNT).contains("AMOUNT"));
		// An input field can be known under a name unlike its constant, here CARDTO for
		// USERCOMPANY.
		assertTrue(xml.field_relation_input.get(CryptoConstant.USERCOMPANY).contains("CARDTO"));
		assertEquals(Integer.valueOf(CryptoConstant.RESPONSECODE), xml.field_relation_output.get("response_code"));
	}
}
