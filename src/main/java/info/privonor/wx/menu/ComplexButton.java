package info.privonor.wx.menu;

/**
 * Button that holds nested buttons; the array is stored as given, not copied.
 */
public class ComplexButton extends Button {
    // Weixin's JSON name of the sub-menu
    private Button[] sub_button;

    public ComplexButton(String name, Button[] subButtons) {
        super(name);
        this.sub_button = subButtons;
    }
}
