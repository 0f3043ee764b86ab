package cloud.sync.client.callback;

/**
 * Result of a cloud sync, delivered on the main thread.
 */
public interface SyncListener {
    /**
     * result is the server's message.
     */
    void onSyncSuccess(Object result);

    /**
     * reason is the server's message, or null without one.
     */
    void onSyncFailure(Object reason);
}
