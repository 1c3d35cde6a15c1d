package unnamed;

/**
 * A callback for named values.
 */
public interface ValueListener {
    /**
     * Receives a value for the given key.
     */
    public void onSettingChanged(String key, Object value);
}
