/*
 * Outcome of one request. Either code and message are filled from the envelope, or setException
 * records a failure. isSuccess needs both no exception and the code SUCCESS, and getDetail prefers
 * the exception text.
 */
package com.fenvivex.network.result;

import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.enumtype.Code;

/**
 * Envelope of a server response: its field names are the envelope keys "code" and "message".
 * exception is set when the request failed before an envelope could be read.
 */
public class NetworkResult {
    private Code code;
    private String message;
    /**
     * TypeMarker keeps the JSON mapping from ever touching this field.
     */
    @TypeMarker
    private Exception exception;

    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * A null code, as left by an unknown name, also counts as failure.
     */
    public boolean isSuccess() {
        return exception == null && code == Code.SUCCESS;
    }

    /**
     * Text shown to the user: the exception's text when the request failed, else the server's
     * message.
     */
    public String getDetail() {
        return exception != null ? exception.toString() : message;
    }
}
