/*
 * Ejemplo: la parte del llamador. Arma un CryptoMessage, lo envía al servidor criptográfico de
 * config_files/crypto_server.txt e imprime el código de respuesta y el XML de la respuesta.
 * Se corre con examples/run.sh, contra el servidor de prueba de stubs/.
 */
import ve.com.novared.crypto.driver.CryptoDriverSingleton;
import ve.com.novared.model.vo.CryptoConstant;
import ve.com.novared.model.vo.CryptoMessage;

public class SendExample {

	public static void main(String[] args) throws Exception {
		// The first argument lands in PROCCODE and the second comes back as EVENTCODE, so both
		// must fit those fields' fixed lengths.
		CryptoMessage request = new CryptoMessage("000000", "001", null);
		// Stored in cents: "10.50" becomes "1050", and it travels zero-padded to twelve digits.
		request.addDecimalValue(CryptoConstant.AMOUNT, "10.50", "AMOUNT");
		request.addValue(CryptoConstant.ACCOUNTNUMBER, "4000123412341234", "ACCOUNTNUMBER");

		CryptoDriverSingleton driver = CryptoDriverSingleton.getInstance();
		// Blocks until the server answers; with nothing answering it waits without end.
		CryptoMessage response = driver.send(request);

		System.out.println("Código de respuesta: " + response.getResponseCode());
		System.out.println(driver.genXML(response));
	}
}
