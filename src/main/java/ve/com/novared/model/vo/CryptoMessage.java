/*
 * Builds a message as a map from field position to string value, checking each value against the
 * length and type that XML8583 records for that position before storing it. Constructors that take
 * processing and event codes push them through the same checks, so a bad code makes construction
 * throw CryptoError. The MTI and response code are kept beside the map, not in it.
 */
package ve.com.novared.model.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import ve.com.novared.crypto.driver.XML8583;

public class CryptoMessage implements Serializable {

	private static final long serialVersionUID = 4183276605453684134L;

	private static final Logger logger = Logger.getLogger(CryptoMessage.class);

	private String processingCode;
	private String eventCode;
	private int MTI;
	/**
	 * Field position to value; getIsoFields hands out this same map, so callers can change it
	 * without any checks.
	 */
	private Map<Integer, String> isoFields;
	private String responseCode;

	public CryptoMessage() {
		isoFields = new HashMap<Integer, String>();
		MTI = 256;
	}

	public CryptoMessage(int MTI) {
		this.MTI = MTI;
		isoFields = new HashMap<Integer, String>();
	}

	public CryptoMessage(int MTI, String procCode, String eventCode)
			throws CryptoError {
		this(MTI, procCode, eventCode, null);
	}

	/**
	 * A supplied map is used as is rather than copied, so entries the caller already put there
	 * stay and the caller sees the codes added here.
	 */
	public CryptoMessage(int MTI, String procCode, String eventCode,
			Map<Integer, String> isoFields) throws CryptoError {
		this.MTI = MTI;
		this.processingCode = procCode;
		this.eventCode = eventCode;
		this.isoFields = isoFields != null ? isoFields : new HashMap<Integer, String>();
		addValue(CryptoConstant.PROCCODE, procCode, "PROCCODE");
		addValue(CryptoConstant.EVENTCODE, eventCode, "EVENTCODE");
	}

	public CryptoMessage(String procCode, String eventCode,
			Map<Integer, String> isoFields) throws CryptoError {
		this(256, procCode, eventCode, isoFields);
	}

	public void addValue(int pos, String value, String name)
			throws CryptoError {

		int len = XML8583.getInstance().length_relation.get(pos);
		String type = XML8583.getInstance().type_relation.get(pos);

		// Numeric and date-like types must be exactly len digits; with len 6, "123456" passes
		// while "12345" or "12a456" throws.
		if (type.equalsIgnoreCase("NUMERIC") || type.equalsIgnoreCase("DATE10")
				|| type.equalsIgnoreCase("TIME")
				|| type.equalsIgnoreCase("DATE4")) {
			Pattern chek = Pattern.compile("\\d{" + len + "}");
			Matcher fit = chek.matcher(value);
			if (!fit.matches())
				throw new CryptoError(pos, type, name);

			if (value.length() != len)
				throw new CryptoError(pos, type, name);
		} else if (type.equalsIgnoreCase("ALPHA")) {
			// all-digit values are left-padded with zeros up to the field length
			Pattern chek = Pattern.compile("\\d{" + value.length() + "}");
			Matcher fit = chek.matcher(value);
			// The matcher was built on the original value, so once it matches the loop keeps
			// prepending zeros until the length reaches len; with len 4, "12" becomes "0012" while
			// "A1" is left alone.
			while (fit.matches() && value.length() < len)
				value = "0" + value;
		} else {
			// Any other type only rejects values longer than len; shorter ones are stored
			// unpadded.
			if (value.length() > len)
				throw new CryptoError(pos, type, name);
		}
		isoFields.put(Integer.valueOf(pos), value);
	}

	public void addDecimalValue(int pos, String value, String name)
			throws CryptoError {
		int len = XML8583.getInstance().length_relation.get(pos);
		String type = XML8583.getInstance().type_relation.get(pos);
		BigDecimal bd;
		try {
			bd = new BigDecimal(value);
		} catch (NumberFormatException e) {
			logger.error("NumberFormatException CryptoMessage - addDecimalValue ", e);
			throw new CryptoError(pos, type, name);
		}
		// Scales by 100 and drops any further fraction: "12.3" gives "1230" and "12.345" gives
		// "1234".
		String isoDecimal = "" + bd.movePointRight(2).toBigInteger();
		if (isoDecimal.length() <= len) {
			if (type == "NUMERIC") {
				Pattern chek = Pattern.compile("\\d{" + len + "}");
				Matcher fit = chek.matcher(value);
				if (!fit.matches())
					throw new CryptoError(pos, type, name);
			}
			isoFields.put(Integer.valueOf(pos), isoDecimal);
		} else {
			throw new CryptoError(pos, type, name);
		}
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getProcessingCode() {
		return processingCode;
	}

	public void setProcessingCode(String processingCode) {
		this.processingCode = processingCode;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public int getMTI() {
		return MTI;
	}

	public void setMTI(int mTI) {
		MTI = mTI;
	}

	public Map<Integer, String> getIsoFields() {
		return isoFields;
	}
	
	
}
