/*
 * Builds a reply that is a plain ResponseMessage when no data was set, or a DataResponseMessage
 * carrying that data otherwise.
 */
package one.widebox.smartime.api;

public class ResponseMessageBuilder {

    /**
     * No setter exists for code, so every built reply carries CODE_OK.
     */
    private Integer code = ResponseMessage.CODE_OK;
    private Object data;

    public ResponseMessage create() {
        if (data == null) {
            return new ResponseMessage(code);
        }
        return new DataResponseMessage(code, data);

    }

    public ResponseMessageBuilder setData(Object data) {
        this.data = data;
        return this;
    }
}
