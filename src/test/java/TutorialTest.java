import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Plays level 49 with tutorial set. FIRE only moves the view to the other body and back, without
 * the head flying, and three moves up end the level. At the end, the monkey is at its starting x
 * and the plant is in mode 4.
 */
public class TutorialTest {
    @Test
    public void creaturesStayPutAndCellSixOneEndsIt() {
        Phone p = Phone.startAt(49);
        GameEngine g = p.game;
        assertTrue(g.tutorial);
        int monkeyX = g.monkeys[0].x;
        // activeBody turns to 1 while the head stays grounded and body 0 keeps running.
        p.press(Phone.FIRE, "the view to move", () -> g.activeBody == 1);
        assertFalse(g.headSprite.active);
        assertTrue(g.bodies[0].running);
        p.waitFor("play", () -> g.state == 4);
        p.press(Phone.FIRE, "the view to move back", () -> g.activeBody == 0);
        p.waitFor("play", () -> g.state == 4);
        p.move(Phone.UP);
        p.move(Phone.UP);
        p.move(Phone.UP);
        p.waitFor("the level to end", () -> g.state == 6);
        p.waitFor("the world map", () -> g.state == 11);
        assertTrue(g.solved[49]);
        assertEquals(monkeyX, g.monkeys[0].x);
        assertEquals(4, g.plants[0].mode);
    }
}
