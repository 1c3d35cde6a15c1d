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
		// screen stays null for any other owner; the natives that use screen need a ScriptInstance
		// owner.
		if (owner instanceof ScriptInstance) {
			screen = (ScriptInstance) owner;
		}
	}

	/**
	 * Goes through dispatch, which is not final, so a subclass that overrides it sees every native
	 * code.
	 */
	public final int callNative(short func, int[] args) {
		return dispatch(func, args);
	}

	/**
	 * Base natives (codes below 20480). Object arguments and results are script references
	 * (getObject, toId); a native with nothing to return gives 0.
	 * <pre>
	 * scripts and events:
	 * 1 openScript(name, mode) -> id (Platform.openItem; a missing file is asked for)
	 * 2 closeScript(name): entry point 5 runs, the script goes
	 * 3 activateScript(name): brings the last script of that name to the top
	 * 4 closeScriptById(id): marks it destroyed
	 * 5 stopScript(name): marks the first of that name destroyed
	 * 6 isScriptLoaded(name) -> 1 loaded or loading, else 0
	 * 7 isIdle(useCounter) -> 1 when no counted script is active
	 * 8 openWithData(name, value) -> id; the opened script takes value with 9
	 * 9 takeData(name) -> the value 8 left for that name
	 * 10 setTag(tag)
	 * 11 closeOthers(mode): marks the type 1 scripts above destroyed (mode 1: stops at this one)
	 * 12 isFrontmost() -> 1 when no visible script is above this one
	 * 13 hasPlaying() -> 1 when an enabled type 1 script shows commands
	 * 14 nextId() -> a fresh id
	 * 20 listen(key): entry point 6 runs for each event of that key
	 * 21 unlisten(key)
	 * 22 unlistenAll()
	 * 23 post(key, value, isObject): queued for the next frame (isObject 1: value is freed after)
	 * 24 peekKey() -> key of the event being dispatched (123456789: none)
	 * 25 peekValue() -> its value
	 * 26 setValue(value): replaces its value for the listeners after this one
	 * 27 cancel(key): the listeners after this one do not get it
	 * 30 notify(name, eventId, value): calls GameNotify(eventId, value) of that script
	 * 31 setEnabled(on): a disabled script draws nothing
	 * widgets:
	 * 100 makeWidget(node, name): a Widget on the script's node array, registered with the script
	 * 101 makeGroup(node, name): a GroupElement, registered
	 * 102 makeCommand(node, name): an ItemCollector, registered and made a command of the script
	 * 103 makeLabel(node, name, text): a ScrollingLabel, registered
	 * 104 makeText(node, name, text): a WrappedText, registered
	 * 105 makeTextBox(node, name): a TextInputBox, registered
	 * 106 addChild(parentNode, childNode): appends the child to the group
	 * 107 insertChild(parentNode, childNode, index)
	 * 108 removeChild(parentNode, childNode)
	 * 109 removeAllChildren(parentNode, removeNodes): removeNodes 1 also removes them (as 118)
	 * 110 addChildAt(parentNode, childNode, slot): appends; slot goes to the layout (border:
	 *     1 top, 2 bottom, 4 center, 8 left, 16 right)
	 * 111 setGridLayout(node, columns, rows, hGap, vGap): 0 columns or rows: as many as needed
	 * 112 setBorderLayout(node, topGap, bottomGap, leftGap, rightGap)
	 * 113 setFlowLayout(node, orientation, alignment, gap): 32 down, 16 across; alignment 1 centre,
	 *     8 right (down), 2 middle, 32 bottom (across)
	 * 114 setGridCell(parentNode, childNode, col, row, colSpan, rowSpan, top, bottom, left, right)
	 * 115 layOut(node): lays the node's tree out now
	 * 116 bringToFront(node)
	 * 117 sendToBack(node)
	 * 118 removeNode(node): removes the node and its tree (removal handlers run)
	 * 119 loadBitmap(name, frameWidth, frameHeight) -> bitmap (/name.png cut into frames)
	 * 120 paintBorders(id): the widget made later with this id paints its borders (insets 15-18),
	 *     background and image (BorderPainter)
	 * 121 setDecoration(node, background, focusBorder, bitmap): colours (-1: none), bitmap or 0
	 * input, focus and text:
	 * 200 focus(node): the widget takes its command's focus (handler 40: 2560 to the old, 2304 to it)
	 * 201 releaseFocus(node)
	 * 202 setTimer(node, frames, value): after frames frames handler 41 gets (node, 589824, value)
	 * 203 tapKey(key): press and release of KeyState key index key; while connected the commands
	 *     get them as 9 and 11 (handler 38)
	 * 204 keyDown(key)
	 * 205 keyUp(key)
	 * 206 consume(key, clear) -> 1 when key was pressed this frame (clear 1: taken)
	 * 207 consumeAny(keys, clear) -> the first of the int array keys pressed, -1 none
	 * 208 anyHeld() -> 1 when some key was pressed this frame
	 * 209 clearKeys()
	 * 210 resetPointer()
	 * 211 openEditor(box): shows the text box's editor form; OK sets node[50] 2, CANCEL 3
	 * 212 setBoxText(box, text)
	 * 213 setMaxLength(box, length): 0 keeps 1000
	 * 214 boxText(box) -> the text (typed in the editor after OK)
	 * 215 setLabelText(label, text)
	 * 216 resetScroll(label): the label scrolls again from its start
	 * 217 setWrappedText(node, text): wraps to pages; node[53] lines, [54] pages, [55] lines a
	 *     page; node[56] is the first line shown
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
	 * 300 hudHandlers(timer, key, pointer): the functions of the frontmost script the HUD objects
	 *     call: timer(id) every loopLimit ticks, key(id, code), pointer(0x10000|id pressed on it,
	 *     id released on it, 0x20000|id released)
	 * 301 number(value) -> the value as an object: the data of a number cell (type 9) or a panel id cell (8)
	 * game objects:
	 * 350 makeGroup(type, id) -> PanelGroup made by this script (20688 adds to it, 20689 takes out)
	 * 351 makeItem(type, itemId) -> ItemSprite made by this script (22135 finds it, 21061/21062 value)
	 * 352 setExpanded(group, on): what 21031 reports for the current state's group
	 * 353 setFocusOwner(panel, focusedPanel): 21006 on the focused panel gives panel back
	 * 354 setName(panel, name): the panel shows the Layout of that name, which gives it its bounds;
	 *     a ScreenGroup then takes its slot children (20684)
	 * 355 moveTo(panel, x, y, speed): the panel moves there at speed units a second, a step a frame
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
	 * 452 requestPreload(sheet): asks the server for the sheet
	 * 453 releaseLoad(ticket): stops that effect; the last one of a sheet unloads it
	 * </pre>
	 */
	public int dispatch(short func, int[] args) {
		// Codes with no case here, such as 451 or the gaps between groups, fall through to return
		// 0.
		switch (func) {
		// scripts and events (1-99)
		case 1:
			// The mode is cut to a byte, so only its low 8 bits reach openItem.
			return Platform.openItem((String) getObject(args[0]), (byte) args[1]);
		case 2:
			Platform.close((String) getObject(args[0]));
			break;
		case 3:
			Platform.activate((String) getObject(args[0]));
			break;
		case 4:
			Platform.closeById(args[0]);
			break;
		case 5:
			Platform.stopByName((String) getObject(args[0]));
			break;
		case 6:
			return Platform.isLoaded((String) getObject(args[0])) ? 1 : 0;
		case 7:
			return Platform.isIdle(args[0] == 1) ? 1 : 0;
		case 8:
			return Platform.putAndOpen((String) getObject(args[0]), getObject(args[1]));
		case 9:
			return toId(Platform.takeTempData((String) getObject(args[0])));
		case 10:
			Platform.setCurrentTag((String) getObject(args[0]));
			break;
		case 11:
			Platform.closeOthers(screen, args[0]);
			break;
		case 12:
			return Platform.isFrontmost(screen) ? 1 : 0;
		case 13:
			return Platform.hasPlaying() ? 1 : 0;
		case 14:
			return Platform.nextId();
		case 20:
			ScriptEventQueue.addListener(args[0], screen);
			break;
		case 21:
			ScriptEventQueue.removeListener(args[0], screen);
			break;
		case 22:
			ScriptEventQueue.removeListenerFromAll(screen);
			break;
		case 23:
			// Only exactly 1 marks the value as an object; any other number is a plain value.
			ScriptEventQueue.enqueue(args[0], args[1], args[2] == 1);
			break;
		case 24:
			return ScriptEventQueue.peekKey();
		case 25:
			return ScriptEventQueue.peekValue();
		case 26:
			ScriptEventQueue.setValue(args[0]);
			break;
		case 27:
			ScriptEventQueue.cancelKey(args[0]);
			break;
		case 30:
			ScriptInstance.sendNotify((String) getObject(args[0]), args[1], getObject(args[2]));
			break;
		case 31:
			screen.setEnabled(args[0] == 1);
			break;
		// widgets (100-199)
		case 100:
			Renderer.getInstance().drawNode(screen, new Widget(screen, (int[]) getObject(args[0]), (String) getObject(args[1])));
			break;
		case 101:
			Renderer.getInstance().drawNode(screen, new GroupElement(screen, (int[]) getObject(args[0]), (String) getObject(args[1])));
			break;
		// The command is its own collector, and it is added to the script's commands before
		// drawNode registers it.
		case 102: {
			ItemCollector command = new ItemCollector(screen, (int[]) getObject(args[0]), (String) getObject(args[1]));
			command.propagateCollector(command);
			screen.commands.addElement(command);
			Renderer.getInstance().drawNode(screen, command);
			break;
		}
		case 103:
			Renderer.getInstance().drawNode(screen, new ScrollingLabel(screen, (int[]) getObject(args[0]), (String) getObject(args[1]), (String) getObject(args[2])));
			break;
		case 104: {
			WrappedText text = new WrappedText(screen, (int[]) getObject(args[0]), (String) getObject(args[1]));
			text.setText((String) getObject(args[2]));
			Renderer.getInstance().drawNode(screen, text);
			break;
		}
		case 105:
			Renderer.getInstance().drawNode(screen, new TextInputBox(screen, (int[]) getObject(args[0]), (String) getObject(args[1]), false));
			break;
		// The same call as 110, with -1 for the slot.
		case 106:
			((GroupElement) screen.findObject(args[0])).addChild(screen.findObject(args[1]), -1);
			break;
		case 107:
			((GroupElement) screen.findObject(args[0])).insertChild(screen.findObject(args[1]), args[2]);
			break;
		case 108:
			((GroupElement) screen.findObject(args[0])).removeChild(screen.findObject(args[1]));
			break;
		case 109:
			((GroupElement) screen.findObject(args[0])).removeAllChildren(args[1] == 1);
			break;
		case 110:
			((GroupElement) screen.findObject(args[0])).addChild(screen.findObject(args[1]), args[2]);
			break;
		// Columns in args[1], rows in args[2], then the gaps; this Context is the grid that 114
		// casts the layout back to.
		case 111: {
			Context grid = new Context(args[1], args[2]);
			grid.setHorizontalGap(args[3]);
			grid.setVerticalGap(args[4]);
			((GroupElement) screen.findObject(args[0])).setLayout(grid);
			break;
		}
		case 112:
			((GroupElement) screen.findObject(args[0])).setLayout(new BorderLayout(args[1], args[2], args[3], args[4]));
			break;
		case 113:
			((GroupElement) screen.findObject(args[0])).setLayout(new FlowLayout(args[1], args[2], args[3]));
			break;
		// The parent must have the grid layout from 111; any other layout fails the Context cast.
		case 114:
			((Context) ((GroupElement) screen.findObject(args[0])).layout).setConstraints(screen.findObject(args[1]), args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9]);
			break;
		// Both calls look the node up again by id; invalidate comes first, then update runs within
		// this call.
		case 115:
			screen.findObject(args[0]).invalidate();
			screen.findObject(args[0]).update();
			break;
		// The node must have a parent; it is moved among its siblings only.
		case 116:
			screen.findObject(args[0]).parent.bringToFront(screen.findObject(args[0]));
			break;
		case 117:
			screen.findObject(args[0]).parent.sendToBack(screen.findObject(args[0]));
			break;
		case 118:
			Renderer.getInstance().removeNode(screen, screen.findObject(args[0]));
			break;
		case 119:
			return toId(Bitmap.load((String) getObject(args[0]), args[1], args[2]));
		case 120:
			Renderer.getInstance().camera.paintBorders(args[0]);
			break;
		// All three values are set on each call, so a script that changes one must pass the other
		// two again.
		case 121:
			screen.findObject(args[0]).bgColor = args[1];
			screen.findObject(args[0]).focusColor = args[2];
			screen.findObject(args[0]).image = (Bitmap) getObject(args[3]);
			break;
		// input, focus and text (200-249)
		case 200:
			screen.findObject(args[0]).requestFocus();
			break;
		case 201:
			screen.findObject(args[0]).releaseFocus();
			break;
		// The timer goes to the collector of the command the widget belongs to, not to the widget.
		case 202: {
			Widget w = screen.findObject(args[0]);
			w.getCollector().setTimer(w, args[1], getObject(args[2]));
			break;
		}
		case 203:
			KeyState.tapKey(args[0]);
			break;
		case 204:
			KeyState.setKeyDown(args[0]);
			break;
		case 205:
			KeyState.setKeyUp(args[0]);
			break;
		// clear must be exactly 1 for the key to be taken.
		case 206:
			return KeyState.consume(args[0], args[1] == 1) ? 1 : 0;
		// Returns the key number itself, not a reference, or -1.
		case 207:
			return KeyState.consumeAny((int[]) getObject(args[0]), args[1] == 1);
		case 208:
			return KeyState.anyHeld() ? 1 : 0;
		case 209:
			KeyState.clearAll();
			break;
		case 210:
			KeyState.resetPointer();
			break;
		case 211:
			((TextInputBox) screen.findObject(args[0])).openEditor();
			break;
		case 212:
			((TextInputBox) screen.findObject(args[0])).setText((String) getObject(args[1]));
			break;
		case 213:
			((TextInputBox) screen.findObject(args[0])).maxLength = args[1];
			break;
		case 214:
			return toId(((TextInputBox) screen.findObject(args[0])).text);
		case 215:
			((ScrollingLabel) screen.findObject(args[0])).setText((String) getObject(args[1]));
			break;
		case 216:
			((ScrollingLabel) screen.findObject(args[0])).resetScroll();
			break;
		case 217:
			((WrappedText) screen.findObject(args[0])).setText((String) getObject(args[1]));
			break;
		// server (250-299)
		case 250:
			DownloadManager.startDownload((String) getObject(args[0]));
			break;
		case 251:
			DownloadManager.requestFile((String) getObject(args[0]), args[1]);
			break;
		case 252:
			DownloadManager.sendStatus(args[0]);
			break;
		// current is only set while a server message is dispatched; the reads below need that
		// message.
		case 253:
			return MessageSender.current.type;
		// Each read moves on through the message, so scripts must read in the order the fields
		// were written.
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
			return toId(new NetMessage(args[0]));
		case 260:
			((NetMessage) getObject(args[0])).writeInt(args[1]);
			break;
		case 261:
			((NetMessage) getObject(args[0])).write((String) getObject(args[1]));
			break;
		// Only an IOException becomes 0; any other exception reaches the script VM.
		case 262:
			try {
				MessageSender.send((NetMessage) getObject(args[0]));
				return 1;
			} catch (java.io.IOException e) {
				return 0;
			}
		// HUD objects (300-349)
		case 300:
			SpriteManager.timerHandler = args[0];
			SpriteManager.keyHandler = args[1];
			SpriteManager.pointerHandler = args[2];
			break;
		case 301:
			// Boxed so a plain number can travel as an object reference.
			return toId(new Integer(args[0]));
		// game objects (350-399)
		case 350:
			return toId(new PanelGroup(args[0], args[1]).setController(this));
		case 351:
			return toId(new ItemSprite(args[0], args[1]).setController(this));
		case 352:
			((PanelGroup) getObject(args[0])).expanded = args[1] == 1;
			break;
		case 353:
			((Panel) getObject(args[0])).setFocusOwner((FocusedPanel) getObject(args[1]));
			break;
		case 354:
			((Panel) getObject(args[0])).setName((String) getObject(args[1]));
			break;
		case 355:
			((Panel) getObject(args[0])).mover.moveTo(args[1], args[2], args[3]);
			break;
		// sprites and draw queue (400-449)
		case 400: {
			Layout layout = Resources.load((String) getObject(args[0]));
			return layout == null ? 0 : toId(layout);
		}
		case 401:
			return toId(((Layout) getObject(args[0])).newSprite(screen, args[1], args[2]));
		// playing is set before start, and start gets null for its last two arguments.
		case 402:
			((AnimatedSprite) getObject(args[0])).playing = true;
			((AnimatedSprite) getObject(args[0])).start(args[1], args[2], args[3], null, null);
			break;
		// Keyed by uid, so adding the same sprite twice replaces the entry and it is still stepped
		// once a frame.
		case 403:
			TaskRunner.sprites.put(new Integer(((AnimatedSprite) getObject(args[0])).uid), getObject(args[0]));
			break;
		// Removing a sprite that was never added does nothing.
		case 404:
			TaskRunner.sprites.remove(new Integer(((AnimatedSprite) getObject(args[0])).uid));
			break;
		case 405:
			((AnimatedSprite) getObject(args[0])).bindGroup((String) getObject(args[1]), new LayerGroup((Layout) getObject(args[2])));
			break;
		case 406:
			((AnimatedSprite) getObject(args[0])).bindEffect((String) getObject(args[1]), args[2], (Effect) getObject(args[3]));
			break;
		case 407:
			((AnimatedSprite) getObject(args[0])).removeEffect((String) getObject(args[1]));
			break;
		// The anchor is the fifth argument; the other style parameters are fixed at 0 or false.
		case 408:
			new DrawQueue().addText((String) getObject(args[0]), args[1], args[2], args[3], 0, args[4], false, false, 0);
			break;
		case 409:
			return toId(Animation.cells((Bitmap) getObject(args[0]), args[1], args[2], args[3]));
		case 410:
			return toId(Animation.scrolling((Bitmap) getObject(args[0]), args[1], args[2], args[3], args[4], args[5], args[6]));
		case 411:
			return Animation.queue((Animation) getObject(args[0]), args[1], args[2]);
		// particles (450-499)
		case 450:
			return new ResourceCache().queueLoad((String) getObject(args[0]), args[1], args[2], args[3]);
		case 452:
			new ResourceCache().requestPreload((String) getObject(args[0]));
			break;
		case 453:
			new ResourceCache().releaseLoad(args[0]);
			break;
		}
		// Natives that break out of the switch, and unknown codes, give 0.
		return 0;
	}

	/** The object a script reference stands for. */
	public final Object getObject(int ref) {
		return dereference(ref);
	}

	/** Hands an object to the script as a reference. */
	public final int toId(Object o) {
		// The reference is allocated in this VM, so it is only valid for this script.
		return ScriptVm.allocateIn(this, o);
	}

	/** Records a debug value. */
	public static final void put(String key, Integer value) {
		// Hashtable rejects a null key or value with a NullPointerException.
		values.put(key, value);
	}
}
