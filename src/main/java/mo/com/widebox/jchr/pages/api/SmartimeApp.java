package mo.com.widebox.jchr.pages.api;

import java.io.IOException;
import java.util.Map;

import mo.com.widebox.jchr.base.ApiPage;
import mo.com.widebox.jchr.internal.StringHelper;

import one.widebox.privonor.tapestry5.JSONStreamResponse;
import one.widebox.privonor.tapestry5.services.StandardGsonSupport;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.smartime.api.Language;
import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.services.SmartimeClientApiExecutor;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.ActivationRequestParameter;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;

/**
 * Client app API. apikey, token, apiname and lang are activation parameters. The payload is the
 * POST body, and the reply is always a JSON ResponseMessage.
 */
public class SmartimeApp extends ApiPage {
    @Inject
    private SmartimeClientApiExecutor smartimeClientApiExecutor;

    @Inject
    private StandardGsonSupport standardGsonSupport;

    @Inject
    private WebSupport webSupport;

    @Inject
    private Request request;

    @ActivationRequestParameter("apikey")
    private String apiKey;

    @ActivationRequestParameter("token")
    private String token;

    @ActivationRequestParameter("apiname")
    private String apiName;

    /**
     * Not an activation parameter. It is filled from the raw request parameters on each
     * activation, before processRequest runs.
     */
    private String deviceId;

    @ActivationRequestParameter("lang")
    private String lang;

    @Override
    @CommitAfter
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        Map<String, String> requestParamters = webSupport.getRequestParamters();
        deviceId = requestParamters.get("deviceid");

        ResponseMessage responseMessage = processRequest();

        return new JSONStreamResponse(standardGsonSupport.toJson(responseMessage));
    }

    private ResponseMessage processRequest() {
        if (!"POST".equalsIgnoreCase(request.getMethod())) {
            return ResponseMessage.RESPONSE_4001;
        }

        String jsonData;
        try {
            jsonData = webSupport.getRequestPostBody();
            // Every call except cameraCheckInOut has its body written to the page log. This runs
            // before the apiName check, so a missing name is logged as "null".
            if (!"cameraCheckInOut".equals(apiName)) {
                logPage("Smartime App - " + apiName, jsonData);
            }
        } catch (IOException e) {
            return ResponseMessage.RESPONSE_4001;
        }

        // A missing apiName gets RESPONSE_4002. apiKey, token and deviceId are not checked here.
        if (apiName == null) {
            return ResponseMessage.RESPONSE_4002;
        }

        try {
            return smartimeClientApiExecutor.execute(apiKey, apiName, token, deviceId, getLanguage(), jsonData);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            return ResponseMessage.RESPONSE_6001;
        }

    }

    /**
     * lang is upper-cased to match a Language constant, so "zh" gives ZH. Because any exception is
     * caught, a null, blank or unknown value falls back to ZH.
     */
    private Language getLanguage() {
        try {
            return Language.valueOf(StringHelper.toUpperCase(lang));
        } catch (Exception e) {
            return Language.ZH;
        }
    }
}
