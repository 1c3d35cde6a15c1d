package unnamed;

public final class ParamBlock {
	public String name;
	public int actionRef;
	public int x;
	public int y;
	public int ticket;

	/**
	 * A load waiting for its sheet (asked for at once): the spawner to play, where, and its ticket.
	 */
	public ParamBlock(ResourceCache res, String name, int actionRef, int x, int y, int ticket) {
		this.name = name;
		this.actionRef = actionRef;
		this.x = x;
		this.y = y;
		this.ticket = ticket;
		res.requestPreload(name);
	}
}
