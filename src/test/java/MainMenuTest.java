/*
 * Checks the main menu. Picking session 3 gives an empty session with 0% and no best times. Exit
 * asks for confirmation and quits only on the second answer.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void playChoosesASessionPastTheLastItem() {
        Phone p = Phone.start();
        p.toMenu();
        assertEquals("Session 3 - 0%", p.game.menuItems[2].label);
        p.menuKey(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.UP, Phone.FIRE);
        p.waitFor("the session screen", () -> p.game.state == 17);
        assertEquals(3, p.game.session);
        assertEquals(0, p.game.levelPercent);
        assertEquals(0, p.game.countBestTimes(3));
    }

    @Test
    public void exitAsksSure() {
        Phone p = Phone.start();
        p.toMenu();
        p.menuKey(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        // The first answer keeps the MIDlet running.
        assertFalse(p.quit());
        p.menuKey(Phone.FIRE, Phone.UP, Phone.FIRE);
        p.waitFor("the MIDlet to quit", p::quit);
    }
}
