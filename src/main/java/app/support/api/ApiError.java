package app.support.api;

/**
 * A failed backend call as RequestTask reports it: the message, what kind of failure it was and
 * the HTTP code read (0 when none was read).
 */
public class ApiError {

    public enum ErrorType {
        JSON,
        HTTP,
        OTHER
    }

    private final String message;
    private final ErrorType type;
    private final int code;
    /**
     * The body that failed to parse; "" when no body was read, so new JSONObject(getBody()) throws
     * JSONException rather than NullPointerException.
     */
    private String body = "";

    public ApiError(String message, ErrorType type, int code) {
        this.message = message;
        this.type = type;
        this.code = code;
    }

    public void setRawBody(String body) {
        this.body = body == null ? "" : body;
    }

    public String getBody() {
        return body;
    }

    public String getMessage() {
        return message;
    }

    public ErrorType getType() {
        return type;
    }

    /**
     * True when the server answered with a status line, whatever its code (a JSON error on a 200
     * answer counts too).
     */
    public boolean hasStatusCode() {
        return code != 0;
    }

    public int getStatusCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ApiError{type=" + type + ", code=" + code + ", message=" + message + "}";
    }
}
