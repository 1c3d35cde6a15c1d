package unnamed;

import java.util.Hashtable;

/**
 * The script VM with the base natives. Native calls go to dispatch; ScriptCallDispatcher handles
 * the codes from 20480 up and hands the lower ones back here.
 */
public class DebugLog extends ScriptVm {
	/** Debug values recorded by put, by name. */
	private static Hashtable values = new Hashtable();

	/** The owner when it is a ScriptInstance, else null. */
	public ScriptInstance screen;

	public DebugLog(Object owner) {
		super(owner);
		if (owner instanceof ScriptInstance) {
			screen = (ScriptInstance) owner;
		}
	}

	public final int callNative(short func, int[] arr) {
		return dispatch(func, arr);
	}

	/**
	 * Base natives (codes below 20480). Object arguments and results are script references
	 * (getObject, toId); a native with nothing to return gives 0.
	 * <pre>
	 * scripts and events:
	 * widgets:
	 * input, focus and text:
	 * server:
 * 250 startDownload(name): asks the server for a file; a script arrives through Platform.queueData
 * 251 requestFile(name, chunkSize): asks for a file sent in chunks (ScriptHost.onFileChunk)
 * 252 sendStatus(value)
 * 253 messageType() -> type of the server message being dispatched (entry point 2)
 * 254 readInt() -> next int of that message
 * 255 readShort() -> next short of that message
 * 256 readString() -> next string of that message
 * 257 readBytes() -> next byte array of that message
 * 258 markHandled(): the scripts below do not see the message
 * 259 newMessage(type) -> message
 * 260 writeInt(message, value)
 * 261 writeString(message, string)
 * 262 send(message) -> 1 sent, 0 not (no connection)
	 * HUD objects:
	 * game objects:
	 * sprites and draw queue:
 * 400 loadLayout(name) -> layout, 0 while its file is asked for (Resources.load)
 * 401 makeSprite(layout, x, y) -> sprite at x, y owned by the calling script
 * 402 startSprite(sprite, action, mode, selector): plays the action (mode 0 loops, 1 and 2 hold
 *     the end); at its end the script's function selector is called with (uid, 0)
 * 403 addTask(sprite): TaskRunner advances and paints it each frame
 * 404 removeTask(sprite)
 * 405 bindLayers(sprite, name, layout): the layout's layers drawn in the sprite's matching layers
 * 406 bindEffect(sprite, name, layerId, effect): an Effect (a panel) drawn on layer layerId
 * 407 unbindEffect(sprite, name): undoes 405 or 406
 * 408 drawText(text, x, y, color, anchor): queued for this frame's DrawQueue
 * 409 makeAnimation(bitmap, anchor, transform, duration) -> animation playing the cells
 * 410 makeScrolling(bitmap, anchor, holdFrames, tailFrames, stepX, stepY, xFactor) -> animation
 * 411 queueAnimation(animation, x, y) -> its age in frames, counted by this call
	 * particles:
 * 450 queueLoad(sheet, spawner, x, y) -> ticket; the frame loop plays it at x, y once the
 *     sheet is in the cache and releases it at its end
 * 451 getResource(sheet, spawner) -> player, 0 while the sheet is not in the cache
 * 452 requestPreload(sheet): asks the server for the sheet
 * 453 releaseLoad(ticket): stops that effect; the last one of a sheet unloads it
	 * </pre>
	 */
	public int dispatch(short func, int[] arr) {
		switch (func) {
		// scripts and events (1-99)
		// widgets (100-199)
		// input, focus and text (200-249)
		// server (250-299)
		case 250:
			DownloadManager.startDownload((String) getObject(arr[0]));
			break;
		case 251:
			DownloadManager.requestFile((String) getObject(arr[0]), arr[1]);
			break;
		case 252:
			DownloadManager.sendStatus(arr[0]);
			break;
		case 253:
			return MessageSender.current.type;
		case 254:
			return MessageSender.current.readInt();
		case 255:
			return MessageSender.current.readShort();
		case 256:
			return toId(MessageSender.current.readString());
		case 257:
			return toId(MessageSender.current.readBytes());
		case 258:
			MessageSender.current.handled = true;
			break;
		case 259:
			return toId(new NetMessage(arr[0]));
		case 260:
			((NetMessage) getObject(arr[0])).writeInt(arr[1]);
			break;
		case 261:
			((NetMessage) getObject(arr[0])).write((String) getObject(arr[1]));
			break;
		case 262:
			try {
				MessageSender.send((NetMessage) getObject(arr[0]));
				return 1;
			} catch (java.io.IOException e) {
				return 0;
			}
		// HUD objects (300-349)
		// game objects (350-399)
		// sprites and draw queue (400-449)
		case 400: {
			Layout layout = Resources.load((String) getObject(arr[0]));
			return layout == null ? 0 : toId(layout);
		}
		case 401:
			return toId(((Layout) getObject(arr[0])).newSprite(screen, arr[1], arr[2]));
		case 402:
			((Sprite2) getObject(arr[0])).playing = true;
			((Sprite2) getObject(arr[0])).start(arr[1], arr[2], arr[3], null, null);
			break;
		case 403:
			TaskRunner.tasks.put(new Integer(((Sprite2) getObject(arr[0])).uid), getObject(arr[0]));
			break;
		case 404:
			TaskRunner.tasks.remove(new Integer(((Sprite2) getObject(arr[0])).uid));
			break;
		case 405:
			((Sprite2) getObject(arr[0])).getOrCreateEffect((String) getObject(arr[1]), new LayerGroup((Layout) getObject(arr[2])));
			break;
		case 406:
			((Sprite2) getObject(arr[0])).getOrCreateEffectTyped((String) getObject(arr[1]), arr[2], (Effect) getObject(arr[3]));
			break;
		case 407:
			((Sprite2) getObject(arr[0])).findEffect((String) getObject(arr[1]));
			break;
		case 408:
			new DrawQueue().addText((String) getObject(arr[0]), arr[1], arr[2], arr[3], 0, arr[4], false, false, 0);
			break;
		case 409:
			return toId(Animation.cells((Bitmap) getObject(arr[0]), arr[1], arr[2], arr[3]));
		case 410:
			return toId(Animation.scrolling((Bitmap) getObject(arr[0]), arr[1], arr[2], arr[3], arr[4], arr[5], arr[6]));
		case 411:
			return Animation.queue((Animation) getObject(arr[0]), arr[1], arr[2]);
		// particles (450-499)
		case 450:
			return new ResourceCache().queueLoad((String) getObject(arr[0]), arr[1], arr[2], arr[3]);
		case 451: {
			ParticlePlayer player = new ResourceCache().getResource((String) getObject(arr[0]), arr[1]);
			return player == null ? 0 : toId(player);
		}
		case 452:
			new ResourceCache().requestPreload((String) getObject(arr[0]));
			break;
		case 453:
			new ResourceCache().releaseLoad(arr[0]);
			break;
		}
		return 0;
	}

	/** The object a script reference stands for. */
	public final Object getObject(int ref) {
		return dereference(ref);
	}

	/** Hands an object to the script as a reference. */
	public final int toId(Object o) {
		return ScriptVm.allocateIn(this, o);
	}

	/** Records a debug value. */
	public static final void put(String key, Integer value) {
		values.put(key, value);
	}
}
