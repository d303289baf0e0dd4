/*
 * One template data entry: a value and its color, both fixed at construction.
 */
package info.privonor.wx.template;

public class ElementContent {
    private String value;
    private String color;

    public ElementContent(String value, String color) {
        this.value = value;
        this.color = color;
    }
}
