/*
 * Declares conversion of any object to JSON text, and of JSON text back into a given class.
 */
package one.widebox.privonor.tapestry5.services;

public interface StandardGsonSupport {

	String toJson(Object object);

	<T> T fromJson(String json, Class<T> type);
}
