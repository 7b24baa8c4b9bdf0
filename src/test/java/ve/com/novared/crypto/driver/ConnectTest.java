/*
 * Checks that the driver, set up from the classpath copy of the server config, opens an
 * unencrypted socket that reaches a local listener on the configured port.
 */
package ve.com.novared.crypto.driver;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ConnectTest {

	@Test
	public void opensAPlainSocketToTheConfiguredServer() throws Exception {
		BufferedReader config = new BufferedReader(new InputStreamReader(
				getClass().getClassLoader().getResourceAsStream("config_files/crypto_server.txt")));
		CryptoDriverSingleton driver = CryptoDriverSingleton.getInstance(config);

		// The listener must be bound before connect() runs, so the connection waits in its backlog
		// of one, and accept() comes after connect() in this resource list.
		try (ServerSocket server = new ServerSocket(9583, 1, InetAddress.getLoopbackAddress()); // el puerto de crypto_server.txt
				Socket sock = driver.connect();
				Socket accepted = server.accept()) {
			// A single byte arriving unchanged shows the socket is plain, since an SSL socket
			// would begin with handshake bytes.
			sock.getOutputStream().write('x');
			assertEquals('x', accepted.getInputStream().read());
		}
	}
}
