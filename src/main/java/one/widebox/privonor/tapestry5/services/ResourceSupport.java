/*
 * Declares the resource folder and loading a named resource as a stream, a byte array or text.
 */
package one.widebox.privonor.tapestry5.services;

import java.io.InputStream;

public interface ResourceSupport {

	String getResourceFolder();

	InputStream loadResourceAsStream(String name);

	byte[] loadResourceAsByteArray(String name);

	String loadResourceAsText(String name);
}
