/*
 * Subclass of the Tapestry Grid component declaring no members of its own.
 */
package mo.com.widebox.jchr.components;

import org.apache.tapestry5.corelib.components.Grid;

public class MyGrid extends Grid {
}
