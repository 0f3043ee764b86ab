package com.calnerel.entity;

import org.json.JSONObject;

/**
 * The server's answer envelope: Code 1 is success, Message says why otherwise, Result holds what
 * the parser made of the payload.
 */
public class ResultMessage {

    private final int code;
    private final String message;
    /**
     * result is not part of the JSON. The parser sets it after construction.
     */
    private Object result;

    public ResultMessage(JSONObject json) {
        // A missing Code reads as 0, so such an envelope counts as a failure.
        code = json.optInt("Code");
        message = json.optString("Message");
    }

    public boolean isSuccess() {
        return code == 1;
    }

    public String getMessage() {
        return message;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
