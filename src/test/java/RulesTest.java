/*
 * Calls the game's rules directly, not through keys, on one emulator started once for the class.
 * All tests therefore share g and whatever level the last loadLevel left. Keypad, Menu and
 * BitmapFont are checked on their own, the move checks run on loaded levels, and Geometry's
 * steering is traced to landing.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    private static Phone phone;
    private static GameEngine g;

    @BeforeClass
    public static void startThePhone() {
        phone = Phone.start();
        g = phone.game;
    }

    @Test
    public void keypadMapsThePhonesKeys() {
        Keypad keys = new Keypad();
        // Key 50 sets both action 0 and action 5, and marks a key as held.
        keys.press(Phone.UP);
        assertTrue(keys.isPressed(0) && keys.isPressed(5) && keys.held);
        // Pressing -4 sets action 10 and drops action 5 from the previous key; its release clears
        // held.
        keys.press(-4);
        assertFalse(keys.isPressed(5));
        assertTrue(keys.isPressed(10));
        keys.release(-4);
        assertFalse(keys.isPressed(10) || keys.held);
        keys.press(Phone.MENU);
        assertTrue(keys.isPressed(8));
        // Key 35 sets action 12 and drops the MENU key's action 8.
        keys.press(35);
        assertTrue(keys.isPressed(12));
        assertFalse(keys.isPressed(8));
    }

    @Test
    public void menuWrapsEntersSubmenusAndGoesBack() {
        Menu top = new Menu("Top", null, true);
        Menu sure = new Menu("Sure?", null, true);
        MenuItem play = new MenuItem("Play");
        MenuItem exit = new MenuItem("Exit");
        exit.setSubmenu(sure);
        MenuItem yes = new MenuItem("Yes");
        MenuItem no = new MenuItem("No");
        no.setParent(top);
        sure.addItem(yes);
        sure.addItem(no);
        top.addItem(play);
        top.addItem(exit);
        // Moving up from Play wraps to Exit, and selecting Exit opens Sure? and returns null.
        top.moveUp();
        assertNull(top.select());
        top.moveDown();
        top.moveDown();
        // Inside Sure?, two moves down go from Yes past No back to Yes, and select returns the
        // label.
        assertEquals("Yes", top.select());
        top.moveDown();
        // No has top as parent, so selecting it returns null and goes back up.
        assertNull(top.select());
        top.moveDown();
        assertEquals("Play", top.select());
    }

    @Test
    public void wrapTextBreaksAtSpacesAndNewLines() {
        BitmapFont font = phone.view.font;
        // Width 24 fits "ab cd" but not the third word, so the break falls at the second space.
        assertArrayEquals(new String[] {"ab cd", "ef"}, font.wrapText("ab cd ef", 24));
        // A newline breaks even where width 80 would fit both words.
        assertArrayEquals(new String[] {"ab", "cd"}, font.wrapText("ab\ncd", 80));
        // A word wider than the line is cut before the character that overflows, losing none.
        assertArrayEquals(new String[] {"abcd", "efgh", "ij"}, font.wrapText("abcdefghij", 24));
    }

    @Test
    public void movesKeepToOpenCellsTightSpacesAndHolyGround() {
        g.loadLevel(5);
        assertTrue(g.canMove(5, 3, (byte) 1, false, false));
        // From (5,3) the fourth argument turns an allowed move refused; from (5,2) the move still
        // passes.
        assertFalse(g.canMove(5, 3, (byte) 1, true, false));
        assertTrue(g.canMove(5, 2, (byte) 1, true, false));
        assertFalse(g.canMove(2, 1, (byte) 0, false, false));
        g.bodies[0].place(2, 1, true);
        g.bodies[0].tryMove(0);
        // A blocked tryMove leaves the body stopped in mode 4 on row 1.
        assertEquals(4, g.bodies[0].mode);
        assertEquals(1, g.bodies[0].tileY);

        g.loadLevel(7);
        assertTrue(g.canMove(6, 2, (byte) 3, false, false));
        assertTrue(g.canMove(7, 2, (byte) 3, false, false));
        assertFalse(g.canMove(7, 2, (byte) 1, false, false));
        assertTrue(g.canMove(5, 7, (byte) 0, false, false));
        assertFalse(g.canMove(4, 6, (byte) 3, false, false));
        // For 38, canPass takes 1 but not 0, and canPassDir takes 0 but not 1.
        assertTrue(g.canPass(38, 1) && g.canPassDir(38, 0));
        assertFalse(g.canPass(38, 0) || g.canPassDir(38, 1));
        assertFalse(g.canPassDir(16, 0));

        g.loadLevel(1);
        assertTrue(g.canMove(8, 4, (byte) 0, false, false));
        // canStep refuses direction 0 from (8,4) even though canMove allows it.
        assertFalse(g.canStep(8, 4, 0));
        assertTrue(g.canStep(8, 5, 0));
        assertFalse(g.canStep(0, 5, 2));
    }

    @Test
    public void unsolvedLevelsLockTheWayToEachOther() {
        // The cell (21,18) becomes 1 when level 0 is won, as PlayLevelTest shows; until then, the
        // way across it is shut.
        assertFalse(g.canWalk(21, 18, 0));
        assertFalse(g.canWalk(21, 18, 1));
        assertTrue(g.canWalk(21, 17, 0));
        g.worldMap[21][18] = 1;
        assertFalse(g.leadsToUnsolved(21, 16, 1));
        assertTrue(g.canWalk(21, 16, 1));
        assertTrue(g.canWalk(21, 18, 0));
        assertTrue(g.leadsToUnsolved(21, 18, 0));
        // The cell is reset because g is shared with the other tests.
        g.worldMap[21][18] = 0;
    }

    @Test
    public void geometryPointsTheWayAndMeasuresIt() {
        // 90 px right picks direction 0 with step x 64; 90 px down picks direction 8 with step y
        // 64.
        assertEquals(64, Geometry.stepX(Geometry.angleBetween(0, 0, 90, 0)));
        assertEquals(64, Geometry.stepY(Geometry.angleBetween(0, 0, 0, 90)));
        // From (50,50) to the origin, direction 20 has steps (-45,-45) and a dot of 4500. That
        // beats 4450 for directions 19 and 21, whose steps are (-53,-36) and (-36,-53).
        int upLeft = Geometry.angleBetween(50, 50, 0, 0);
        assertEquals(-45, Geometry.stepX(upLeft));
        assertEquals(-45, Geometry.stepY(upLeft));
        // The squared distance is 25. Newton's method goes 25, 13, 7, 5, and stops when the next
        // guess, 5, is not below the root.
        assertEquals(5, Geometry.distance(1, 1, 4, 5));
        assertEquals(320, Geometry.distance(0, 0, 192, 256));
        // A square of 0 gives a next guess of 0, which is not below 0, so the loop never divides
        // by zero.
        assertEquals(0, Geometry.distance(7, 7, 7, 7));

        // The head's flight (1/64 pixel, 2 px a tick) lands, and the view's glide (4 px a tick) ends.
        int x = 0, y = 0, tx = 150 << 6, ty = -37 << 6, ticks = 0;
        // Positions are in 1/64 pixel, and a step is about 128 units. The target is about 9888
        // units off, with a square near 97.8 million that fits an int. Roughly 74 ticks bring it
        // under 500, and ticks++ < 200 caps the loop.
        while (Geometry.distance(x, y, tx, ty) >= 500 && ticks++ < 200) {
            int angle = Geometry.angleBetween(x, y, tx, ty);
            x += Geometry.stepX(angle) << 1;
            y += Geometry.stepY(angle) << 1;
        }
        assertTrue(ticks < 100);
        x = 0;
        y = 0;
        ticks = 0;
        // Shifting by 4 turns 64 into 4 px, but a negative step rounds down: -45 gives -3 while 45
        // gives 2. The target is about 130 px off, so around 28 ticks bring it inside 20.
        while (Geometry.distance(x, y, -70, 110) >= 20 && ticks++ < 200) {
            int dir = Geometry.angleBetween(x, y, -70, 110);
            x += Geometry.stepX(dir) >> 4;
            y += Geometry.stepY(dir) >> 4;
        }
        assertTrue(ticks < 50);
    }
}
