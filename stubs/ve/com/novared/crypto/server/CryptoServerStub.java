/*
 * Stand-in for NovaRed's crypto server, which can't be had here: it plays the server on loopback, over
 * SSLv3 (the tests may give another protocol), for the tests and the README's example. Each request
 * (6-digit length, MTI, binary bitmap, ASCII fields, as pimpMyIso makes it) is read with j8583 and
 * config_files/config.xml, and answered with the response type carrying the request's fields and
 * field 39 = "00", behind its own 6-digit length.
 * Run: java @stubs/ssl.args -cp ... ve.com.novared.crypto.server.CryptoServerStub PORT
 */
package ve.com.novared.crypto.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.MessageFactory;
import com.solab.iso8583.parse.ConfigParser;

public class CryptoServerStub extends Thread {

	private final MessageFactory<IsoMessage> factory;

	private final SSLServerSocket server;

	public CryptoServerStub(int port, String protocol) throws IOException {
		factory = ConfigParser.createFromClasspathConfig("config_files/config.xml");
		factory.setUseBinaryBitmap(true);
		server = (SSLServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		server.setEnabledProtocols(new String[] { protocol });
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try (Socket sock = server.accept()) {
				answer(new DataInputStream(sock.getInputStream()), sock.getOutputStream());
			} catch (IOException | ParseException e) {
				if (!server.isClosed()) {
					System.err.println("Servidor de prueba: " + e);
				}
			}
		}
	}

	private void answer(DataInputStream in, OutputStream out) throws IOException, ParseException {
		byte[] length = new byte[6];
		in.readFully(length);
		byte[] request = new byte[Integer.parseInt(new String(length, "US-ASCII"))];
		in.readFully(request);

		IsoMessage response = factory.createResponse(factory.parseMessage(request, 0));
		response.setValue(39, "00", IsoType.ALPHA, 2);
		byte[] body = response.writeData();

		out.write(String.format("%06d", body.length).getBytes("US-ASCII"));
		out.write(body);
		out.flush();
	}

	public void close() throws IOException {
		server.close();
	}

	public static void main(String[] args) throws IOException {
		new CryptoServerStub(Integer.parseInt(args[0]), "SSLv3").start();
		System.out.println("Servidor de prueba escuchando en el puerto " + args[0]);
	}
}
