/*
 * Checks how CryptoMessage checks and formats values as they are added: exact lengths for fixed
 * numeric fields, zero-padding of digits, maximum lengths for variable fields, and decimal amounts
 * converted to cents.
 */
package ve.com.novared.model.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CryptoMessageTest {

	@Test
	public void fixedNumericFieldsNeedTheirExactLength() throws CryptoError {
		CryptoMessage message = new CryptoMessage("000000", "001", null);
		assertEquals("000000", message.getIsoFields().get(CryptoConstant.PROCCODE));
		// A wrong length is rejected even when every character is a digit, and the error names the
		// field by the name given.
		CryptoError named = assertThrows(CryptoError.class, () -> message.addValue(CryptoConstant.PROCCODE, "12", "PROCCODE"));
		assertEquals("Error de formato en el campo: [PROCCODE], del tipo: NUMERIC", named.getMessage());
		// With an empty name the error names the field by its number, 11 here.
		CryptoError numbered = assertThrows(CryptoError.class, () -> message.addValue(CryptoConstant.SECURITYTOKEN, "12345a", ""));
		assertEquals("Error de formato en el campo: [11], del tipo: NUMERIC", numbered.getMessage());
	}

	@Test
	public void alphaPadsDigitsAndVariableFieldsKeepTheirMaximum() throws CryptoError {
		CryptoMessage message = new CryptoMessage(0x200);
		// The digit string "7" is left-padded to the field's three characters, giving "007".
		message.addValue(CryptoConstant.EVENTCODE, "7", "EVENTCODE");
		// A value with a letter is kept as given, without padding.
		message.addValue(CryptoConstant.LOGCODE, "A1", "LOGCODE");
		message.addValue(CryptoConstant.SERVICECOMPANY, "12345678901", "SERVICECOMPANY");
		assertEquals("007", message.getIsoFields().get(CryptoConstant.EVENTCODE));
		assertEquals("A1", message.getIsoFields().get(CryptoConstant.LOGCODE));
		assertEquals("12345678901", message.getIsoFields().get(CryptoConstant.SERVICECOMPANY));
		// SERVICECOMPANY accepts 11 characters and rejects 12.
		assertThrows(CryptoError.class, () -> message.addValue(CryptoConstant.SERVICECOMPANY, "123456789012", "SERVICECOMPANY"));
	}

	@Test
	public void decimalValuesGoInCents() throws CryptoError {
		CryptoMessage message = new CryptoMessage();
		message.addDecimalValue(CryptoConstant.AMOUNT, "10.50", "AMOUNT");
		// The value is stored unpadded, as "1050", and padding to 12 digits happens only on the
		// wire.
		assertEquals("1050", message.getIsoFields().get(CryptoConstant.AMOUNT));
		message.addDecimalValue(CryptoConstant.AMOUNT, "25000000.00", "AMOUNT");
		assertEquals("2500000000", message.getIsoFields().get(CryptoConstant.AMOUNT));
		assertThrows(CryptoError.class, () -> message.addDecimalValue(CryptoConstant.AMOUNT, "abc", "AMOUNT"));
		// In cents this becomes 10000000000000, fourteen digits, longer than AMOUNT's twelve.
		assertThrows(CryptoError.class, () -> message.addDecimalValue(CryptoConstant.AMOUNT, "100000000000", "AMOUNT"));
	}
}
