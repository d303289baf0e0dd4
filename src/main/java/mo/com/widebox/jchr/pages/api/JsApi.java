/*
 * Generic JSON endpoint. The first activation context value names the API, and the POST body is
 * parsed as a JSON object and passed to JsApiService.execute. The result is streamed back as JSON.
 * A blank body or any failure yields null.
 */
package mo.com.widebox.jchr.pages.api;

import mo.com.widebox.jchr.base.ApiPage;
import mo.com.widebox.jchr.internal.StringHelper;
import mo.com.widebox.jchr.services.JsApiService;

import one.widebox.privonor.tapestry5.JSONStreamResponse;
import one.widebox.privonor.tapestry5.services.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.json.JSONObject;

public class JsApi extends ApiPage {
    @Inject
    private JsApiService jsApiService;

    @Inject
    private WebSupport webSupport;

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // With no context value, the empty string is passed as the API name.
        String apiName = "";
        if (eventContext.getCount() > 0) {
            apiName = eventContext.get(String.class, 0);
        }

        try {
            String postBody = webSupport.getRequestPostBody();
            // A blank body returns before any parsing or service call.
            if (StringHelper.isBlank(postBody)) {
                return null;
            }
            JSONObject jsonWapper = new JSONObject(postBody);

            JSONObject jsonResult = jsApiService.execute(apiName, jsonWapper);
            return new JSONStreamResponse(jsonResult);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
