package common;

import java.util.Vector;

/**
 * The ids of the open scenes, the current one on top. Each push or pop raises a change flag that
 * hasChanged hands out once, so the canvas switches scenes only when the top has changed.
 */
public final class SceneStack {
    private Vector ids = new Vector();
    private boolean changed = false;

    public final boolean hasChanged() {
        boolean result = changed;
        changed = false;
        return result;
    }

    public final int current() {
        return ((Integer) ids.lastElement()).intValue();
    }

    /**
     * The id under the top, or -1 when there is none.
     */
    public final int previous() {
        if (ids.size() < 2)
            return -1;
        return ((Integer) ids.elementAt(ids.size() - 2)).intValue();
    }

    public final void push(int id) {
        ids.addElement(new Integer(id));
        changed = true;
    }

    /**
     * Pushes first, then second, which becomes the top.
     */
    public final void push(int first, int second) {
        push(first);
        push(second);
    }

    /**
     * Drops the top. Returns false, leaving the stack empty, when no scene would be left under it.
     */
    public final boolean pop() {
        changed = true;
        if (ids.size() > 1) {
            ids.removeElementAt(ids.size() - 1);
            return true;
        }
        ids.removeAllElements();
        return false;
    }

    /**
     * Drops scenes until id is on top. Returns false, leaving the stack empty, when id is not open.
     */
    public final boolean popTo(int id) {
        changed = true;
        if (ids.indexOf(new Integer(id)) < 0) {
            ids.removeAllElements();
            return false;
        }
        while (current() != id)
            ids.removeElementAt(ids.size() - 1);
        return true;
    }
}
