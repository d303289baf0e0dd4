/*
 * Subclasses GeoLocation and adds nothing but its own serialVersionUID.
 */
package mo.com.widebox.jchr.entities.examples;

import mo.com.widebox.jchr.entities.GeoLocation;

public class GeoLocationExample extends GeoLocation {
	private static final long serialVersionUID = 1L;
}
