package data.remote.api.callback;

/**
 * Result of a request to the backend, delivered on the main thread.
 */
public interface SyncListener {
    /**
     * What is handed on depends on the request: a VersionEvent, a User or a message text.
     */
    void onSuccess(Object result);

    void onFailure(Object reason);
}
