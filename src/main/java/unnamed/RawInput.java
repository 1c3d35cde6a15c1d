package unnamed;

/**
 * One input taken from the device and queued in an EventQueue: a KeyInput or a TouchInput.
 */
public abstract class RawInput {
}
