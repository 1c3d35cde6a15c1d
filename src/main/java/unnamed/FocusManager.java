/*
 * Tracks one focused and one hovered widget. setFocus and clearFocus announce changes through
 * dispatchEvent, queuing event 2560 on the widget losing focus and 2304 on the one gaining it.
 */
package unnamed;

public final class FocusManager {
    public Widget focus = null;
    public Widget hover = null;

    public final void setFocus(Widget w)
    {
        // Null and the widget already focused are ignored, so no events repeat.
        if (w == null || w == focus) {
            return;
        }
        if (focus != null) {
            dispatchEvent(new ActionEvent(2560, focus));
        }
        focus = w;
        dispatchEvent(new ActionEvent(2304, focus));
    }

    public final boolean isFocused(Widget w)
    {
        boolean result;
        if (focus == w) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public final boolean isHovered(Widget w)
    {
        boolean result;
        if (hover == w) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public final void clearFocus()
    {
        if (focus != null) {
            dispatchEvent(new ActionEvent(2560, focus));
            focus = null;
        }
    }

    public final void dispatchEvent(ActionEvent evt)
    {
        Widget w = evt.target;
        // An event only reaches the widget's script when the widget is visible, ready and active;
        // otherwise it is dropped without notice.
        if (w.isVisible() && w.isReady() && w.isActive()) {
            w.screen.addEvent(evt);
        }
    }

    public final void setHover(Widget w)
    {
        // An inactive widget leaves the old hover in place; null always clears it.
        if (w == null || w.isActive()) {
            hover = w;
        }
    }
}
