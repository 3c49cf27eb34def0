import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LevelMenuTest {
    private static void keys(Phone p, int... keyCodes) {
        for (int keyCode : keyCodes) {
            p.menuKey(keyCode);
        }
    }

    @Test
    public void continueOptionsAndWorldMap() {
        Phone p = Phone.startAt(3);
        GameEngine g = p.game;
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        keys(p, Phone.FIRE);
        assertEquals(4, g.state);
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        keys(p, Phone.DOWN, Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(g.soundEnabled);
        keys(p, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(g.vibrationEnabled);
        keys(p, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertFalse(g.hintsEnabled);
        keys(p, Phone.DOWN, Phone.FIRE, Phone.FIRE);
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
        keys(p, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(4, g.state);
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        keys(p, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.FIRE);
        assertEquals(9, g.state);
        assertEquals("Session 1 - 2%", g.menuItems[0].label);

        p.toMap();
        p.playFromMap();
        p.move(Phone.RIGHT);
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        keys(p, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(4, g.state);
        p.press(Phone.MENU, "the menu", () -> g.state == 10);
        keys(p, Phone.FIRE, Phone.FIRE, Phone.UP, Phone.FIRE);
        p.waitFor("the MIDlet to quit", p::quit);
        byte[] session = RecordStore.openRecordStore("saved", false).getRecord(1);
        assertEquals(g.resetCount, session[68]);
    }
}
