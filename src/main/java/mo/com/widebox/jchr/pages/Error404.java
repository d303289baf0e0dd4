/*
 * Empty page class whose only effect is importing the app.css stylesheet.
 */
package mo.com.widebox.jchr.pages;

import org.apache.tapestry5.annotations.Import;

@Import(stylesheet = "app.css")
public class Error404
{
}
