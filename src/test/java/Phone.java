import static org.junit.Assert.fail;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// Runs the MIDlet KeepAhead in MicroEmulator without a window, with RecordStores of its own,
// and presses the phone's keys.
public class Phone {
    /**
     * Key codes of the keypad: 50, 52, 53, 54 and 56 are the characters '2', '4', '5', '6' and
     * '8'. -7 is a soft key.
     */
    public static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, MENU = -7;
    /**
     * Kept so the next start can destroy the MIDlet that is still running.
     */
    private static Phone last;

    public KeepAhead midlet;
    public GameView view;
    public GameEngine game;

    public interface Condition {
        boolean holds();
    }

    // A new emulator with empty RecordStores, and the MIDlet started in it.
    public static Phone start() {
        if (last != null) {
            last.midlet.destroyApp(true);
        }
        // Starts MicroEmulator headless, with KeepAhead loaded through the system class loader.
        Headless.main(new String[] {"--appclassloader", "system", "KeepAhead"});
        return new Phone().attach();
    }

    // Started with session 1 standing on level n, then on to that level, past its help text.
    public static Phone startAt(int n) {
        Phone phone = mapAt(n);
        phone.playFromMap();
        return phone;
    }

    // Started with session 1 standing on level n, on the world map.
    public static Phone mapAt(int n) {
        Phone phone = start();
        // Position and save go in before the main menu is reached, so loading session 1 finds the
        // player on level n.
        phone.game.curCol = GameEngine.levelCoords[n][0];
        phone.game.curRow = GameEngine.levelCoords[n][1];
        phone.game.saveProgress(1, false);
        phone.toMenu();
        phone.toMap();
        return phone;
    }

    // The MIDlet started anew in the same emulator, on the same RecordStores.
    public Phone restart() {
        midlet.destroyApp(true);
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return new Phone().attach();
    }

    private Phone attach() {
        midlet = (KeepAhead) MIDletBridge.getCurrentMIDlet();
        // The canvas is not current at once; reading it any earlier would fail the cast.
        waitFor("the game's canvas", () -> Display.getDisplay(midlet).getCurrent() instanceof GameView);
        view = (GameView) Display.getDisplay(midlet).getCurrent();
        game = view.logic;
        last = this;
        return this;
    }

    public boolean quit() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    // Holds a key until the game has acted on it.
    public void press(int keyCode, String what, Condition done) {
        // The key is only released after the game has acted, so a tick never misses a short press.
        view.keyPressed(keyCode);
        waitFor(what, done);
        view.keyReleased(keyCode);
    }

    // Keys in a menu, each once the menu takes keys again.
    public void menuKey(int... keyCodes) {
        for (int keyCode : keyCodes) {
            waitFor("the menu to take keys", () -> game.menuDelay == 0);
            // menuDelay rising above 0 shows that the menu took the key; the next key waits for it
            // to fall back to 0.
            press(keyCode, "the menu to take the key", () -> game.menuDelay > 0);
        }
    }

    // One move of the active body, until it stops.
    public Player move(int keyCode) {
        Player body = game.bodies[game.activeBody];
        press(keyCode, "the body to move", () -> body.mode < 4);
        // Mode 4 or more with no distance left means the body has stopped on a cell.
        waitFor("the body to stop", () -> body.mode >= 4 && body.distance == 0);
        return body;
    }

    public void waitFor(String what, Condition done) {
        // Gives up after 60 seconds and reports the state, -1 if no game is attached yet.
        long end = System.currentTimeMillis() + 60000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (state " + (game == null ? -1 : game.state) + ")");
            }
            try {
                // Polls every 5 ms.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // From the start to the main menu.
    public void toMenu() {
        waitFor("the title", () -> game.state == 1);
        press(FIRE, "the main menu", () -> game.state == 9);
    }

    // From the main menu to the world map of session 1, past the Map Screen help.
    public void toMap() {
        menuKey(FIRE, FIRE);
        waitFor("the session screen", () -> game.state == 17);
        press(FIRE, "the world map", () -> game.state == 11);
        // The Map Screen help only comes up while level 0 is unsolved.
        if (!game.solved[0]) {
            waitFor("the Map Screen help", () -> game.state == 16);
            press(FIRE, "the world map", () -> game.state == 11);
        }
    }

    // 5 on the world map plays the level there, past its help text.
    public void playFromMap() {
        // A level opens with its help text (state 5) or goes straight to play (state 4).
        press(FIRE, "the level", () -> game.state == 4 || game.state == 5);
        if (game.state == 5) {
            press(FIRE, "play", () -> game.state == 4);
        }
    }

    // Wins level 0 with the keys, back to the world map.
    public void winLevelZero() {
        move(RIGHT);
        waitFor("the first totem", () -> game.collected == 1);
        press(FIRE, "the head to fly", () -> game.headSprite.active);
        // Active body 1 means the head has landed on the second body.
        waitFor("the head to land", () -> game.activeBody == 1);
        move(DOWN);
        waitFor("the level to be won", () -> game.state == 6);
        waitFor("the world map", () -> game.state == 11);
    }
}
