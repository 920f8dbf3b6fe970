package com.valnetia.life.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a common class for C# server while handle the response.
 * This class stored all parameter names need to check from response object
 */
public class RoamLifeResponseHandler {

    private final static String RESPONSE_STATUS = "Status";
    private final static String ERROR_OBJECT = "ErrorObject";
    private final static String ERROR_CODE = "ErrorCode";
    private final static String ERROR_MESSAGE = "ErrorMessage";

    public final static String RESULT_OBJECT = "Result";

    public enum CSharpErrorCode {
        NO_ERROR,
        SERVER_ERROR
    }

    /**
     *
     * Error object model
     */
    public static class RoamLifeResponseError{
        /**
         * Field names mirror the keys inside the ErrorObject JSON.
         */
        public int Status;
        public int ErrorCode;
        public String ErrorMessage;
    }

    /**
     * Returns null when there is no ErrorObject key. A present but non-object value throws
     * JSONException.
     */
    public static RoamLifeResponseError extractResponseError(JSONObject resultJsonObject) throws JSONException {
        RoamLifeResponseError responseError = null;

        if (resultJsonObject.has(ERROR_OBJECT))
            responseError = GsonManager.getInstance().getGson().fromJson(resultJsonObject.getJSONObject(ERROR_OBJECT).toString(), RoamLifeResponseError.class);
        return responseError;
    }

}
