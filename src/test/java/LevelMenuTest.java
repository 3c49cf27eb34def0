/*
 * Works through the in-level menu (state 10) with menuKey, which waits for menuDelay to clear
 * before each key. The first test resumes play, turns sound, vibration and hints off in turn, and
 * leaves through a wipe to the world map. The second saves from the menu, checks the session
 * label, then quits and reads the stored bytes.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelMenuTest {
    @Test
    public void continueOptionsAndWorldMap() {
        Phone p = Phone.startAt(3);
        GameEngine g = p.game;
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        p.menuKey(Phone.FIRE);
        assertEquals(4, g.state);
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        p.menuKey(Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(g.soundEnabled);
        p.menuKey(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(g.vibrationEnabled);
        p.menuKey(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(g.hintsEnabled);
        p.menuKey(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        // Leaving passes through state 20 or 21 before the world map at 11.
        p.waitFor("the wipe", () -> g.state == 20 || g.state == 21);
        p.waitFor("the world map", () -> g.state == 11);
    }

    @Test
    public void titleAndPhoneAskToSave() throws Exception {
        Phone p = Phone.startAt(0);
        GameEngine g = p.game;
        p.winLevelZero();
        p.playFromMap();
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        p.menuKey(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(4, g.state);
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        p.menuKey(Phone.FIRE, Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(9, g.state);
        // With level 0 won, session 1's label shows 2%.
        assertEquals("Session 1 - 2%", g.menuItems[0].label);

        p.toMap();
        p.playFromMap();
        p.move(Phone.RIGHT);
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        p.menuKey(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(4, g.state);
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        p.menuKey(Phone.FIRE, Phone.FIRE, Phone.UP, Phone.FIRE);
        p.waitFor("the MIDlet to quit", p::quit);
        // After the quit, the first record of "saved" still holds resetCount at byte 68.
        byte[] session = RecordStore.openRecordStore("saved", false).getRecord(1);
        // The int is compared with a signed byte, so this holds only while resetCount fits in a
        // byte.
        assertEquals(g.resetCount, session[68]);
    }
}
