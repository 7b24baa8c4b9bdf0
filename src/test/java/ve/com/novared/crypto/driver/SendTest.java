/*
 * Sends CryptoMessages end to end through the driver to a CryptoServerStub on loopback, which
 * answers with the request's fields and response code 00, then checks the reply.
 */
package ve.com.novared.crypto.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import ve.com.novared.crypto.server.CryptoServerStub;
import ve.com.novared.model.vo.CryptoConstant;
import ve.com.novared.model.vo.CryptoMessage;

public class SendTest {

	private CryptoMessage send(String protocol, CryptoMessage request) throws Exception {
		// The stub takes over the port from the default config, so getInstance() with no arguments
		// connects to it.
		CryptoServerStub server = new CryptoServerStub(9583, protocol); // el puerto de config_files/crypto_server.txt
		server.start();
		try {
			return CryptoDriverSingleton.getInstance().send(request);
		} finally {
			// Closing in finally frees port 9583 for the next test, even when send throws.
			server.close();
		}
	}

	@Test(timeout = 10000) // sin servidor que responda, el driver esperaría sin fin
	public void theServerAnswersWithTheRequestsFields() throws Exception {
		CryptoMessage request = new CryptoMessage("000000", "001", null);
		request.addDecimalValue(CryptoConstant.AMOUNT, "10.50", "AMOUNT");
		request.addValue(CryptoConstant.ACCOUNTNUMBER, "4000123412341234", "ACCOUNTNUMBER");
		// The value is longer than 64 characters, which tests a long variable field.
		request.addValue(CryptoConstant.XML, "<pago><referencia>0001</referencia><monto>10.50</monto></pago>-mas-de-64", "XML");

		CryptoMessage response = send("SSLv3", request);

		assertEquals("00", response.getResponseCode());
		Map<Integer, String> fields = response.getIsoFields();
		// The driver stores 10.50 as 1050 cents, and the 12-digit NUMERIC field zero-pads it on
		// the wire.
		assertEquals("000000001050", fields.get(CryptoConstant.AMOUNT));
		assertEquals("4000123412341234", fields.get(CryptoConstant.ACCOUNTNUMBER));
		assertEquals(request.getIsoFields().get(CryptoConstant.XML), fields.get(CryptoConstant.XML));
		assertEquals("001", fields.get(CryptoConstant.EVENTCODE));
		// The request never sets SECURITYTOKEN, and the stub only copies fields and adds 39, so
		// send must add this six-digit value itself.
		assertTrue(fields.get(CryptoConstant.SECURITYTOKEN).matches("\\d{6}"));
	}

	@Test(timeout = 10000)
	public void aServerThatSpeaksOnlyTlsAnswersWithThePrimaryBitmap() throws Exception {
		// Only TLSv1.3 is enabled on this stub, so the driver must reach it without SSLv3.
		CryptoMessage response = send("TLSv1.3", new CryptoMessage("000000", "001", null));
		assertEquals("00", response.getResponseCode());
		assertEquals("001", response.getIsoFields().get(CryptoConstant.EVENTCODE));
	}
}
