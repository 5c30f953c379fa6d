package app.support.api.response;

/**
 * Carries only the server's message.
 */
public class NaviResponse extends BaseResponse {
}
