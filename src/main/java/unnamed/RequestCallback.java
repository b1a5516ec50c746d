package unnamed;

/**
 * Result of a text request, delivered on the main thread. method is the request's HTTP method.
 */
public abstract class RequestCallback {

    public abstract void onSuccess(String result, String method);

    /** statusCode is the HTTP status as text, or "" when no response arrived. */
    public abstract void onFailure(NetRequest request, Exception e, String statusCode);
}
