/*
 * Signals a field that fails format checks, naming the field or, when its name is empty, its
 * position.
 */
package ve.com.novared.model.vo;

public class CryptoError extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoError(int pos, String type, String name) {
		super("Error de formato en el campo: [" + (name.isEmpty() ? pos :  name) + "], del tipo: " + type);
	}
	public CryptoError(String string) {
		super(string);
	}
}
