/*
 * Wins level 0 and checks what the win records: the solved flag, 1 at its world map cell, 1 as the
 * first byte of the first saved record, and the move count kept as session 1's best time.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayLevelTest {
    @Test
    public void winningALevelSolvesItAndKeepsTheBestTime() throws Exception {
        Phone p = Phone.startAt(0);
        GameEngine g = p.game;
        assertEquals(2, g.totemTotal);
        p.winLevelZero();
        assertTrue(g.solved[0]);
        assertEquals(1, g.worldMap[21][18]);
        RecordStore saved = RecordStore.openRecordStore("saved", false);
        assertEquals(1, saved.getRecord(1)[0]);
        assertEquals(g.moves, g.bestTimes[0]);
        assertEquals(1, g.bestSessions[0]);
        assertEquals(1, g.countBestTimes(1));
    }
}
