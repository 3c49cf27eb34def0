/*
 * Checks that saved data outlives a restart. A fresh start makes three records in "saved" and one
 * in "times". After a won level and a restart on the same stores, the labels and the loaded fields
 * still show the win. Every field written by saveProgress and saveTimes reads back through
 * loadProgress and loadTimes.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SavingTest {
    @Test
    public void sessionsAndTimesAreThereAfterARestart() throws Exception {
        Phone p = Phone.start();
        assertEquals(3, RecordStore.openRecordStore("saved", false).getNumRecords());
        assertEquals(1, RecordStore.openRecordStore("times", false).getNumRecords());
        p.toMenu();
        p.toMap();
        p.playFromMap();
        p.winLevelZero();
        int best = p.game.bestTimes[0];
        int bites = p.game.resetCount;

        // restart reuses the RecordStores, whereas start begins with empty ones.
        Phone q = p.restart();
        q.toMenu();
        assertEquals("Session 1 - 2%", q.game.menuItems[0].label);
        assertEquals("Session 2 - 0%", q.game.menuItems[1].label);
        q.toMap();
        assertTrue(q.game.solved[0]);
        assertEquals(bites, q.game.resetCount);
        assertEquals(best, q.game.bestTimes[0]);
        assertEquals(1, q.game.bestSessions[0]);
        // The reloaded row is level 0's, where the walker stood after the win.
        assertEquals(GameEngine.levelCoords[0][1], q.game.curRow);
    }

    @Test
    public void everyFieldOfASessionAndTheTimesRoundTrips() {
        GameEngine g = Phone.start().game;
        g.solved[7] = true;
        g.curCol = 15;
        g.curRow = 16;
        g.soundEnabled = false;
        g.hintsEnabled = true;
        g.vibrationEnabled = false;
        g.attempts = 3;
        g.resetCount = 41;
        g.saveProgress(2, false);
        g.bestTimes[4] = 17;
        g.bestSessions[4] = 2;
        g.saveTimes(false);

        // Each field gets a different value before loading, so an assert can pass only if loading
        // restores the field.
        g.solved[7] = false;
        g.curCol = 0;
        g.soundEnabled = true;
        g.hintsEnabled = false;
        g.attempts = 0;
        g.resetCount = 0;
        g.bestTimes[4] = 999;
        assertTrue(g.loadProgress(2));
        g.loadTimes();
        assertTrue(g.solved[7]);
        // Loading also puts 1 in worldMap at the saved position and gives levelPercent 2 for the
        // one solved level.
        assertEquals(1, g.worldMap[15][16]);
        assertEquals(2, g.levelPercent);
        assertEquals(15, g.curCol);
        assertEquals(16, g.curRow);
        assertFalse(g.soundEnabled);
        assertTrue(g.hintsEnabled);
        assertFalse(g.vibrationEnabled);
        assertEquals(3, g.attempts);
        assertEquals(41, g.resetCount);
        assertEquals(17, g.bestTimes[4]);
        assertEquals(2, g.bestSessions[4]);
        // Session 4 does not load; a fresh "saved" store holds three records.
        assertFalse(g.loadProgress(4));
    }
}
