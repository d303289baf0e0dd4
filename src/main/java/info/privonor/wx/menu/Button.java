/*
 * Abstract menu button base keeping only the name each subclass passes up.
 */
package info.privonor.wx.menu;

public abstract class Button {
    private String name;

    protected Button(String name) {
        this.name = name;
    }
}
