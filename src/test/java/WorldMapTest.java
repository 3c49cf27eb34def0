/*
 * Drives the world map (state 11). The first visit shows the Map Screen help (16), and the map's
 * menu (15) closes with FIRE. Once level 0 is solved, the walker follows the path to level 1 and
 * back. A short FIRE on a level without help only starts it.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WorldMapTest {
    @Test
    public void firstVisitShowsHelpAndMenu() {
        Phone p = Phone.start();
        p.toMenu();
        p.menuKey(Phone.FIRE, Phone.FIRE);
        p.press(Phone.FIRE, "the world map", () -> p.game.state == 11);
        p.waitFor("the Map Screen help", () -> p.game.state == 16);
        assertEquals("Map Screen", GameEngine.helpTexts[p.game.helpIndex][0]);
        p.press(Phone.FIRE, "the world map", () -> p.game.state == 11);
        p.press(Phone.MENU, "the menu", () -> p.game.state == 15);
        p.menuKey(Phone.FIRE);
        p.waitFor("the world map", () -> p.game.state == 11);
        p.playFromMap();
        assertEquals(0, p.game.levelIndex);
    }

    @Test
    public void walkerFollowsThePathToTheNextLevel() {
        Phone p = Phone.start();
        GameEngine g = p.game;
        // Setting solved and saving before the menu makes session 1 load with level 0 already
        // solved.
        g.solved[0] = true;
        g.saveProgress(1, false);
        p.toMenu();
        p.toMap();
        p.press(Phone.UP, "the walker to set off", () -> g.moving);
        p.waitFor("the next level", () -> g.state == 11 && g.findLevelIndex(g.curCol, g.curRow) == 1);
        // From level 1, direction 0 is refused.
        assertFalse(g.tryMove((byte) 0));
        p.press(Phone.DOWN, "the walker to set off", () -> g.moving);
        p.waitFor("the solved level", () -> g.state == 11 && g.findLevelIndex(g.curCol, g.curRow) == 0);
    }

    @Test
    public void quickFiveOnALevelWithoutHelpOnlyStartsIt() throws InterruptedException {
        Phone p = Phone.mapAt(3);
        GameEngine g = p.game;
        // The map ignores keys until menuDelay is 0.
        p.waitFor("the map to take keys", () -> g.menuDelay == 0);
        p.view.keyPressed(Phone.FIRE);
        p.waitFor("the level to start", () -> g.state != 11);
        // FIRE stays held 100 ms into the level, yet it neither switches body nor sends the head
        // flying.
        Thread.sleep(100);
        p.view.keyReleased(Phone.FIRE);
        p.waitFor("the level to take keys", () -> g.state == 4 && g.menuDelay == 0);
        assertEquals(0, g.activeBody);
        assertFalse(g.headSprite.active);
    }
}
