package info.privonor.wx.message.resp;

/**
 * 类描述:语音 <br/>
 */

public class Voice {
}
