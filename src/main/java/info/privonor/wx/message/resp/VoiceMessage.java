/*
 * Response message that carries one Voice item through a plain getter and setter on top of
 * ResponseMessage.
 */
package info.privonor.wx.message.resp;

/**
 * 类描述:语音消息 <br/>
 */

public class VoiceMessage extends ResponseMessage {
    // 语音
    private Voice Voice;

    public Voice getVoice() {
        return Voice;
    }

    public void setVoice(Voice voice) {
        Voice = voice;
    }
}
