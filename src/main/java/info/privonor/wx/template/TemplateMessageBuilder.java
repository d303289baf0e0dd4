/*
 * Fluent builder for a TemplateMessage. The recipient, template id and url setters write straight
 * into one message object. Data elements are buffered and only turned into a name-to-content map
 * when create runs.
 */
package info.privonor.wx.template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateMessageBuilder {

    /**
     * The same message instance is returned by every create call, so setter calls made after
     * create also change messages that were already returned.
     */
    private TemplateMessage msg = new TemplateMessage();
    private List<TemplateDataElement> elementBuffer = new ArrayList<>();

    public TemplateMessage create() {
        // A HashMap keeps no insertion order, so the data map does not follow the order in which
        // elements were added.
        HashMap<String, ElementContent> data = new HashMap<>();
        for (TemplateDataElement element : elementBuffer) {
            // Duplicate names overwrite earlier ones. For example, adding "first" with value A and
            // then "first" with value B leaves only B in the map.
            data.put(element.getName(), element.getContent());
        }
        msg.setData(data);
        return msg;
    }

    public TemplateMessageBuilder setTouser(String touser) {
        msg.setTouser(touser);
        return this;
    }

    public TemplateMessageBuilder setTemplateId(String templateId) {
        msg.setTemplateId(templateId);
        return this;
    }

    public TemplateMessageBuilder setUrl(String url) {
        msg.setUrl(url);
        return this;
    }

    public TemplateMessageBuilder addDataElement(TemplateDataElement element) {
        elementBuffer.add(element);
        return this;
    }

    public TemplateMessageBuilder addDataElement(String name, String value, String color) {
        addDataElement(new TemplateDataElement(name, value, color));
        return this;
    }

    public TemplateMessageBuilder addDataElements(List<TemplateDataElement> elements) {
        elementBuffer.addAll(elements);
        return this;
    }

}
