package info.privonor.wx.message.resp;

/**
 * 类描述:图片 <br/>
 */

public class Image {
}
