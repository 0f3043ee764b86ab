package media.player.core;

/**
 * Told of every change of the player's state.
 */
public interface MusicStateListener {
    /**
     * Called only while the player is active, even when the state is reported again unchanged.
     */
    void onStateChanged(PlayState state);
}
