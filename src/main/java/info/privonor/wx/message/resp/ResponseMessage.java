package info.privonor.wx.message.resp;

/**
 * 类描述:回复消息的基类 <br/>
 */

public class ResponseMessage {
}
