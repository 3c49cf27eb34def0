/*
 * Opens the first level from the world map into its help text (state 5). DOWN raises textScroll to
 * 5 and UP brings it back to 0, each key pressed only once menuDelay is 0. FIRE then leaves for
 * play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTextTest {
    @Test
    public void levelOpensWithItsHelpText() {
        Phone p = Phone.start();
        GameEngine g = p.game;
        p.toMenu();
        p.toMap();
        p.press(Phone.FIRE, "the help text", () -> g.state == 5);
        assertTrue(g.textLines[0].startsWith("Use 2, 4"));
        p.waitFor("the text to take keys", () -> g.menuDelay == 0);
        p.press(Phone.DOWN, "a scroll", () -> g.textScroll == 5);
        p.waitFor("the text to take keys", () -> g.menuDelay == 0);
        p.press(Phone.UP, "a scroll back", () -> g.textScroll == 0);
        p.waitFor("the text to take keys", () -> g.menuDelay == 0);
        p.press(Phone.FIRE, "play", () -> g.state == 4);
    }
}
