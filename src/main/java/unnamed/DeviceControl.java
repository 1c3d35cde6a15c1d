package unnamed;

/** The device's backlight. */
public final class DeviceControl {

	/** Keeps the backlight on, or lets it go off; false when the device cannot. */
	public static final boolean toggle(boolean on) {
		// Integer.MAX_VALUE milliseconds keeps the light on in practice; 0 lets it go off.
		return AppDisplay.display.flashBacklight(on ? Integer.MAX_VALUE : 0);
	}
}
