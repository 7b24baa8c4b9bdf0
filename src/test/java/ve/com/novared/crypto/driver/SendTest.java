package ve.com.novared.crypto.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ve.com.novared.crypto.server.CryptoServerStub;
import ve.com.novared.model.vo.CryptoConstant;
import ve.com.novared.model.vo.CryptoMessage;

public class SendTest {

	private static CryptoServerStub server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CryptoServerStub(9583); // el puerto de config_files/crypto_server.txt
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@Test(timeout = 10000) // sin servidor que responda, el driver esperaría sin fin
	public void theServerAnswersWithTheRequestsFields() throws Exception {
		CryptoMessage request = new CryptoMessage("000000", "001", null);
		request.addDecimalValue(CryptoConstant.AMOUNT, "10.50", "AMOUNT");
		request.addValue(CryptoConstant.ACCOUNTNUMBER, "4000123412341234", "ACCOUNTNUMBER");
		request.addValue(CryptoConstant.XML, "<pago><referencia>0001</referencia><monto>10.50</monto></pago>-mas-de-64", "XML");

		CryptoMessage response = CryptoDriverSingleton.getInstance().send(request);

		assertEquals("00", response.getResponseCode());
		Map<Integer, String> fields = response.getIsoFields();
		assertEquals("000000001050", fields.get(CryptoConstant.AMOUNT));
		assertEquals("4000123412341234", fields.get(CryptoConstant.ACCOUNTNUMBER));
		assertEquals(request.getIsoFields().get(CryptoConstant.XML), fields.get(CryptoConstant.XML));
		assertEquals("001", fields.get(CryptoConstant.EVENTCODE));
		assertTrue(fields.get(CryptoConstant.SECURITYTOKEN).matches("\\d{6}"));
	}
}
