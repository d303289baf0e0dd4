/*
 * Collects buttons in insertion order and copies them into a new Menu's button array. The buffer
 * is never cleared, so repeated create calls include all earlier additions.
 */
package info.privonor.wx.menu;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {
    private List<Button> buttonBuffer = new ArrayList<>();

    public Menu create() {
        Menu menu = new Menu();
        menu.setButtons(buttonBuffer.toArray(new Button[0]));
        return menu;
    }

    public MenuBuilder addButton(Button button) {
        buttonBuffer.add(button);
        return this;
    }

    public MenuBuilder addButtons(List<Button> buttons) {
        buttonBuffer.addAll(buttons);
        return this;
    }

}
