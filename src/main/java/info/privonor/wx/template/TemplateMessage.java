/*
 * Mutable holder for a template message: recipient, template id, url and a map from data key to
 * ElementContent, each set through its own setter; any field not set stays null.
 */
package info.privonor.wx.template;

import java.util.HashMap;

public class TemplateMessage {
    private String touser;
    private String template_id;
    private String url;
    private HashMap<String, ElementContent> data;

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public void setTemplateId(String templateId) {
        this.template_id = templateId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setData(HashMap<String, ElementContent> data) {
        this.data = data;
    }
}
