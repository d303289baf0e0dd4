/*
 * Holds the settings for a confirm dialog: its title, message and the id of its target element.
 * Each is bound as a literal by default and has a default value; the two defaults with the
 * "message:" prefix are read from the message catalog.
 */
package mo.com.widebox.jchr.components;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;

public class DialogComponent {


    @Parameter(name = "confirmTitle", value = "message:default-title", defaultPrefix = BindingConstants.LITERAL)
    @Property
    private String confirmTitle;
    @Parameter(name = "confirmMessage", value = "message:default-message", defaultPrefix = BindingConstants.LITERAL)
    @Property
    private String confirmMessage;
    @Parameter(name = "targetId", value = "dialog-target", defaultPrefix = BindingConstants.LITERAL)
    @Property
    private String targetId;

}
