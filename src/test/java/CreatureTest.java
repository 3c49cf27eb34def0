/*
 * Plays three kinds of level through Phone and checks what the creatures do to a body. Each check
 * starts at a level index, then polls the engine's fields until they change. attempts reaching 1
 * marks a lost life in every case.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CreatureTest {
    @Test
    public void monkeyStealsTheHeadAndGivesItBackWhenCaught() {
        Phone p = Phone.startAt(2);
        Player body = p.game.bodies[0];
        p.waitFor("the monkey to steal the head", () -> !body.running);
        // By the time the body stops running, the monkey can either capture or has reached frame
        // 8.
        assertTrue(p.game.monkeys[0].canCapture() || p.game.monkeys[0].frame >= 8);
        p.waitFor("the head back", () -> body.running);
    }

    @Test
    public void zombeeTakesAHeadlessBodyAndFiveRestarts() {
        Phone p = Phone.startAt(18);
        GameEngine g = p.game;
        // A lost life shows as attempts 1 and state 7, with the second body inactive until FIRE
        // brings the level back to state 4.
        p.waitFor("a lost life", () -> g.attempts == 1 && g.state == 7);
        assertFalse(g.bodies[1].active);
        p.press(Phone.FIRE, "the level to start again", () -> g.state == 4);
        assertTrue(g.bodies[1].active);
    }

    @Test
    public void plantsShrunkenHeadsAndLavaTakeABody() {
        Phone p = Phone.startAt(4);
        GameEngine g = p.game;
        for (int i = 0; i < 3; i++) {
            p.move(Phone.DOWN);
        }
        // After three full moves down, the fourth press only waits for the body to start moving;
        // the plant then snaps.
        p.press(Phone.DOWN, "the body to move", () -> g.bodies[0].mode < 4);
        p.waitFor("the plant to snap", () -> g.attempts == 1);
        p.waitFor("the level to start again after a pause", () -> g.state == 5);

        Phone q = Phone.startAt(6);
        q.move(Phone.RIGHT);
        q.press(Phone.RIGHT, "the body to move", () -> q.game.bodies[0].mode < 4);
        q.waitFor("the shrunken head to take the body", () -> q.game.attempts == 1);

        Phone r = Phone.startAt(27);
        r.waitFor("the lava to burn the body", () -> r.game.attempts == 1);
        // Lava leaves the second body in mode 6.
        assertEquals(6, r.game.bodies[1].mode);
    }
}
