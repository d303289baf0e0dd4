/*
 * JSON endpoint that takes apikey, cid, sid and apiname as request parameters, with cid and sid
 * bound as Long. It passes them, with the POST body, to SmartimeWeixinApiExecutor. Every outcome
 * is returned as a Gson-serialized ResponseMessage, and @CommitAfter commits the transaction after
 * the handler returns. The checks run in order: POST method, readable body, then company and staff
 * ids present.
 */
package mo.com.widebox.jchr.pages.api;

import java.io.IOException;

import mo.com.widebox.jchr.base.ApiPage;

import one.widebox.privonor.tapestry5.JSONStreamResponse;
import one.widebox.privonor.tapestry5.services.StandardGsonSupport;
import one.widebox.privonor.tapestry5.services.WebSupport;
import one.widebox.smartime.api.ResponseMessage;
import one.widebox.smartime.api.services.SmartimeWeixinApiExecutor;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.ActivationRequestParameter;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;

public class Smartimewx extends ApiPage {
    @Inject
    private SmartimeWeixinApiExecutor smartimeWeixinApiExecutor;

    @Inject
    private StandardGsonSupport standardGsonSupport;

    @Inject
    private WebSupport webSupport;

    @Inject
    private Request request;

    @ActivationRequestParameter("apikey")
    private String apiKey;

    @ActivationRequestParameter("cid")
    private Long companyId;

    @ActivationRequestParameter("sid")
    private Long staffId;

    @ActivationRequestParameter("apiname")
    private String apiName;

    @Override
    @CommitAfter
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        ResponseMessage responseMessage = processRequest();

        // Error paths return a ResponseMessage too, so the reply is always JSON.
        return new JSONStreamResponse(standardGsonSupport.toJson(responseMessage));
    }

    private ResponseMessage processRequest() {
        // Non-POST requests are answered with RESPONSE_4001 before the body is read.
        if (!"POST".equalsIgnoreCase(request.getMethod())) {
            return ResponseMessage.RESPONSE_4001;
        }

        String jsonData;
        try {
            jsonData = webSupport.getRequestPostBody();
        } catch (IOException e) {
            return ResponseMessage.RESPONSE_4001;
        }

        // Only the two ids are required here; apikey and apiname may be null when they reach the
        // executor.
        if (companyId == null || staffId == null) {
            return ResponseMessage.RESPONSE_5001;
        }

        try {
            return smartimeWeixinApiExecutor.execute(apiKey, apiName, companyId, staffId, jsonData);
        } catch (Exception e) {
            // Unlike the early checks, an executor failure is printed and logged through the
            // inherited logger before RESPONSE_6001 is returned.
            e.printStackTrace();
            logger.error(e.getMessage(), e);
            return ResponseMessage.RESPONSE_6001;
        }
    }
}
