/*
 * Loads the ISO 8583 field definitions from a classpath XML resource when the class is
 * initialized, into public maps keyed by field number. Each DtISO8583 element supplies a Bitmap
 * field number together with its Input_n and Output_n names, Length, Nombre_tipo, Formala and a
 * comma-separated Attribute list. Callers reach the maps through getInstance, as the driver's send
 * does for types and lengths. If the parse fails, the maps stay empty.
 */
package ve.com.novared.crypto.driver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XML8583 {

	private static final Logger logger = Logger.getLogger(XML8583.class);

	private static final String XMLPATHWIN = "config_files/ISO8583.xml";

	/**
	 * Input names per field, kept in the order Input_1, Input_2 and so on.
	 */
	public Map<Integer, List<String>> field_relation_input = new HashMap<Integer, List<String>>();

	/**
	 * Reverse lookup from each output name to its field number; a name repeated across fields
	 * keeps the field read last.
	 */
	public Map<String, Integer> field_relation_output = new HashMap<String, Integer>();

	public Map<Integer, String> type_relation = new HashMap<Integer, String>();

	public Map<Integer, Integer> length_relation = new HashMap<Integer, Integer>();

	public Map<Integer, String> formala_relation = new HashMap<Integer, String>();

	/**
	 * These three maps hold the F=, V= and C= values from the Attribute text, without the prefix.
	 */
	public Map<Integer, String> attr_relation_f = new HashMap<Integer, String>();

	public Map<Integer, String> attr_relation_v = new HashMap<Integer, String>();

	public Map<Integer, String> attr_relation_c = new HashMap<Integer, String>();

	/**
	 * Built eagerly, so the XML is parsed once when the class is first initialized.
	 */
	private static final XML8583 INSTANCE = new XML8583();

	/**
	 * Carga desde el XML de configuración la definición de los campos ISO 8583
	 */
	private XML8583() {
		
		DocumentBuilderFactory docfact = DocumentBuilderFactory.newInstance();
		DocumentBuilder docb = null;
		Document doc = null;
		try {
			// Turns off external general and parameter entities while the configuration is parsed.
			docfact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docfact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			InputStream stream = getClass().getClassLoader().getResourceAsStream(XMLPATHWIN);
			docb = docfact.newDocumentBuilder();
			doc = docb.parse(stream);
		} catch (ParserConfigurationException e) {
			logger.error("ParserConfigurationException XML8583 - XML8583 ", e);
			return;
		} catch (SAXException e) {
			logger.error("SAXException XML8583 - XML8583 ", e);
			return;
		} catch (IOException e) {
			logger.error("IOException XML8583 - XML8583 ", e);
			return;
		}

		Element root = doc.getDocumentElement();

		NodeList nodes = root.getElementsByTagName("DtISO8583");
		Element elem = null;
		Element bitmap_tag = null;
		NodeList nested = null;

		// Obtiene los datos nodo por nodo y los guarda en las estructuras
		for (int i = 0; i < nodes.getLength(); i++) {

			elem = (Element) nodes.item(i);

			nested = elem.getElementsByTagName("Bitmap");

			// Only the first Bitmap element is used, and its text must parse as an integer, since
			// it keys every map.
			bitmap_tag = (Element) nested.item(0);

			List<String> input_tags = new ArrayList<String>();

			NodeList in_tags;

			int j = 1;
			// Collects Input_1, Input_2 and so on until the first missing index, e.g. Input_1,
			// Input_2 and Input_4 give two names.
			while (true) {

				in_tags = elem.getElementsByTagName("Input_" + j);

				if (in_tags.getLength() == 0) {
					break;
				}

				Element in_tag = (Element) in_tags.item(0);

				input_tags.add(in_tag.getTextContent());
				j++;
			}

			this.field_relation_input.put(Integer.parseInt(bitmap_tag.getTextContent()), input_tags);

			NodeList out_tags;

			j = 1;
			while (true) {

				out_tags = elem.getElementsByTagName("Output_" + j);

				if (out_tags.getLength() == 0) {
					break;
				}

				Element out_tag = (Element) out_tags.item(0);

				this.field_relation_output.put(out_tag.getTextContent(), Integer.parseInt(bitmap_tag.getTextContent()));
				j++;
			}

			NodeList len_tags = elem.getElementsByTagName("Length");

			Element len_tag = (Element) len_tags.item(0);

			// Length and Nombre_tipo are required in every definition; a missing element leaves
			// item(0) null and the load stops with an exception.
			this.length_relation.put(Integer.parseInt(bitmap_tag.getTextContent()), Integer.parseInt(len_tag.getTextContent()));

			NodeList typ_tags = elem.getElementsByTagName("Nombre_tipo");

			Element typ_tag = (Element) typ_tags.item(0);

			this.type_relation.put(Integer.parseInt(bitmap_tag.getTextContent()), typ_tag.getTextContent());

			NodeList for_tags = elem.getElementsByTagName("Formala");

			Element for_tag = (Element) for_tags.item(0);

			this.formala_relation.put(Integer.parseInt(bitmap_tag.getTextContent()), for_tag.getTextContent());

			NodeList att_tags = elem.getElementsByTagName("Attribute");

			Element att_tag = (Element) att_tags.item(0);

			if (!att_tag.getTextContent().isEmpty() || att_tag.getTextContent() != "" || att_tag.getTextContent() != null) {
				// Entries longer than two characters are matched on a case-insensitive
				// two-character prefix, e.g. "F=abc" stores "abc" in attr_relation_f. A bare "F="
				// is ignored, and a later entry with the same prefix overwrites an earlier one.
				String attrs[] = att_tag.getTextContent().split(",");
				for (int k = 0; k < attrs.length; k++) {

					if (attrs[k].length() > 2) {

						if (attrs[k].substring(0, 2).equalsIgnoreCase("F=")) {
							this.attr_relation_f.put(Integer.parseInt(bitmap_tag.getTextContent()), attrs[k].substring(2));
						} else {

							if (attrs[k].substring(0, 2).equalsIgnoreCase("V=")) {
								this.attr_relation_v.put(Integer.parseInt(bitmap_tag.getTextContent()), attrs[k].substring(2));
							} else {

								if (attrs[k].substring(0, 2).equalsIgnoreCase("C=")) {
									this.attr_relation_c.put(Integer.parseInt(bitmap_tag.getTextContent()), attrs[k].substring(2));
								}
							}
						}

					}

				}
			}
		}
	}

	public static XML8583 getInstance() {
		return INSTANCE;
	}
}
