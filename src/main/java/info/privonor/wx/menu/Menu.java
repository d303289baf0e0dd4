package info.privonor.wx.menu;

/**
 * Root of the menu; setButtons keeps the caller's array itself, not a copy.
 */
public class Menu {
    // Weixin's JSON name of the top-level buttons
    private Button[] button;

    public void setButtons(Button[] buttons) {
        this.button = buttons;
    }
}
