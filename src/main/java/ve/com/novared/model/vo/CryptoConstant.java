/*
 * Names the numbered positions of message fields; the numbers are the keys CryptoMessage uses both
 * in its field map and when looking up a field's length and type in the XML8583 tables, as with
 * PROCCODE and EVENTCODE. Many names share one number, so the number alone does not say which
 * meaning a field has; the name the calling code picks does. Changing one constant's value moves
 * only that name and leaves the others that shared its number where they were.
 */
package ve.com.novared.model.vo;

public final class CryptoConstant {

	/**
	 * Every constant in this group resolves to position 2; choosing among them only documents
	 * intent, and changing one value moves that single name to a different field.
	 */
	public static final int SERIAL = 2;
	public static final int ACCOUNTNUMBER = 2;
	public static final int USERTYPE = 2;
	public static final int CARDNUMBER = 2;
	public static final int CARDFROM = 2;
	public static final int TOTALTXN = 2;

	public static final int PROCCODE = 3;

	public static final int AMOUNT = 4;
	public static final int BALANCE = 4;
	public static final int DENOM = 4;

	public static final int SETTLEMENT = 5;

	public static final int UNSETTLED_BALANCE = 6;

	public static final int DATE10 = 7;
	public static final int ISSUEDATE = 7;
	public static final int SERVICETIME = 7;

	public static final int SECURITYTOKEN = 11;

	public static final int TIME = 12;

	public static final int VALIDTHRUDATE = 14;

	public static final int PAGES = 25;

	public static final int CARDNUMBERTYPE = 26;
	
	public static final int PAGE = 26;

	/**
	 * Deprecated, yet still equal to SERVICECOMPANY, so existing callers keep writing to position
	 * 32.
	 */
	@Deprecated
	public static final int COMPANY = 32;
	public static final int SERVICECOMPANY = 32;

	public static final int USERID = 33;
	public static final int CLIENTNUMBER = 33;
	public static final int TOTALCARDCHANGE = 33;

	public static final int USERCOMPANY = 34;
	public static final int CARDTO = 34;

	public static final int LOGCODE = 38;

	public static final int RESPONSECODE = 39;

	public static final int EVENTCODE = 40;

	public static final int CANT = 42;

	public static final int POSID = 44;
	public static final int MANUFACTURER = 44;
	public static final int NAMEONCARD = 44;
	public static final int IMEI = 44;

	public static final int FACE = 45;
	public static final int PINTICKET = 45;
	public static final int SECURITYCODE = 45;
	public static final int DISTRIBUTER = 45;

	public static final int BANK = 46;

	public static final int ROUTE = 48;

	public static final int CONTRACTNUMBER = 59;

	public static final int MERCHANT = 60;

	public static final int MASTERCLIENT = 99;

	public static final int CLIENT = 100;

	/**
	 * Shares position 45 with FACE, PINTICKET, SECURITYCODE and DISTRIBUTER despite being declared
	 * apart from them.
	 */
	public static final int SERIALTOCONFIRM = 45;

	public static final int SERVICETYPE = 102;

	public static final int SERVICECODE = 103;

	public static final int SERVICEITEM = 104;
	public static final int USER = 104;
	public static final int XML = 104;
	public static final int CONTROL = 104;

	public static final int SERVICEQUANTITY = 105;
	public static final int CONFIRMDATE = 105;
	public static final int STATE = 105;

	public static final int MUNICIPALITY = 106;

	public static final int CITY = 107;
	public static final int SIM = 107;
	public static final int SERIALIS = 107;
	public static final int USERTRANSFER = 107;

	public static final int PINSERIAL = 108;
	public static final int USERCODE = 108;

	public static final int PASSWORD = 109;

	/**
	 * Deprecated, but keeps the same position 111 as SMARTCARD and USERMESSAGE.
	 */
	@Deprecated
	public static final int DOT = 111;
	public static final int SMARTCARD = 111;
	public static final int USERMESSAGE = 111;

	public static final int RAFAGA_NOAP = 119;
	public static final int URL = 119;

	/**
	 * Keys and service identifiers overlap: KEY1 equals SERVICE_SERIAL (122), KEY2 equals
	 * SERVICE_PIN (123), and KEY1_VALUE equals SERVICE_LOT (124).
	 */
	public static final int KEY1 = 122;
	public static final int KEY2 = 123;
	public static final int SERVICE_SERIAL = 122;
	public static final int SERVICE_PIN = 123;

	public static final int SERVICE_LOT = 124;
	public static final int KEY1_VALUE = 124;
	public static final int KEY2_VALUE = 125;

	public static final int FILENAME = 127;
	public static final int DEPOSITS = 127;
	public static final int UNCHANGEDSET = 127;
	public static final int REPORTRESULT = 127;
	public static final int RAFAGA = 127;

}
