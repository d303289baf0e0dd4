/*
 * Holds one numeric result code for an API reply and offers shared, prebuilt instances for every
 * code the class defines, so callers can return a constant instead of building a new one. CODE_OK
 * is 0 and CODE_FAILED is 1000. The other constants carry four-digit codes, grouped by their
 * leading digit, from 4001 through 9004.
 */
package one.widebox.smartime.api;

public class ResponseMessage {

    public static final Integer CODE_OK = Integer.valueOf(0);
    public static final Integer CODE_FAILED = Integer.valueOf(1000);

    /**
     * These shared instances are ordinary mutable objects, so calling setCode on one changes the
     * code seen by every place that returns that same constant.
     */
    public static final ResponseMessage RESPONSE_OK = new ResponseMessage(CODE_OK);
    public static final ResponseMessage RESPONSE_FAILED = new ResponseMessage(CODE_FAILED);

    /**
     * The int literal is autoboxed to the Integer constructor parameter, so
     * RESPONSE_4001.getCode() returns 4001.
     */
    public static final ResponseMessage RESPONSE_4001 = new ResponseMessage(4001);
    public static final ResponseMessage RESPONSE_4002 = new ResponseMessage(4002);

    public static final ResponseMessage RESPONSE_4003 = new ResponseMessage(4003);
    public static final ResponseMessage RESPONSE_4004 = new ResponseMessage(4004);

    public static final ResponseMessage RESPONSE_5001 = new ResponseMessage(5001);
    public static final ResponseMessage RESPONSE_5002 = new ResponseMessage(5002);
    public static final ResponseMessage RESPONSE_5003 = new ResponseMessage(5003);
    public static final ResponseMessage RESPONSE_5004 = new ResponseMessage(5004);


    public static final ResponseMessage RESPONSE_6001 = new ResponseMessage(6001);


    public static final ResponseMessage RESPONSE_7001 = new ResponseMessage(7001);
    public static final ResponseMessage RESPONSE_7002 = new ResponseMessage(7002);
    public static final ResponseMessage RESPONSE_7003 = new ResponseMessage(7003);
    public static final ResponseMessage RESPONSE_7004 = new ResponseMessage(7004);
    public static final ResponseMessage RESPONSE_7005 = new ResponseMessage(7005);
    public static final ResponseMessage RESPONSE_7006 = new ResponseMessage(7006);
    public static final ResponseMessage RESPONSE_7007 = new ResponseMessage(7007);
    public static final ResponseMessage RESPONSE_7008 = new ResponseMessage(7008);
    public static final ResponseMessage RESPONSE_7009 = new ResponseMessage(7009);
    public static final ResponseMessage RESPONSE_7010 = new ResponseMessage(7010);


    public static final ResponseMessage RESPONSE_8001 = new ResponseMessage(8001);
    public static final ResponseMessage RESPONSE_8002 = new ResponseMessage(8002);
    public static final ResponseMessage RESPONSE_8003 = new ResponseMessage(8003);
    public static final ResponseMessage RESPONSE_8004 = new ResponseMessage(8004);


    public static final ResponseMessage RESPONSE_9001 = new ResponseMessage(9001);
    public static final ResponseMessage RESPONSE_9002 = new ResponseMessage(9002);
    public static final ResponseMessage RESPONSE_9003 = new ResponseMessage(9003);
    public static final ResponseMessage RESPONSE_9004 = new ResponseMessage(9004);

    /**
     * Boxed, so it can be null; the no-argument constructor leaves it null until setCode is
     * called.
     */
    private Integer code;

    public ResponseMessage() {
    }

    /**
     * Stores the given code as is, null included, with no range check.
     */
    public ResponseMessage(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Overwrites the code in place; keep in mind the note on the shared constants before calling
     * this on one of them.
     */
    public void setCode(Integer code) {
        this.code = code;
    }
}
