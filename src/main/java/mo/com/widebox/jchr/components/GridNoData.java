/*
 * Component class with no fields or logic of its own.
 */
package mo.com.widebox.jchr.components;

public class GridNoData {
}
