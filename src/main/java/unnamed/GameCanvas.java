package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen and its frame loop (run it in a Thread): about 20 frames a second, each one
 * updates the game and then paints it. HUD objects (sprites) of layer 100 and up form the pause
 * layer: they are drawn over everything and still take input while paused.
 */
public final class GameCanvas extends BaseCanvas implements Runnable {
	/**
	 * At 50 ms per frame the loop runs about 20 frames a second.
	 */
	private static final int FRAME_MS = 50;
	private static final int PAUSE_LAYER = 100;

	public SpriteManager sprites = new SpriteManager();
	private DrawQueue drawQueue = new DrawQueue();
	private ResourceCache particles = new ResourceCache();
	private boolean paused;

	public GameCanvas() {
		KeyState.resetPointer();
	}

	/**
	 * While paused the scripts, the game objects and the sprite tasks stand still; Platform.pauseTicks
	 * counts the paused frames (0: running).
	 */
	public final void setPaused(boolean paused) {
		this.paused = paused;
		Platform.pauseTicks = paused ? 1 : 0;
	}

	public final void run() {
		while (true) {
			long start = System.currentTimeMillis();
			try {
				update();
				repaint();
				serviceRepaints();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			// A frame that runs over FRAME_MS starts the next one at once, with no catch-up.
			long wait = FRAME_MS - (System.currentTimeMillis() - start);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	public final void update() {
		// Latches the keys before anything reads input this frame.
		KeyState.latch();
		ScriptEventQueue.processQueue();
		MessageSender.dispatchReceived();
		// Files the cache was asked for are fetched from the server.
		while (ClientConfig.cache.queued.size() > 0) {
			// Taken from the head so that the oldest name is fetched first.
			String name = (String) ClientConfig.cache.queued.elementAt(0);
			ClientConfig.cache.queued.removeElementAt(0);
			DownloadManager.startDownload(name);
		}
		Resources.update();
		// HUD objects take their keys before the scripts: the frontmost script's handleInput clears them.
		sprites.updateRange(Integer.MIN_VALUE, Integer.MAX_VALUE);
		if (paused) {
			// Counts up from the 1 that setPaused set, and only HUD objects are updated.
			Platform.pauseTicks++;
		} else {
			Platform.update();
			ObjectRegistry.updateAll();
			// Area triggers fire after the panels moved, never inside a native that moves one.
			if (Scene.collector != null) {
				Scene.collector.update();
			}
			TaskRunner.updateAll();
			particles.update();
		}
		// Pointer input not taken by a HUD object this frame is dropped.
		KeyState.resetPointer();
	}

	public final void paint(Graphics g) {
		// The renderer gets this frame's Graphics before anything draws.
		Renderer.getInstance().setGraphics(g);
		Platform.paint(g);
		Scene.paint(g);
		// Saves the clip because the HUD objects change it.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		// HUD objects below the pause layer go under the game's tasks, particles and queued draws.
		sprites.drawRange(g, Integer.MIN_VALUE, PAUSE_LAYER);
		// Each HUD object leaves the clip set to its box.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		TaskRunner.renderAll(g);
		particles.paint(g);
		drawQueue.flush(g, false, false);
		// The pause layer is drawn last, so it lies over everything.
		sprites.drawRange(g, PAUSE_LAYER, Integer.MAX_VALUE);
	}
}
