package unnamed;

/**
 * Told by Resources when a named resource (a Layout) has loaded.
 */
public interface ValueListener {
    /**
     * Receives the loaded value under its name.
     */
    public void onLoaded(String key, Object value);
}
