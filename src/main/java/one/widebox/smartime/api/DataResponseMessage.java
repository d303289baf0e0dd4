/*
 * A response message that hands its code to the parent constructor and also holds an arbitrary
 * data object.
 */
package one.widebox.smartime.api;

public class DataResponseMessage extends ResponseMessage {

    private Object data;

    public DataResponseMessage(Integer code, Object data) {
        super(code);
        this.data = data;
    }
}
