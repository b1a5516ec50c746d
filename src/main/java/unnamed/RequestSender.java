/*
 * Turns an event into a request and hands it to the delegate call. schedule combines the stored
 * service, path, converter and options with the event through RequestBuilder and passes the
 * caller's callback along. send does the same with a callback that discards any error, so its
 * caller receives no failure report.
 */
package unnamed;

final class RequestSender<T> implements CallAdapter<T> {
    private final RequestService requestFactory;
    private final String path;
    private final LoadOptions requestOptions;
    private final BodyConverter<T, byte[]> bodyConverter;
    private final RequestCall delegate;


    RequestSender(RequestService requestFactory,
                  String path,
                  LoadOptions requestOptions,
                  BodyConverter<T, byte[]> bodyConverter ,RequestCall delegate) {
        this.requestFactory = requestFactory;
        this.path = path ;
        this.requestOptions = requestOptions ;
        this.bodyConverter = bodyConverter ;
        this.delegate = delegate;
    }

    @Override
    public void schedule(PriorityEvent<T> event, ResponseCallback callback) {
        delegate.send(RequestBuilder.builder()
                .setService(requestFactory)
                .setEvent(event)
                .setPath(path)
                .setConverter(bodyConverter)
                .setOptions(requestOptions)
                .build(), callback);

    }

    @Override
    public void send(PriorityEvent<T> event) {
        schedule(event, error -> {
            ignoreError(error);
        });
    }
    private static void ignoreError(Exception ex) {

    }
}
