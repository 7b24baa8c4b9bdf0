/*
 * Exercises the driver's helpers without any network: binary-bitmap framing with its length header
 * and the way back, copying a received message into a confirmation of another type, and XML output
 * from a CryptoMessage.
 */
package ve.com.novared.crypto.driver;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.List;

import org.junit.Test;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.parse.ConfigParser;

import ve.com.novared.model.vo.CryptoConstant;
import ve.com.novared.model.vo.CryptoError;
import ve.com.novared.model.vo.CryptoMessage;

public class CryptoDriverSingletonTest {

	private final CryptoDriverSingleton driver = CryptoDriverSingleton.getInstance("config_files/crypto_server.txt");

	private IsoMessage request() throws IOException {
		// The factory from config.xml writes the bitmap as text, which is what the size check
		// below relies on.
		IsoMessage message = ConfigParser.createFromClasspathConfig("config_files/config.xml").newMessage(0x100);
		message.setValue(CryptoConstant.PROCCODE, "000000", IsoType.NUMERIC, 6);
		message.setValue(CryptoConstant.ACCOUNTNUMBER, "4000123412341234", IsoType.LLVAR, 0);
		message.setValue(CryptoConstant.SERVICECODE, "SERVICIO-01", IsoType.LLVAR, 0);
		return message;
	}

	@Test
	public void binaryBitmapGoesAndComesBackWithOrWithoutTheSecondaryBitmap() throws IOException {
		IsoMessage primaryOnly = request();
		// Dropping SERVICECODE removes the only field above 64, so this copy carries the primary
		// bitmap alone.
		primaryOnly.removeFields(CryptoConstant.SERVICECODE);
		for (IsoMessage message : new IsoMessage[] { request(), primaryOnly }) {
			String iso = new String(message.writeData());
			List<Byte> pimped = driver.pimpMyIso(iso);
			// Each 64-bit bitmap is 16 text characters that pimpMyIso packs into 8 bytes, so the
			// size drops by 8 with the primary bitmap only and by 16 with both bitmaps.
			assertEquals(iso.length() - (message == primaryOnly ? 8 : 16), pimped.size());

			String header = driver.getLengthHeader(pimped);
			// The header is the binary size as six zero-padded digits, for example 000123.
			assertEquals(String.format("%06d", pimped.size()), header);

			List<Byte> received = driver.stringToList(header);
			received.addAll(pimped);
			// unPimpMyIso takes the header plus the binary body and gives back the header followed
			// by the original text form, so the round trip loses nothing.
			assertEquals(header + iso, new String(driver.unPimpMyIso(received)));
		}
	}

	@Test
	public void confirmationCopiesEveryFieldIntoTheNewType() throws IOException {
		IsoMessage received = request();
		IsoMessage confirm = driver.createConfirmMessage(0x220, received);
		assertEquals(0x220, confirm.getType());
		// Field 1 is skipped because it is the secondary bitmap, not a data field.
		for (int i = 2; i <= 128; i++) {
			if (received.hasField(i)) {
				assertEquals(received.getField(i).toString(), confirm.getField(i).toString());
			}
		}
	}

	@Test
	public void xmlNamesKnownFieldsAndNumbersTheOthers() throws CryptoError {
		CryptoMessage message = new CryptoMessage();
		message.addValue(CryptoConstant.ACCOUNTNUMBER, "4000123412341234", "ACCOUNTNUMBER");
		message.addValue(CryptoConstant.PROCCODE, "000000", "PROCCODE");
		message.addValue(CryptoConstant.RESPONSECODE, "00", "RESPONSECODE");
		// Mapped fields come out under their output names, while PROCCODE has no name and is
		// written under its field number, 3.
		assertEquals("<result><account_number>4000123412341234</account_number><3>000000</3>"
				+ "<response_code>00</response_code></result>", driver.genXML(message));
	}
}
