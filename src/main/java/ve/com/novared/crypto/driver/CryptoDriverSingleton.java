/*
 * Builds ISO 8583 requests from a CryptoMessage, sends them over an SSL socket to a server whose
 * host and ports come from a text resource, and turns the reply back into a CryptoMessage. A
 * single shared instance runs init once: it reads a host line, a port count and that many port
 * lines, then loads a MessageFactory from a classpath config. send fills an IsoMessage using the
 * field types and lengths held by XML8583. pimpMyIso packs the textual hex bitmap into binary
 * bytes, sendRequestToCrypto frames and exchanges the bytes, and unPimpMyIso expands the reply
 * bitmap back to hex before parsing. genXML renders a message's fields as a flat XML string.
 */
package ve.com.novared.crypto.driver;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Security;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

import ve.com.novared.model.vo.CryptoConstant;
import ve.com.novared.model.vo.CryptoError;
import ve.com.novared.model.vo.CryptoMessage;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.IsoType;
import com.solab.iso8583.IsoValue;
import com.solab.iso8583.MessageFactory;
import ve.com.solab.iso8583.impl.SimpleTraceGenerator;
import com.solab.iso8583.parse.ConfigParser;

public class CryptoDriverSingleton implements Serializable {
	private static final long serialVersionUID = -2308042513057120423L;

	private static final Logger logger = Logger.getLogger(CryptoDriverSingleton.class);

	private static final String XMLPATH = "config_files/config.xml";

	/**
	 * Default resource for the server settings; the String constructor replaces it before reading.
	 */
	private String TXTPATH = "config_files/crypto_server.txt";

	private BufferedReader txtReader;

	/**
	 * Created by whichever getInstance overload is called first; later calls return it and ignore
	 * their argument.
	 */
	private static CryptoDriverSingleton INSTANCE = null;

	private String ip;

	/**
	 * Number of entries in ports, used as the upper bound when a port is picked at random.
	 */
	int portsQuantity = 0;

	private List<Integer> ports;

	private MessageFactory factory;

	public static CryptoDriverSingleton getInstance(BufferedReader txtReader) {
		if (INSTANCE == null) {
			INSTANCE = new CryptoDriverSingleton(txtReader);
		}
		return INSTANCE;
	}

	public static CryptoDriverSingleton getInstance(String path) {
		if (INSTANCE == null) {
			INSTANCE = new CryptoDriverSingleton(path);
		}
		return INSTANCE;
	}

	public static CryptoDriverSingleton getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CryptoDriverSingleton();
		}
		return INSTANCE;
	}

	/**
	 * The reader must already be positioned at the host line, since init consumes lines from it in
	 * order.
	 */
	private CryptoDriverSingleton(BufferedReader txtReader) {
		this.txtReader = txtReader;
		this.init();
	}

	private CryptoDriverSingleton() {
		txtReader = new BufferedReader(new InputStreamReader(this.getClass().getClassLoader().getResourceAsStream(this.TXTPATH)));
		this.init();
	}

	/**
	 * Constructor que lee la configuración del servidor desde el recurso
	 * indicado
	 * 
	 * @param path
	 */
	private CryptoDriverSingleton(String path) {
		this.TXTPATH = path;
		txtReader = new BufferedReader( new InputStreamReader( this.getClass().getClassLoader().getResourceAsStream( this.TXTPATH ) ) );
		this.init();
	}

	/**
	 * Expects the lines host, then a count N, then N port numbers. Any failure is only logged, so
	 * fields read after the failing line stay null or zero and the first send or connect then
	 * fails.
	 */
	private void init() {
		try {

			ip = txtReader.readLine();
			CryptoDriverSingleton.logger.debug("El ip es " + ip);

			portsQuantity = Integer.parseInt(txtReader.readLine());

			ports = new ArrayList<Integer>();

			CryptoDriverSingleton.logger.debug("El número de puertos es " + portsQuantity);

			String po = "";

			for (int i = 0; i < portsQuantity; i++) {
				po = txtReader.readLine();
				CryptoDriverSingleton.logger.debug(po);
				ports.add(Integer.parseInt(po));
			}
			CryptoDriverSingleton.logger.debug("los puertos son " + ports);

			factory = ConfigParser.createFromClasspathConfig(CryptoDriverSingleton.XMLPATH);
			// Seeds trace numbers from the clock in the range 1 to 100000, e.g. a time ending in
			// 12345 ms gives a first seed of 12346.
			factory.setTraceNumberGenerator(new SimpleTraceGenerator((int)(System.currentTimeMillis() % 100000) + 1));
			factory.setAssignDate(true);

		} catch (FileNotFoundException e) {
			CryptoDriverSingleton.logger.error("FileNotFoundException CryptoDriverSingleton - init ", e);
		} catch (IOException e) {
			CryptoDriverSingleton.logger.error("IOException CryptoDriverSingleton - init ", e);
		} catch (NumberFormatException e) {
			CryptoDriverSingleton.logger.error("NumberFormatException CryptoDriverSingleton - init ", e);
		}
	}

	/**
	 * Each input field is wrapped in the IsoType named for it in XML8583, then the encoded request
	 * goes through pimpMyIso, the socket exchange and unPimpMyIso before being parsed back. Only
	 * the response fields are returned, with the response code also set on its own.
	 */
	public CryptoMessage send(CryptoMessage cryptoMessage) throws IOException, ParseException, CryptoError {
		System.out.println("Entro a crypto send");

		CryptoMessage response = new CryptoMessage();
		IsoMessage message = factory.newMessage(cryptoMessage.getMTI());

		int field;
		int len;
		String type;

		for (Map.Entry<Integer, String> entry : cryptoMessage.getIsoFields().entrySet()) {
			field = entry.getKey();
			// Every field number sent must be defined in XML8583; a missing length unboxes null
			// and throws NullPointerException, and a type name matched by no branch leaves the
			// field out of the request.
			len = XML8583.getInstance().length_relation.get(field);
			type = XML8583.getInstance().type_relation.get(field);

			if (type.equalsIgnoreCase("LLVAR")) {

				message.setField(field, new IsoValue<String>(IsoType.LLVAR, entry.getValue()));

			} else if (type.equalsIgnoreCase("LLLVAR")) {

				message.setField(field, new IsoValue<String>(IsoType.LLLVAR, entry.getValue()));

			} else if (type.equalsIgnoreCase("LLLLVAR")) {

				message.setField(field, new IsoValue<String>(IsoType.LLLLVAR, entry.getValue()));

			} else if (type.equalsIgnoreCase("NUMERIC")) {

				// Only NUMERIC, ALPHA and AMOUNT take the configured fixed length; the variable
				// and date types get their length from the type itself.
				message.setField(field, new IsoValue<String>(IsoType.NUMERIC, entry.getValue(), len));

			} else if (type.equalsIgnoreCase("ALPHA")) {

				message.setField(field, new IsoValue<String>(IsoType.ALPHA, entry.getValue(), len));

			} else if (type.equalsIgnoreCase("DATE10")) {

				message.setField(field, new IsoValue<String>(IsoType.DATE10, entry.getValue()));

			} else if (type.equalsIgnoreCase("DATE4")) {

				message.setField(field, new IsoValue<String>(IsoType.DATE4, entry.getValue()));

			} else if (type.equalsIgnoreCase("DATE_EXP")) {

				message.setField(field, new IsoValue<String>(IsoType.DATE_EXP, entry.getValue()));

			} else if (type.equalsIgnoreCase("TIME")) {

				message.setField(field, new IsoValue<String>(IsoType.TIME, entry.getValue()));

			} else if (type.equalsIgnoreCase("AMOUNT")) {

				message.setField(field, new IsoValue<Number>(IsoType.AMOUNT, new BigDecimal(entry.getValue()), len));

			}

		}

		// Read as text: four MTI characters, then the bitmap as hex characters, then the field
		// data, which is the layout pimpMyIso slices.
		String isoRequestUnpimped = new String(message.writeData());

		this.printIsoMessage(message.writeData());

		List<Byte> isoRequest = this.pimpMyIso(isoRequestUnpimped);

		List<Byte> isoResponse = this.sendRequestToCrypto(isoRequest);

		byte[] isoResponseUnpimped = this.unPimpMyIso(isoResponse);


		this.printIsoMessage(isoResponseUnpimped);

		// Offset 6 skips the six-digit length header that sendRequestToCrypto keeps at the front
		// of the reply.
		IsoMessage messageResponse = factory.parseMessage(isoResponseUnpimped, 6);

		// Starts at field 2, so the secondary bitmap field 1 is never copied into the response.
		for (int key = 2; key <= 128; key++) {
			if (!messageResponse.hasField(key)) continue;

			response.addValue(key, messageResponse.getField(key).toString(), "");

			if (key == CryptoConstant.RESPONSECODE) {
				response.setResponseCode(messageResponse.getField(key).toString());
			}
		}

		return response;
	}

	/**
	 * Copies the MTI as is, then turns each pair of bitmap hex digits into one byte, e.g. "F2"
	 * becomes 0xF2, and appends the rest unchanged. The bitmap is 32 hex digits (string positions
	 * 4 to 35) when a secondary bitmap is flagged, otherwise 16 (positions 4 to 19).
	 */
	public List<Byte> pimpMyIso(String iso) {
		List<Byte> pimped = new ArrayList<Byte>();
		List<Byte> mti = this.stringToList(iso.substring(0, 4));
		// The high bit of the first bitmap digit flags the secondary bitmap, e.g. 'B' is 1011, 8 &
		// 11 = 8, shifted right by 3 gives 1.
		boolean sec_bitmap = ( ( 8 & Integer.parseInt( iso.substring( 4, 5 ), 16 ) ) >> 3 ) == 1;

		System.out.println("Secondary bimap: " + iso.substring(4, 5));


		String bitmap = iso.substring( 4, ( sec_bitmap ? 36 : 20 ) );
		List<Byte> body = this.stringToList(iso.substring(sec_bitmap ? 36 : 20));

		int i;
		byte charPairByte = 0;
		byte one = 0, two = 0;

		pimped.addAll(mti);

		for (i=0; i<bitmap.length()-1;i+=2) {

			one = this.getByteForHex(bitmap.substring(i, i+1));
			two = this.getByteForHex(bitmap.substring(i+1, i+2));

			// The first digit becomes the high nibble and the second the low one: 0xF and 0x2 give
			// 0xF0 | 0x2 = 0xF2.
			charPairByte = (byte)((one << 4) & 0xF0 | two);

			pimped.add(charPairByte);
		}

		pimped.addAll(body);

		return pimped;
	}

	/**
	 * Each char is narrowed to a byte, so only its low eight bits are kept.
	 */
	public List<Byte> stringToList(String from) {
		List<Byte> result = new ArrayList<Byte>();

		for (int i=0;i<from.length();i++) {
			result.add((byte)from.charAt(i));
		}
		return result;
	}

	/**
	 * Rebuilds the parsed value bit by bit, so the result equals the digit's value 0 to 15, e.g.
	 * "C" gives 12; a non-hex character throws NumberFormatException.
	 */
	public byte getByteForHex(String hexChar) {
		int value = 0;
		byte result = 0;

		value = Integer.parseInt(hexChar, 16);

		if ( ( 1 & value ) == 1 ) {
			result |= 1;
		}
		if ((( 2 & value ) >> 1) == 1) {
			result |= 2;
		}
		if ((( 4 & value ) >> 2) == 1) {
			result |= 4;
		}
		if ((( 8 & value ) >> 3) == 1) {
			result |= 8;
		}

		return result;
	}

	/**
	 * Inverse of getByteForHex: 0 to 15 become the ASCII digits '0' to '9' and uppercase 'A' to
	 * 'F'; any other value returns 0.
	 */
	public byte getHexForByte (byte byteValue) {
		switch (byteValue) {
			case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: return (byte) (byteValue + 48); //Hago esto para sumar el equivalente a '0' que es 48
			// A = 65 B = 66 C = 67 D = 68 E = 69 F = 70
			case 10: return (byte) 65;
			case 11: return (byte) 66;
			case 12: return (byte) 67;
			case 13: return (byte) 68;
			case 14: return (byte) 69;
			case 15: return (byte) 70;
		}
		return 0;
	}

	/**
	 * Writes a six-digit ASCII length and then the request bytes, reads a six-digit ASCII length
	 * and exactly that many reply bytes, and returns the header followed by the body. readFully
	 * throws EOFException if the stream ends early.
	 */
	public List<Byte> sendRequestToCrypto(List<Byte> isoRequest) throws IOException {
		byte[] isoResponseLengthString = new byte[6];
		int isoResponseLength = 0;

		SSLSocket sock = this.secure_connect();

		OutputStream outputStream = sock.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(outputStream);
		BufferedWriter bufferedWriter = new BufferedWriter(writer);

		// The header is flushed through the character writer before the raw bytes go to the same
		// output stream, so it arrives first.
		bufferedWriter.write(this.getLengthHeader(isoRequest));
		bufferedWriter.flush();

		byte[] isoRequestArray = new byte[isoRequest.size()];

		for (int i = 0; i < isoRequestArray.length; i++)
			isoRequestArray[i] = isoRequest.get(i);

		sock.getOutputStream().write(isoRequestArray);

		DataInputStream inputStream = new DataInputStream(sock.getInputStream());

		inputStream.readFully(isoResponseLengthString,0,6);

		isoResponseLength = Integer.parseInt(new String(isoResponseLengthString));

		byte[] isoResponseArray = new byte[isoResponseLength];

		inputStream.readFully(isoResponseArray,0,isoResponseLength);

		List<Byte> isoResponse = new ArrayList<Byte>();

		// The length header is kept in the returned list, which is why send parses from offset 6.
		for(int i = 0;i<isoResponseLengthString.length;i++)
			isoResponse.add(isoResponseLengthString[i]);

		for(int i = 0;i<isoResponseArray.length;i++)
			isoResponse.add(isoResponseArray[i]);

		sock.close();

		return isoResponse;
	}

	/**
	 * The ip value is wrapped in an http URL only to extract its host part. One of the configured
	 * ports is chosen at random for each call; nextInt throws IllegalArgumentException when
	 * portsQuantity is zero. An UnknownHostException is only logged, and the method then returns
	 * null.
	 */
	public SSLSocket secure_connect() throws IOException {

		SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		SSLSocket sslSocket = null;
		int randint = 0;

		try {
			this.logger.debug("iniciando el connect");
			URL url = new URL("http://" + this.ip);
			this.logger.debug("1");
			Security.addProvider(new Provider());
			this.logger.debug("2");
			Random r = new Random();
			this.logger.debug("3");
			randint = r.nextInt(portsQuantity);
			this.logger.debug("4 " + url.getHost() + " " + ports.get(randint));

			sslSocket = (SSLSocket) sslsocketfactory.createSocket(url.getHost(), ports.get(randint));
			this.logger.debug("5");

			String[] prot = new String[3];
			this.logger.debug("6");
			prot[0] = "SSLv3";
			prot[1] = "TLSv1.2";
			prot[2] = "TLSv1.3";
			this.logger.debug("7");
			// The socket may negotiate only the three protocol names listed here.
			sslSocket.setEnabledProtocols(prot);
			this.logger.debug("Hizo el handshake");
		} catch (UnknownHostException e) {

			this.logger.error("UnknownHostException CryptoDriverSingleton - connect ", e);
		}
		System.out.println("Secure Connection Established to IP address " + this.ip + " on the port " + ports.get(randint));

		return sslSocket;
	}

	/**
	 * Plain-socket counterpart of secure_connect, using the same host extraction and random port
	 * choice.
	 */
	public Socket connect() throws IOException {

		SocketFactory socketFactory = SocketFactory.getDefault();
		Socket sock = null;
		int randint = 0;

		try {
			URL url = new URL("http://" + this.ip);

			Random r = new Random();

			randint = r.nextInt(portsQuantity);

			sock = socketFactory.createSocket(url.getHost(), ports.get(randint));

			this.logger.debug("Hizo el handshake");
		} catch (UnknownHostException e) {
			System.err.println("Don't know about host: " + this.ip);

		}

		System.out.println("Connection Established to IP address " + this.ip + " on the port " + ports.get(randint));

		return sock;
	}

	/**
	 * Zero-pads the byte count to six digits, e.g. 245 matches the <1000, <10000 and <100000 tests
	 * and becomes "000245"; a count of 1000000 or more yields more than six digits.
	 */
	public String getLengthHeader(List<Byte> isoRequest) {

		int total = isoRequest.size();

		String isoLength = "";

		isoLength += total < 10 ? "0" : "";
		isoLength += total < 100	 ? "0" : "";
		isoLength += total < 1000 ? "0" : "";
		isoLength += total < 10000 ? "0" : "";
		isoLength += total < 100000 ? "0" : "";
		isoLength += total;

		return isoLength;
	}

	/**
	 * Expects the six-byte length header and four-byte MTI first, so the binary bitmap starts at
	 * index 10. Its high bit selects 16 bitmap bytes (indexes 10 to 25) or 8 (10 to 17), and each
	 * of these becomes two hex characters; every other byte is copied as it is.
	 */
	public byte[] unPimpMyIso(List<Byte> pimpedIso) {
		List<Byte> iso = new ArrayList<Byte>();
		byte one = 0, two = 0;
		int i;
		boolean sec_bitmap = (pimpedIso.get(10) & 0x80) != 0;

		for (i=0 ; i<pimpedIso.size();i++) {
			if (9 < i && i < (sec_bitmap ? 26 : 18)) { // Bytes del bitmap binario (8, o 16 con el secundario), tras la cabecera de longitud (6) y el MTI (4)
				one = (byte)(pimpedIso.get(i) >> 4);

				// The right shift sign-extends negative bytes, e.g. 0xF2 (-14) >> 4 is -1, and
				// adding 16 restores the nibble 15.
				if (one < 0) { one += 16; }

				two = (byte)(pimpedIso.get(i) & 0x0F);

				if (two < 0) { two = (byte)(one + 16); }

				iso.add(this.getHexForByte(one));

				iso.add(this.getHexForByte(two));

			} else {
				iso.add(pimpedIso.get(i));
			}
		}

		byte[] result = new byte[iso.size()];

		for (i=0;i<result.length;i++) {
			result[i] = iso.get(i);
		}
		return result;
	}

	/**
	 * Copies every present field from 1 to 128 into a new message of the given type, passing the
	 * same IsoValue objects along.
	 */
	public IsoMessage createConfirmMessage(int type, IsoMessage message) {
		IsoMessage newMessage = factory.newMessage(type);

		for (int i = 1; i <= 128; i++) {
			if (message.hasField(i)) {
				newMessage.setField(i, message.getField(i));
			}
		}
		return newMessage;
	}

	/**
	 * Each byte is cast straight to char, so the binary bitmap bytes show up as unreadable
	 * characters.
	 */
	private void printIsoMessage(byte[] isoResponseUnpimped){
		String isoToPrint = "";
		for (int i=0;i<isoResponseUnpimped.length;i++) {
			isoToPrint += (char) isoResponseUnpimped[i];
		}
		System.out.println(isoToPrint);
	}

	public void printIsoMessage(List<Byte> isoResponseUnpimped){
		String isoToPrint = "";
		for (int i=0;i<isoResponseUnpimped.size();i++) {
			isoToPrint += (char) isoResponseUnpimped.get(i).byteValue();
		}
		System.out.println(isoToPrint);
	}

	/**
	 * Concatenates one element per field inside a result element, in the map's iteration order,
	 * inserting values as they are.
	 */
	public String genXML(CryptoMessage cM) {
		String response = "<result>";

		for (Map.Entry<Integer, String> entry : cM.getIsoFields().entrySet()) {
			response += this.getXML(entry.getKey(), entry.getValue().toString());
		}

		return response + "</result>";
	}

	/**
	 * Known field numbers get named tags, and USERID and USER share the user tag; any other field
	 * uses its number as the tag, e.g. field 37 with "X" gives <37>X</37>.
	 */
	private String getXML(int field, String  value) {
		String openLabel = "<";
		String closeLabel = "</";

		switch (field) {
		case 0:
			openLabel += "security_token>";
			closeLabel += "security_token>";
			break;
		case CryptoConstant.ACCOUNTNUMBER: // account
			openLabel += "account_number>";
			closeLabel += "account_number>";
			break;
		case CryptoConstant.AMOUNT: // amount
			openLabel += "amount>";
			closeLabel += "amount>";
			break;
		case CryptoConstant.SETTLEMENT: // settlement amount
			openLabel += "settlement>";
			closeLabel += "settlement>";
			break;

		case CryptoConstant.SERVICECOMPANY:
			openLabel += "company>";
			closeLabel += "company>";
			break;

		case CryptoConstant.USERID: case CryptoConstant.USER:
			openLabel += "user>";
			closeLabel += "user>";
			break;

		case CryptoConstant.LOGCODE:
			openLabel += "log_code>";
			closeLabel += "log_code>";
			break;

		case CryptoConstant.RESPONSECODE:
			openLabel += "response_code>";
			closeLabel += "response_code>";
			break;

		case CryptoConstant.SERIALTOCONFIRM:
			openLabel += "serial>";
			closeLabel += "serial>";
			break;

		case CryptoConstant.USERMESSAGE:
			openLabel += "user_message>";
			closeLabel += "user_message>";
			break;

		case CryptoConstant.FILENAME:
			openLabel += "file_name>";
			closeLabel += "file_name>";
			break;

		default:
			openLabel += (field + ">"); // default no tag
			closeLabel += (field + ">");
			break;
		}

		return openLabel + value + closeLabel;
	}
}
