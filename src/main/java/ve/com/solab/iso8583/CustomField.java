package ve.com.solab.iso8583;

/** Allows custom encoding of fields.
 * @param <T> Type of java object to encode.
 */
public interface CustomField<T> {

    /** Encodes the value of the field.
     * @param value The object to encode.
     * @return The String with the encoded value of the field.
     */
    String encodeField(T value);
    /** Decodes the field back to its object representation.
     * @param encodedValue The encoded value of the field, as a String.
     * @return The reconstructed object.
     */
    T decodeField(String encodedValue);

}
