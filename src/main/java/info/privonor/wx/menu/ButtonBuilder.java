/*
 * Fluent builder that collects a button's name, type, key, url and sub-buttons, then turns them
 * into one of three button kinds. Each setter returns the same builder so calls can chain. The
 * create methods read whatever fields are set at that moment, so any field left unset is passed on
 * as null.
 */
package info.privonor.wx.menu;

import java.util.ArrayList;
import java.util.List;

public class ButtonBuilder {
    private String name;
    private String type;
    private String key;
    private String url;

    private List<Button> subButtonBuffer = new ArrayList<>();


    public ClickButton createClickButton() {
        return new ClickButton(name, type, key);
    }

    public ViewButton createViewButton() {
        return new ViewButton(name, type, url);
    }

    public ComplexButton createComplexButton() {
        // An empty buffer gives an empty sub-button array. The buffer is never cleared, so a
        // second call still includes every earlier sub-button.
        return new ComplexButton(name, subButtonBuffer.toArray(new Button[0]));
    }

    public ButtonBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ButtonBuilder setType(String type) {
        this.type = type;
        return this;
    }

    public ButtonBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public ButtonBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ButtonBuilder addSubButton(Button button) {
        subButtonBuffer.add(button);
        return this;
    }

    public ButtonBuilder addSubButtons(List<Button> buttons) {
        subButtonBuffer.addAll(buttons);
        return this;
    }
}
