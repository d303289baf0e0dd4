/*
 * Response message that carries one Image through a plain getter and setter on top of
 * ResponseMessage.
 */
package info.privonor.wx.message.resp;

/**
 * 类描述:图片消息 <br/>
 */

public class ImageMessage extends ResponseMessage {
    // 图片
    private Image Image;

    public Image getImage() {
        return Image;
    }

    public void setImage(Image image) {
        Image = image;
    }
}
