/*
 * Menu button adding a type and a key to the name kept by Button.
 */
package info.privonor.wx.menu;

public class ClickButton extends Button {
    private String type;
    private String key;

    public ClickButton(String name, String type, String key) {
        super(name);
        this.type = type;
        this.key = key;
    }
}
