/*
 * Response message that carries one Music item through a plain getter and setter on top of
 * ResponseMessage.
 */
package info.privonor.wx.message.resp;

/**
 * 类描述:音乐消息 <br/>
 */

public class MusicMessage extends ResponseMessage {
    // 音乐
    private Music Music;

    public Music getMusic() {
        return Music;
    }

    public void setMusic(Music music) {
        Music = music;
    }
}
