/*
 * Turns key codes into a table of boolean action flags that game code polls with isPressed. Each
 * known key code sets one or two action indices, taken from parallel KEY_CODES and KEY_ACTIONS
 * tables. By default each press or release clears every flag first, so only the latest key counts.
 * keepOthers lets several keys be held at once, and ignoreRelease leaves flags set until
 * releaseAll.
 */
import javax.microedition.lcdui.Canvas;

public class Keypad {
    private boolean[] keys;
    private boolean keepOthers;
    private boolean ignoreRelease;
    /**
     * Set by any press and cleared only by releaseAll, so a release alone leaves it true when
     * keepOthers is set.
     */
    public boolean held;
    public static final int[] KEY_CODES = new int[]{Canvas.KEY_NUM2, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM8, -1, -2, -6, -7, -3, -4, -5, 12};
    /**
     * Row i lists the actions for KEY_CODES[i]. For example, KEY_NUM5 sets actions 2 and 11, and
     * action 11 is also set by two other codes.
     */
    public static final int[][] KEY_ACTIONS = new int[][]{{0, 5}, {1, 9}, {2, 11}, {3, 10}, {4, 6}, {5}, {6}, {7, 11}, {8}, {9}, {10}, {11}, {12}};

    public Keypad() {
        this(false, false);
    }

    public Keypad(boolean keepOthers, boolean ignoreRelease) {
        this.keepOthers = keepOthers;
        this.ignoreRelease = ignoreRelease;
        this.held = false;
        this.keys = new boolean[20];
    }

    public void press(int keyCode) {
        if(!this.keepOthers) {
            this.releaseAll();
        }

        this.held = true;
        this.setActions(this.actionsFor(keyCode), true);
    }

    public void release(int keyCode) {
        if(!this.ignoreRelease) {
            if(!this.keepOthers) {
                this.releaseAll();
            }

            this.setActions(this.actionsFor(keyCode), false);
        }
    }

    public boolean isPressed(int action) {
        return this.keys[action];
    }

    public void releaseAll() {
        for(int index = 0; index < this.keys.length; ++index) {
            this.keys[index] = false;
        }

        this.held = false;
    }

    // Unknown key codes map to the last entry
    private int[] actionsFor(int keyCode) {
        int index;
        // The scan stops before the last code, so an unmatched keyCode ends at index 12 and sets
        // action 12 only.
        for(index = 0; index < KEY_CODES.length - 1 && keyCode != KEY_CODES[index]; ++index) {
            ;
        }

        return KEY_ACTIONS[index];
    }

    private void setActions(int[] actions, boolean pressed) {
        for(int index = 0; index < actions.length; ++index) {
            this.keys[actions[index]] = pressed;
        }

    }
}
