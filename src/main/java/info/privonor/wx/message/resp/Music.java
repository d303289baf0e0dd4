package info.privonor.wx.message.resp;

/**
 * 类描述:音乐 <br/>
 */

public class Music {
}
