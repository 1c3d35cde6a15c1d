/*
 * Routes numbered script calls to game, navigation and screen-drawing operations. Codes below
 * 20480 go to the base class; every other code is handled in one switch. Each case reads integer
 * arguments from args and turns object ids into objects with getObject. It returns either a plain
 * int or, for an object, an id made by toId. Many cases read or replace shared static state such
 * as AppState.current, Navigator.current, Scene, Palettes and Offset, or they act on the current
 * display's canvas, so a call's effect depends on what earlier calls set up. The 22xxx block finds
 * a Widget node on the inherited screen through Renderer, attaches a ScreenPanel and the needed
 * sub-renderer to it on first use, and then configures that renderer.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import shaft._MIDlet;

/**
 * Script handler layered over DebugLog. It hands itself as controller to the panels, app states
 * and colliders it creates, so those objects can call back into it.
 */
public final class ScriptCallDispatcher extends DebugLog
{

	/**
	 * Passes obj straight to the DebugLog constructor; this class keeps no fields of its own.
	 */
	public ScriptCallDispatcher(Object obj)
	{
		super(obj);
	}

	/**
	 * args holds the call's arguments. Object arguments arrive as ids that getObject resolves, and
	 * objects go back to the script as ids from toId. A caller must supply at least as many
	 * entries as the chosen case reads; for example, 20753 reads args[0] through args[6].
	 */
	public final int dispatch(short func, int[] args)
	{
		// codes below 20480 belong to the base class
		if(func < 20480)
		{
			return super.dispatch(func, args);
		}
		// A case either returns its own result or breaks to the shared return 0 at the end. An
		// unlisted code, 20480 itself for example, reaches default and also yields 0.
		switch(func)
		{
			case 20481:
				// A non-null object of another type makes this cast throw ClassCastException.
				Logger.log((int[]) getObject(args[0]));
				break;
			case 20482:
				ScriptState.mode = args[0];
				break;
			case 20483:
				// Gives a boolean as 1 or 0, as most query cases here do; 21031 is the exception,
				// returning 1 or 2.
				return (Scene.contains(args[0], args[1]) ? 1 : 0);
			case 20484:
				// Moves the current navigator to its own anchor, reading both anchor coordinates
				// before the move starts.
				Navigator.current.moveTo(Navigator.current.anchor.x, Navigator.current.anchor.y);
				break;
			case 20485:
				RenderState.level = args[0];
				break;
			// Casts the MIDlet's current Displayable to GameCanvas, so showing any other screen
			// makes this throw ClassCastException. Only an exact 1 pauses: 0, 2 and -1 all
			// unpause.
			case 20493:
				((GameCanvas) _MIDlet.display.getCurrent()).setPaused(args[0] == 1);
				break;
			case 20497:
				// The panel is built from five args and this dispatcher is made its controller;
				// toId receives whatever setController returns.
				return toId(Panel.create(args[0], args[1], args[2], args[3], args[4]).setController(this));
			case 20498:
				// Each call makes a fresh counter. Scripts keep its id and pass it to 20499, which
				// returns the counter's next value.
				return toId(new SerialCounter());
			case 20499:
				return ((SerialCounter) getObject(args[0])).next();
			case 20501:
			{
				AnimatedSprite sprite;
				// An id that resolves to null breaks out of the switch, so the script gets 0; the
				// other null-checked cases below behave the same way.
				if((sprite = (AnimatedSprite) getObject(args[0])) != null)
				{
					return toId(sprite.frames);
				}
				break;
			}
			case 20502:
			{
				Layout layout;
				if((layout = (Layout) getObject(args[0])) != null)
				{
					return layout.getValue();
				}
				break;
			}
			case 20512:
			{
				Bitmap bitmap;
				if((bitmap = (Bitmap) getObject(args[0])) != null) return bitmap.frameCount;
				break;
			}
			case 20592:
				if(AppState.current.pending != null) return toId(AppState.current.pending);
				break;
			case 20599:
				// The pending object only gates this call; the step count comes from
				// Navigator.current. With nothing pending the result is 0.
				if(AppState.current.pending != null) return Navigator.current.getStepsToHome();
				break;
			case 20605:
				// Tracking follows args[0] only while something is pending and it is not the home
				// state; in every other case tracking is forced on. Example: pending set and not
				// home with args[0] = 5 gives false; pending null gives true whatever args[0] is.
				if(AppState.current.pending != null && AppState.current.pending != AppState.current.home)
				{
					Navigator.tracking = args[0] == 0;
					break;
				}
				Navigator.tracking = true;
				break;
			case 20607:
			{
				// A new two-element array {x, y} is built on each call, so later changes to Offset
				// do not alter an array already handed out.
				return toId(new int[] { Offset.x, Offset.y });
			}
			case 20609:
				Navigator.current.reset();
				break;
			case 20610:
				Navigator.current.firstIndexFor(args[0]);
				break;
			case 20611:
				Navigator.current.restore();
				break;
			case 20629:
			{
				BaseCanvas canvas;
				// enter runs on the current canvas before any branching, so it happens whether the
				// target then needs loading or not.
				Target target;
				(canvas = AppDisplay.instance.getCurrent())
				.enter(args[0], args[1], args[2], args[3]);
				// The start point is recorded once: while both start coordinates are still 0,
				// args[2] and args[3] become the start, and later calls leave it unchanged.
				if(Navigator.current.startX == 0 && Navigator.current.startY == 0)
				{
					Navigator.current.startX = args[2];
					Navigator.current.startY = args[3];
				}
				// A target that is absent or has a different id means a package load; the same id
				// means only a reposition and an event.
				if((target = canvas.target) == null || target.id != args[0])
				{
					// The package name comes from args[0] shifted right by four bits. For example,
					// args[0] = 291 loads "18.pkg" with args[4] as the second argument, and the
					// pending target and path are cleared so nothing stale is kept.
					Client.current.load("" + (args[0] >> 4) + ".pkg", args[4]);
					canvas.pendingTarget = null;
					Offset.pendingPath = null;
				}
				else
				{
					// The same target is already loaded, so only the state's position is updated
					// and the canvas gets event 10122 carrying the target id.
					AppState.current.setPosition(args[2], args[3]);
					canvas.notifyEvent(10122, new Integer(args[0]));
				}
				break;
			}
			case 20630:
			{
				Target target;
				// Returns -1 when there is no target, otherwise the target's id.
				if((target = AppDisplay.instance.getCurrent().target) == null) return -1;
				else return target.id;
			}
			case 20631:
			{
				Panel entity;
				if((entity = (Panel) getObject(args[0])) != null)
				{
					entity.layer = args[1];
				}
				break;
			}
			case 20632:
			{
				Panel entity;
				if((entity = (Panel) getObject(args[0])) != null)
				{
					return entity.layer;
				}
				break;
			}
			case 20635:
				return (DeviceControl.toggle(args[0] == 1) ? 1 : 0);
			case 20645:
				// Only asks the VM to collect garbage; the call does not wait for a collection to
				// take place.
				System.gc();
				break;
			case 20651:
				return toId(AppState.current);
			case 20652:
				return toId(ObjectRegistry.getById(args[0]));
			case 20677:
				// Replaces the shared current state with one opened from args[0] and a string id.
				// This dispatcher is wired in as its controller before the new state's id is
				// returned, and AppState.current no longer refers to the previous state.
				AppState.current = AppState.open(args[0], (String) getObject(args[1]));
				AppState.current.controller = this;
				return toId(AppState.current);
			// Neither id is null-checked, so a parent id that resolves to null makes addChild
			// throw NullPointerException.
			case 20684:
				((Panel) getObject(args[0])).addChild((Panel) getObject(args[1]));
				break;
			case 20685:
				((Panel) getObject(args[0])).removeChild((Panel) getObject(args[1]));
				break;
			case 20686:
			{
				Panel entity;
				// A panel that has no parent is left as it is.
				if((entity = (Panel) getObject(args[0])) != null && entity.parent != null)
				{
					entity.parent.removeChild(entity);
				}
				break;
			}
			// The argument at args[2] is skipped and args[3] is passed as the second argument.
			case 20688:
				((PanelGroup) getObject(args[0])).add((Panel) getObject(args[1]), args[3]);
				break;
			case 20689:
			{
				Panel panel;
				// Unlike 20686, this case does not test the panel for null, so an unknown id
				// throws NullPointerException when container is read.
				if((panel = (Panel) getObject(args[0])).container != null)
				{
					panel.container.remove(panel);
				}
				break;
			}
			case 20690:
			{
				Panel panel;
				AnimatedSprite sprite;
				if((panel = (Panel) getObject(args[0])) != null && (sprite = panel.findEffect((String) getObject(args[1]))) != null)
				{
					// If the panel or the named effect cannot be found, the case breaks and
					// returns 0.
					return sprite.frames.frameIndex;
				}
				break;
			}
			case 20691:
				// With an active palette, that palette's colors are returned; otherwise the shared
				// default table is returned.
				if(Palettes.active != null)
				{
					return toId(Palettes.active.getColors());
				}
				return toId(Palette.defaultColors);
			case 20692:
				if(Palettes.active != null)
				{
					Palettes.active.setColors((int[]) getObject(args[0]));
					break;
				}
				// No palette is active, so the default table itself is replaced; 20691 then hands
				// out this same array.
				Palette.defaultColors = (int[]) getObject(args[0]);
				break;
			case 20693:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					// The value is cut down to a byte, so 300 is stored as 44.
					panel.alignment = (byte) args[1];
				}
				break;
			}
			case 20694:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					// Sets preferred and current width to the same value in one step.
					panel.preferredWidth = args[1];
					panel.width = args[1];
				}
				break;
			}
			case 20695:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					// userData holds the resolved object rather than its id.
					panel.userData = getObject(args[1]);
					panel.userFlags = args[2];
				}
				break;
			}
			case 20696:
				Toggles.enabled = args[0] == 1;
				break;
			case 20697:
				return (Toggles.enabled ? 1 : 0);
			case 20698:
			{
				BaseCanvas canvas;
				// The cast to GameCanvas comes before the null test, so when another canvas type
				// is current this throws ClassCastException instead of returning 0.
				if((canvas = (GameCanvas) AppDisplay.instance.getCurrent()) != null && canvas.target != null)
				{
					return toId(canvas.target.data);
				}
				break;
			}
			case 20737:
			{
				ScreenObject sprite = (ScreenObject) getObject(args[0]);
				((GameCanvas) _MIDlet.display.getCurrent()).sprites.addSprite(sprite);
				break;
			}
			case 20738:
			{
				ScreenObject sprite = (ScreenObject) getObject(args[0]);
				((GameCanvas) _MIDlet.display.getCurrent()).sprites.removeSprite(sprite);
				break;
			}
			case 20739:
				return toId(((GameCanvas) _MIDlet.display.getCurrent()).sprites.findSprite(args[0]));
			case 20740:
				// All three shared channels are set together, and no clamping happens here.
				Tint.red = args[0];
				Tint.green = args[1];
				Tint.blue = args[2];
				break;
			case 20741:
				((GameCanvas) _MIDlet.display.getCurrent()).sprites.clearSprites();
				break;
			case 20742:
				_MIDlet.volume = args[0];
				break;
			case 20743:
				Navigator.setCursor(-1, -1);
				break;
			case 20752:
			{
				// params is resolved first. Then sprites matching args[0] are removed from the
				// current canvas, and a new ScreenObject with that id is created and returned as
				// an id only. It is not added to the canvas list here; 20737 does that.
				int[] params = (int[]) getObject(args[1]);
				((GameCanvas) _MIDlet.display.getCurrent()).sprites.removeSpritesById(args[0]);
				return toId(new ScreenObject(args[0], params));
			}
			case 20753:
				((ScreenObject) getObject(args[0])).setBounds(args[1], args[2], args[3], args[4], args[5], args[6]);
				break;
			case 20754:
				((ScreenObject) getObject(args[0])).visible = args[1] == 1;
				break;
			// args[4] is cut down to a byte before it reaches addEntry.
			case 20755:
				((ScreenObject) getObject(args[0])).addEntry(getObject(args[1]), args[2], args[3], (byte) args[4], args[5]);
				break;
			case 20756:
				((ScreenObject) getObject(args[0])).startAnimation(args[1], args[2]);
				break;
			case 20757:
				((ScreenObject) getObject(args[0])).setEntryObject(args[1], getObject(args[2]));
				break;
			case 20758:
				((ScreenObject) getObject(args[0])).setEntryCode(args[1], args[2]);
				break;
			case 20759:
				((ScreenObject) getObject(args[0])).setEntryPosition(args[1], args[2], args[3]);
				break;
			case 20760:
				((ScreenObject) getObject(args[0])).setMove(args[1], args[2], (byte[]) getObject(args[3]));
				break;
			case 20761:
				return ((ScreenObject) getObject(args[0])).getCount();
			case 20762:
				((ScreenObject) getObject(args[0])).removeEntry(args[1]);
				break;
			case 20763:
				return (((ScreenObject) getObject(args[0])).visible ? 1 : 0);
			case 20990:
				if(Scene.collector != null)
				{
					Scene.collector.reset();
				}
				break;
			case 20991:
				// Replaces any earlier collector. The three int arrays come from ids, and this
				// dispatcher goes in as the last argument.
				Scene.collector = new Collider((int[]) getObject(args[0]), (int[]) getObject(args[1]), (int[]) getObject(args[2]), args[3], this);
				break;
			case 20993:
				((Panel) getObject(args[0])).labels = (String[]) getObject(args[1]);
				break;
			case 20995:
				// Kept as a byte. While it is positive, the 22168 hit test returns 0 without
				// testing anything.
				Navigator.lockLevel = (byte) args[0];
				break;
			case 20996:
				((Panel) getObject(args[0])).frameData = (int[]) getObject(args[1]);
				break;
			case 20997:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					// No reference to the new FollowerSprite is kept or returned; the call's
					// result is 0.
					new FollowerSprite(panel, args[1], args[2], args[3] == 1, args[4], (Layout) getObject(args[5]), args[6], (int[]) getObject(args[7]), args[8]);
				}
				break;
			}
			case 20998:
				((Panel) getObject(args[0])).select(args[1]);
				break;
			case 20999:
				return ((Panel) getObject(args[0])).status;
			case 21000:
				((Panel) getObject(args[0])).weight = args[1];
				break;
			case 21001:
				return ((Panel) getObject(args[0])).weight;
			case 21002:
				return ((Panel) getObject(args[0])).tag;
			case 21003:
				((Panel) getObject(args[0])).tag = args[1];
				break;
			case 21004:
				return ((Panel) getObject(args[0])).depth;
			case 21006:
				return toId(((Panel) getObject(args[0])).focusTarget);
			case 21008:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					panel.rank = args[1];
				}
				break;
			}
			case 21013:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					return (panel.active ? 1 : 0);
				}
				break;
			}
			case 21014:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					panel.active = args[1] == 1;
				}
				break;
			}
			case 21015:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					panel.applyEffect((String) getObject(args[1]));
				}
				break;
			}
			case 21027:
				((Panel) getObject(args[0])).group = args[1];
				break;
			case 21028:
				return ((Panel) getObject(args[0])).group;
			case 21029:
				((Panel) getObject(args[0])).kind = (byte) args[1];
				break;
			case 21030:
				return ((Panel) getObject(args[0])).kind;
			case 21031:
				// Returns 1 when expanded, 2 when collapsed and 0 when there is no container, so
				// each of the three outcomes is distinct.
				if(AppState.current.container != null) return (AppState.current.container.expanded ? 1 : 2);
				break;
			case 21032:
				if(AppState.current.container != null) return toId(AppState.current.container);
				break;
			case 21041:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					// After the flag is set, control falls into 21042, so with a resolved panel
					// 21041 also returns the new flag.
					panel.flag = args[1];
				}
			}
			// no break: falls through to the next cases
			case 21042:
			{
				Panel panel;
				// With a null panel, control runs on into 21043, which finds the same null and
				// breaks, so both 21041 and 21042 give 0 for an unknown id.
				if((panel = (Panel) getObject(args[0])) != null) return panel.flag;
			}
			case 21043:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					panel.extra = args[1];
				}
				break;
			}
			case 21045:
				return (Navigator.current.runsAt(args[0]) ? 1 : 0);
			case 21046:
				return Navigator.homeIndex;
			case 21047:
				return toId(Navigator.history);
			case 21048:
				Navigator.current.setEnabled(true);
				break;
			case 21056:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null) return panel.minValue;
				break;
			}
			case 21057:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null) return panel.maxValue;
				break;
			}
			case 21058:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null) return panel.level;
				break;
			}
			case 21059:
			{
				Panel panel;
				if((panel = (Panel) getObject(args[0])) != null)
				{
					panel.level = args[1];
				}
				break;
			}
			case 21061:
			{
				ItemSprite item;
				// A resolved object that is not an ItemSprite makes this cast throw
				// ClassCastException.
				if((item = (ItemSprite) getObject(args[0])) != null) item.value = args[1];
				break;
			}
			case 21062:
			{
				ItemSprite item;
				if((item = (ItemSprite) getObject(args[0])) != null) return item.value;
				break;
			}
			case 22032:
			{
				// All eleven arguments are read before the node is checked, so args needs entries
				// up to args[10] even when the node is missing.
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				Bitmap style = (Bitmap) getObject(args[1]);
				int icon = args[2];
				int borderColor = args[3];
				int[] gradientColors = (int[]) getObject(args[4]);
				String label = (String) getObject(args[5]);
				int selectedTextColor = args[6];
				int shadowColor = args[7];
				int textColor = args[8];
				int fillColor = args[9];
				boolean shadowText = args[10] == 1;
				if(null != node)
				{
					// The node cases follow one pattern: a ScreenPanel is attached on first use
					// and each sub-renderer is built only when first needed, so later calls
					// reconfigure the same instance instead of replacing it.
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.buttonLayer == null)
					{
						panel.buttonLayer = new ButtonRenderer();
					}
					panel.buttonLayer.configure(style, icon, borderColor, gradientColors, label, selectedTextColor, shadowColor, textColor, fillColor, shadowText);
				}
				break;
			}
			case 22033:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				boolean onFocus = args[1] == 1;
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.flashLayer == null)
					{
						panel.flashLayer = new BorderRenderer();
					}
					Bitmap image = (Bitmap) getObject(args[2]);
					short frameA = (short) args[3];
					short frameB = (short) args[4];
					short x = (short) args[5];
					short y = (short) args[6];
					panel.flashLayer.setHighlightFrame(image, onFocus, frameA, frameB, x, y);
				}
				break;
			}
			case 22034:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				boolean pressed = args[1] == 1;
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.buttonLayer == null)
					{
						panel.buttonLayer = new ButtonRenderer();
					}
					panel.buttonLayer.pressed = pressed;
				}
				break;
			}
			case 22035:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					short frame = (short) args[2];
					short marginX = (short) args[3];
					short marginY = (short) args[4];
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.tileLayer == null)
					{
						panel.tileLayer = new TileRenderer();
					}
					panel.tileLayer.setNormal(image, frame, marginX, marginY);
				}
				break;
			}
			case 22036:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					short frame = (short) args[2];
					short fillMode = (short) args[3];
					short marginX = (short) args[4];
					short marginY = (short) args[5];
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.boxLayer == null)
					{
						panel.boxLayer = new BoxRenderer();
					}
					panel.boxLayer.setNormal(image, frame, fillMode, marginX, marginY);
				}
				break;
			}
			case 22037:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					short left = (short) args[2];
					short middle = (short) args[3];
					short right = (short) args[4];
					short focusLeft = (short) args[5];
					short focusMiddle = (short) args[6];
					short focusRight = (short) args[7];
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.glowLayer == null)
					{
						panel.glowLayer = new GlowRenderer();
					}
					panel.glowLayer.setButton(image, left, middle, right, focusLeft, focusMiddle, focusRight);
				}
				break;
			}
			case 22038:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					int[] colors = (int[]) getObject(args[1]);
					int[] borders = (int[]) getObject(args[2]);
					short insetX = (short) args[3];
					short insetY = (short) args[4];
					short arcWidth = (short) args[5];
					short arcHeight = (short) args[6];
					boolean filled = args[7] == 1;
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.glowLayer == null)
					{
						panel.glowLayer = new GlowRenderer();
					}
					// Codes 22037, 22038, 22039 and 22046 all write into this one glowLayer, so
					// button images, colors, the enable flag and the gradient build up on the same
					// GlowRenderer.
					panel.glowLayer.setButtonColors(colors, borders, insetX, insetY, arcWidth, arcHeight, filled);
				}
				break;
			}
			case 22039:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					boolean enabled = args[1] == 1;
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.glowLayer == null)
					{
						panel.glowLayer = new GlowRenderer();
					}
					panel.glowLayer.enabled = enabled;
				}
				break;
			}
			case 22040:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					short frame = (short) args[2];
					short x = (short) args[3];
					short y = (short) args[4];
					short anchor = (short) args[5];
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					// A frame of -1 means no frame, so no flash layer is created and nothing is
					// set.
					if(frame != -1)
					{
						if(panel.flashLayer == null)
						{
							panel.flashLayer = new BorderRenderer();
						}
						panel.flashLayer.setFrame(image, frame, x, y, anchor);
					}
				}
				break;
			}
			case 22041:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				boolean blinkEnabled = args[1] == 1;
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.blinkLayer == null)
					{
						panel.blinkLayer = new BlinkBorder();
					}
					// When blinking is off, the tables and the value are cleared to null and 0
					// rather than read from args.
					if(blinkEnabled)
					{
						int[] colorsA = (int[]) getObject(args[2]);
						int[] colorsB = (int[]) getObject(args[3]);
						short period = (short) args[4];
						panel.blinkLayer.setBlink(blinkEnabled, colorsA, colorsB, period);
						// Leaving here skips the clearing call below.
						break;
					}
					panel.blinkLayer.setBlink(blinkEnabled, null, null, (short) 0);
				}
				break;
			}
			case 22042:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				boolean enableShadow = args[1] == 1;
				boolean isFlat = args[2] == 1;
				int offsetX = args[3];
				int offsetY = args[4];
				int spread = args[5];
				int darkness = args[6];
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.shadowLayer == null)
					{
						panel.shadowLayer = new Highlight();
					}
					// This is the same Highlight object that 22043 configures for glow, so shadow
					// and glow settings share one layer.
					panel.shadowLayer.setHighlight(enableShadow, isFlat, offsetX, offsetY, spread, darkness);
				}
				break;
			}
			case 22043:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				boolean enableGlow = args[1] == 1;
				int glowDepth = args[2];
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.shadowLayer == null)
					{
						panel.shadowLayer = new Highlight();
					}
					// Creates the shared Highlight layer if 22042 has not already done so.
					panel.shadowLayer.setGlow(enableGlow, glowDepth);
				}
				break;
			}
			case 22044:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					boolean wrap = false;
					// Only an exact 1 turns wrapping on; any other value leaves it false.
					if(args[4] == 1)
					{
						wrap = true;
					}
					if(panel.labelLayer == null)
					{
						panel.labelLayer = new LabelItem();
					}
					panel.labelLayer.init((String) getObject(args[1]), args[2], args[3], wrap, args[5], args[6], args[7]);
				}
				break;
			}
			case 22045:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					Bitmap image = (Bitmap) getObject(args[1]);
					if(panel.badgeLayer == null)
					{
						panel.badgeLayer = new BadgeRenderer();
					}
					panel.badgeLayer.setImage(image, args[2], args[3], args[4], args[5]);
				}
				break;
			}
			case 22046:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					boolean vertical = args[1] == 1;
					int[] colors = (int[]) getObject(args[2]);
					int[] steps = (int[]) getObject(args[3]);
					int[] offsets = (int[]) getObject(args[4]);
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.glowLayer == null)
					{
						panel.glowLayer = new GlowRenderer();
					}
					panel.glowLayer.setGradient(vertical, colors, steps, offsets);
				}
				break;
			}
			case 22047:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					// Unlike the other node cases, this one does not create a panel, so the blink
					// flag is dropped when the node has no panel yet.
					if(null != panel)
					{
						// Any non-zero value turns the flag on, unlike the == 1 tests in the other
						// cases.
						panel.alwaysBlink = args[1] != 0;
					}
				}
				break;
			}
			case 22048:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					short frame = (short) args[2];
					short marginX = (short) args[3];
					short marginY = (short) args[4];
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.tileLayer == null)
					{
						panel.tileLayer = new TileRenderer();
					}
					// Works on the same tileLayer that 22035 configures through setNormal, so both
					// calls act on one TileRenderer.
					panel.tileLayer.setFocus(image, frame, marginX, marginY);
				}
				break;
			}
			case 22049:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					short frame = (short) args[2];
					short fillMode = (short) args[3];
					short marginX = (short) args[4];
					short marginY = (short) args[5];
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					if(panel.boxLayer == null)
					{
						panel.boxLayer = new BoxRenderer();
					}
					// Works on the same boxLayer that 22036 sets through setNormal.
					panel.boxLayer.setFocus(image, frame, fillMode, marginX, marginY);
				}
				break;
			}
			case 22050:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					short frame = (short) args[2];
					short x = (short) args[3];
					short y = (short) args[4];
					short width = (short) args[5];
					short height = (short) args[6];
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					// As in 22040, a frame of -1 leaves the flash layer uncreated and unchanged.
					if(frame != -1)
					{
						if(panel.flashLayer == null)
						{
							panel.flashLayer = new BorderRenderer();
						}
						panel.flashLayer.setFrameRect(image, frame, x, y, width, height);
					}
				}
				break;
			}
			// Uses the system face in plain style with args[1] as the size. That value must be one
			// of Font's size constants, or getFont throws IllegalArgumentException.
			case 22051:
				((Graphics) getObject(args[0])).setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, args[1]));
				break;
			case 22052:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					short frame = (short) args[2];
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					// A frame of -1 skips the span, so the flash layer is neither created nor set.
					if(frame != -1)
					{
						if(panel.flashLayer == null)
						{
							panel.flashLayer = new BorderRenderer();
						}
						panel.flashLayer.setFrameSpan(image, frame);
					}
				}
				break;
			}
			case 22053:
			{
				String text = (String) getObject(args[0]);
				if(text != null)
				{
					// The width is measured with the same font that 22051 selects for a given
					// size; a null string gives 0.
					return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, args[1]).stringWidth(text);
				}
				break;
			}
			case 22054:
				return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, args[0]).getHeight();
			case 22102:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				int[] colors = (int[]) getObject(args[1]);
				if(node != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.setBorderColors(colors);
				}
				break;
			}
			case 22103:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					int x = args[1];
					int y = args[2];
					Bitmap image = (Bitmap) getObject(args[3]);
					int index = args[4];
					boolean centered = args[5] == 1;
					boolean tiled = args[6] == 1;
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					// setAlignment runs both before and after the position and image are set, so
					// the flags are in place while setContentImage runs and are applied again
					// afterwards.
					panel.setAlignment(centered, tiled);
					panel.setContentPosition(x, y);
					panel.setContentImage(image, index);
					panel.setAlignment(centered, tiled);
				}
				break;
			}
			case 22104:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.backgroundColor = args[1];
					// Sets the color and turns the background on. 22117 sets only the color, 22120
					// sets the color with drawsContentBackground, and 22112 toggles hasBackground
					// alone.
					panel.hasBackground = true;
				}
				break;
			}
			case 22105:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					Bitmap image = (Bitmap) getObject(args[1]);
					int gap = args[2];
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.setFrameImage(image, gap);
				}
				break;
			}
			case 22106:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					int[] itemXs = (int[]) getObject(args[1]);
					int[] itemYs = (int[]) getObject(args[2]);
					int[] itemWidths = (int[]) getObject(args[3]);
					int[] unused = (int[]) getObject(args[4]);
					Bitmap image = (Bitmap) getObject(args[5]);
					int[] itemIndices = (int[]) getObject(args[6]);
					boolean centered = args[7] == 1;
					boolean tiled = args[8] == 1;
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					// The image and index table go to setItemLayout together with all four arrays
					// from args[1] to args[4].
					panel.setItemLayout(image, itemIndices, itemXs, itemYs, itemWidths, unused);
					panel.setAlignment(centered, tiled);
				}
				break;
			}
			case 22107:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				int[] colors = (int[]) getObject(args[1]);
				if(node != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.focusBorderColors = colors;
				}
				break;
			}
			case 22108:
			case 22110:
			case 22116:
			case 22121:
			{
				Widget node;
				// These four codes only make sure the node has a panel and change nothing else.
				// Their arguments past args[0] are ignored.
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null && (ScreenPanel) node.panel == null)
				{
					node.panel = new ScreenPanel();
				}
				break;
			}
			case 22112:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					// Only an exact 1 turns the background on; this can switch off a background
					// that 22104 turned on.
					panel.hasBackground = args[1] == 1;
				}
				break;
			}
			case 22114:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.roundedFrame = args[1] == 1;
				}
				break;
			}
			case 22117:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					// Leaves hasBackground as it is, so the new color shows only if another case
					// has turned the background on.
					panel.backgroundColor = args[1];
				}
				break;
			}
			case 22118:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.setBorderInsets(args[1], args[2]);
				}
				break;
			}
			case 22119:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.focusBackgroundColor = args[1];
					panel.useFocusBackground = true;
				}
				break;
			}
			case 22120:
			{
				Widget node;
				if((node = Renderer.getInstance().getNode(screen, args[0])) != null)
				{
					ScreenPanel panel;
					if((panel = (ScreenPanel) node.panel) == null)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.backgroundColor = args[1];
					panel.drawsContentBackground = true;
				}
				break;
			}
			case 22124:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.setFrameSpans((int[]) getObject(args[1]), (int[]) getObject(args[2]));
				}
				break;
			}
			case 22125:
			{
				Widget node = Renderer.getInstance().getNode(screen, args[0]);
				if(null != node)
				{
					ScreenPanel panel = (ScreenPanel) node.panel;
					if(null == panel)
					{
						panel = new ScreenPanel();
						node.panel = panel;
					}
					panel.setFixedWidth((short) args[1], (short) args[2]);
				}
				break;
			}
			case 22135:
			{
				// Scans the registry in order and returns the first ItemSprite whose itemId
				// matches args[0]; with no match the result is 0.
				int size = ObjectRegistry.objects.size();
				for(int i = 0; i < size; i++)
				{
					Panel entity;
					// Each entry is cast to Panel before the instanceof test, so a registry entry
					// that is not a Panel throws ClassCastException.
					if((entity = (Panel) ObjectRegistry.objects.elementAt(i)) instanceof ItemSprite && ((ItemSprite) entity).itemId == args[0])
					{
						return toId(entity);
					}
				}
				break;
			}
			case 22136:
			{
				ItemSprite item;
				if((item = (ItemSprite) getObject(args[0])) != null)
				{
					return item.itemId;
				}
				break;
			}
			case 22137:
				return toId(Scene.instance.lookup(args[0], args[1]));
			case 22167:
				// An exact 1 calls pauseEvents; any other value calls collectEvents.
				if(args[0] == 1)
				{
					Navigator.current.pauseEvents();
					break;
				}
				Navigator.current.collectEvents();
				break;
			case 22168:
			{
				Panel root = AppState.current;
				// Events are collected before the lock check, so they are collected even when the
				// call then returns 0.
				Navigator.current.collectEvents();
				if(AppState.current.container != null)
				{
					root = AppState.current.container;
				}
				if(Navigator.lockLevel > 0) return 0;
				// Tests against the open container if there is one, else the current state, with
				// the point shifted by Offset. With Offset (10, -5) and args (3, 4) the tested
				// point is (13, -1).
				return (Collisions.check(root, 0, args[0] + Offset.x, args[1] + Offset.y, -1, null, false) ? 1 : 0);
			}
			case 22169:
				return toId(new Panel(args[0], args[1]).setController(this));
			case 22170:
				ObjectRegistry.removeObject((Panel) getObject(args[0]));
				break;
			case 22171:
				_MIDlet.show((String) getObject(args[0]));
				break;
			case 22172:
			{
				Panel root = AppState.current;
				if(AppState.current.container != null)
				{
					root = AppState.current.container;
				}
				// Uses the same choice of root as 22168, but adds no Offset and makes no lockLevel
				// check.
				return (Collisions.check(root, args[0], args[1], args[2], args[3], (int[]) getObject(args[4]), args[5] == 1) ? 1 : 0);
			}
			case 22173:
			{
				Panel root = AppState.current;
				if(AppState.current.container != null)
				{
					root = AppState.current.container;
				}
				// Events are paused before the entity test, whatever its result.
				Navigator.current.pauseEvents();
				return (Collisions.checkEntity(root, args[0], args[1], (Panel) getObject(args[2]), (int[]) getObject(args[3]), args[4] == 1) ? 1 : 0);
			}
			// 22175 and 22176 return fixed values and read no arguments.
			case 22175:
				return 0;
			case 22176:
				return 4;
			case 22178:
				// Hands a string from an id, a byte array from an id and a plain int to the
				// current client's store.
				Client.current.store((String) getObject(args[0]), (byte[]) getObject(args[1]), args[2]);
				break;
			case 22179:
				Client.current.flush();
				break;
			case 22192:
				if(screen.counted) return 1;
				else return 0;
			default:
				break;
		}
		// Every case that breaks, and default, ends here with 0.
		return 0;
	}

}
