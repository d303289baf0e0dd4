/*
 * Pairs a template data key with its ElementContent. The three-argument constructor builds the
 * content from a value and a color. TemplateMessageBuilder later uses the name as the key of the
 * message's data map.
 */
package info.privonor.wx.template;

public class TemplateDataElement {
    private String name;
    private ElementContent content;

    public TemplateDataElement(String name, ElementContent content) {
        this.name = name;
        this.content = content;
    }

    public TemplateDataElement(String name, String value, String color) {
        this(name, new ElementContent(value, color));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ElementContent getContent() {
        return content;
    }

    public void setContent(ElementContent content) {
        this.content = content;
    }
}
