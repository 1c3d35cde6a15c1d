package unnamed;

/** A script load waiting for its file: the id openItem handed out and when it was asked for. */
public final class PendingLoad {
	public int id;
	public long startTime;

	public PendingLoad(int id, long startTime) {
		this.id = id;
		// The class only stores the time; the caller picks its clock.
		this.startTime = startTime;
	}
}
