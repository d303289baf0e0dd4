/*
 * Menu button adding a type and a url to the name kept by Button.
 */
package info.privonor.wx.menu;

public class ViewButton extends Button {
    private String type;
    private String url;

    public ViewButton(String name, String type, String url) {
        super(name);
        this.type = type;
        this.url = url;
    }
}
