/*
 * Checks the curses that a body takes on by walking onto a cell. Each curse stops play with a
 * popup (state 14) that names it through helpTexts, and choose answers the popup. A rollercurse
 * carries the body past where one move would stop, and holy ground lifts it. Two-step doubles a
 * move, and bighead keeps the head from flying.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CurseTest {
    /**
     * For each step of choice, choose waits for menuDelay to reach 0 and presses RIGHT until
     * menuChoice equals the step. For choice 2 that means menuChoice 1, then 2. FIRE then waits
     * for the given state.
     */
    private static void choose(Phone p, int choice, int state) {
        for (int i = 0; i < choice; i++) {
            // next is a fresh local per loop, so the lambda can capture it as effectively final.
            int next = i + 1;
            p.waitFor("the popup to take keys", () -> p.game.menuDelay == 0);
            p.press(Phone.RIGHT, "the next choice", () -> p.game.menuChoice == next);
        }
        p.waitFor("the popup to take keys", () -> p.game.menuDelay == 0);
        p.press(Phone.FIRE, "the choice", () -> p.game.state == state);
    }

    @Test
    public void rollercurseKeepsMovingAndHolyGroundClearsIt() {
        Phone p = Phone.startAt(1);
        GameEngine g = p.game;
        Player body = p.move(Phone.RIGHT);
        assertTrue(body.rollerCurse);
        assertEquals(14, g.state);
        assertEquals("Rollercurse", GameEngine.helpTexts[g.helpIndex][0]);
        choose(p, 0, 4);
        p.move(Phone.RIGHT);
        // One move right under the rollercurse ends at column 8, and a totem is collected on the
        // way.
        assertEquals(8, body.tileX);
        assertEquals(1, g.collected);
        p.move(Phone.UP);
        assertEquals(3, body.tileY);
        assertFalse(body.rollerCurse);
        assertEquals("Holy Ground", GameEngine.helpTexts[g.helpIndex][0]);
        // Choice 1 on the holy ground popup opens the text screen (state 5), not play.
        choose(p, 1, 5);
        assertTrue(g.textLines[0].startsWith("The holy ground"));
        p.waitFor("the text to take keys", () -> g.menuDelay == 0);
        p.press(Phone.FIRE, "play", () -> g.state == 4);
        p.move(Phone.DOWN);
        p.move(Phone.UP);
        // Choice 2 turns hints off, so stepping off and back onto holy ground no longer stops
        // play.
        choose(p, 2, 4);
        assertFalse(g.hintsEnabled);
        p.move(Phone.DOWN);
        p.move(Phone.UP);
        assertEquals(4, g.state);
    }

    @Test
    public void twoStepMovesTwiceAndBigheadKeepsTheHead() {
        Phone p = Phone.startAt(8);
        Player body = p.move(Phone.RIGHT);
        assertTrue(body.twoStepCurse);
        choose(p, 0, 4);
        p.move(Phone.RIGHT);
        assertEquals(5, body.tileX);

        p = Phone.startAt(5);
        GameEngine g = p.game;
        body = p.move(Phone.RIGHT);
        assertTrue(body.bigheadCurse);
        choose(p, 0, 4);
        // Under bighead, switching leaves body 0 active and the head grounded.
        g.switchBody();
        assertEquals(0, g.activeBody);
        assertFalse(g.headSprite.active);
    }
}
