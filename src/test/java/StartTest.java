/*
 * Checks the start: the engine opens in state 0 with its path and totem tables filled, then shows
 * the title (1) and the main menu (9). After a failed session save sets saveFailed, FIRE on the
 * title first shows a notice (state 19).
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashThenTitleThenMainMenu() {
        Phone p = Phone.start();
        assertEquals(0, p.game.state);
        assertEquals(49, p.game.pathSteps.length);
        assertEquals(103, p.game.totemCells[0][0]);
        assertEquals(-1, p.game.totemCells[0][2]);
        p.toMenu();
    }

    @Test
    public void failedSaveShowsNotEnoughMemoryFirst() {
        Phone p = Phone.start();
        // A fresh "saved" store has three records, and this save of session 4 sets saveFailed.
        p.game.saveProgress(4, false);
        assertTrue(p.game.saveFailed);
        p.waitFor("the title", () -> p.game.state == 1);
        p.press(Phone.FIRE, "the notice", () -> p.game.state == 19);
        p.waitFor("the notice to take keys", () -> p.game.menuDelay == 0);
        p.press(Phone.FIRE, "the main menu", () -> p.game.state == 9);
    }
}
