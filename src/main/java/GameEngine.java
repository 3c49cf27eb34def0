/*
 * Runs a tile puzzle game and its world map on one background thread that wakes about every 25 ms,
 * reads keys through handleInput and then advances whatever the int `state` selects: a 12×12 level
 * on `board`, a cursor walking the 26×22 `worldMap`, path-reveal animations, camera pans, help
 * pages and menus. Loading reads images and byte tables in a fixed order from the view's reader,
 * then scans the 50 object layers of the "/l" resource once to cache start, enemy and totem cells,
 * which loadLevel later uses to place pooled sprites. Progress, options and best counters are kept
 * in the "saved" record store (one record per save slot 1–3) and the "times" record store (record
 * 1). The view and the sprite classes read and write many of these public fields directly, so
 * their values are shared state.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameEngine implements Runnable {
    public GameView screen;
    private KeepAhead midlet;
    private boolean stopped = true;
    public boolean tutorial = false;
    /**
     * One row per totem of the current level: column, row, and the tile that lay under the totem
     * before loadLevel overwrote the cell with 9; only the first totemTotal rows are valid.
     */
    public byte[][] markers;
    /**
     * Per level, the cell indices (col + row * 12, stored as a byte) of the start markers for body
     * 0 and body 1, found in the object layer.
     */
    public byte[][] startCells;
    /**
     * Per level, up to 2 monkey start cells; when fewer are present the list ends with -1.
     */
    public byte[][] monkeyCells;
    /**
     * Per level, up to 9 totem cells, ended by -1 when fewer.
     */
    public byte[][] totemCells;
    public byte[][] shrunkenCells;
    public byte[][] zombeeCells;
    /**
     * Scratch counters filled while loadResources scans each level's object layer; after loading
     * they hold the counts of the last level scanned.
     */
    public int monkeyCellCount;
    public int shrunkenCellCount;
    public int zombeeCellCount;
    public int totemCellCount;
    /**
     * Counter shown in the three right-hand HUD digits; run advances it once per elapsed second of
     * play and it stops at 999. resetLevel sets -1 and ticks once, so a level starts at 0.
     */
    public int moves;
    /**
     * Reference time for the once-per-second tick; it is reset whenever play resumes from a popup
     * or menu, so paused time is not counted.
     */
    public long startTime;
    /**
     * Step per direction index as {column change, row change}: 0 is row − 1, 1 is row + 1, 2 is
     * column − 1, 3 is column + 1. All movement code indexes this table by direction.
     */
    public static final byte[][] directions = {
        {0,-1},{0,1},{-1,0},{1,0}
    };
    /**
     * Title and body of each help page, indexed by helpIndex; showHelpText wraps element [1].
     * Curse popups use 0–3, the map help is 4, and the optional third value in levelCoords chooses
     * the page shown before a level.
     */
    public static final String[][] helpTexts = {
        {"Rollercurse", "The Rollerskates Curse forces you to move until you hit something."},
        {"TwoStep Curse", "The Two-Step curse forces you to move two squares at a time."},
        {"Holy Ground", "The holy ground clears your curses and protects you from monsters."},
        {"Bighead", "The Bighead Curse prevents you from accessing tight spaces and from firing your head. It also makes you look silly."},
        {"Map Screen", "This is where you navigate through the game. Each circle is a level that you must complete before moving on. Filled circles are completed levels. Use 2, 4, 6, and 8 to navigate, and 5 to play a level"},
        {"How to Play", "Use 2, 4, 6 and 8 to move. Use 5 to swap the head from one body to the other. Collect all of the totems - which blink - to complete the level. The amount you have collected and the total number are shown in the top right of the screen."},
        {"Monkeys", "Careful of the mischievous monkeys! If they get too close they will steal your head and run off with it. Giving chase without a head is tricky!"},
        {"Zombees", "Stay away from zombees. Just one touch can turn you to dust. Luckily they only move when you do and are easily tricked."},
        {"Shrunken Heads", "The shrunken heads are lost souls in search of a body and hopping mad. They can't harm you if you have a head, but look out for your unattended body - your explorer will look alarmed if one is too near it."},
        {"Hungry Plants", "You must nip past the hungry plants while they're snapping the other way."},
        {"Volcano", "Beware the deadly lava flow which spills from these active craters. One touch and you're toast."}
    };
    /**
     * World-map column and row of each of the 50 levels; an optional third value is the help page
     * shown before that level starts. findLevelIndex searches this table, and loadProgress writes
     * 0 or 1 at each cell.
     */
    public static final byte[][] levelCoords = {
        {21,18,5},{21,16,0},{21,14,6},{19,14},{19,16,9},{19,18,3},{17,17,8},{15,16},{15,14,1},{17,13},
        {18,11},{16,10},{20,11},{21,9},{19,9},{19,7},{13,14},{11,14},{9,15,7},{7,15},
        {6,17},{4,17},{4,15},{10,12},{8,13},{6,13},{4,13,7},{5,11,10},{6,9},{5,6},
        {5,4},{8,9},{8,7},{9,6},{8,4},{10,3},{12,3},{13,4},{13,6},{11,6},
        {11,8},{14,8},{15,6},{16,5},{18,3},{20,3},{22,5},{18,5},{20,5},{22,7}
    };
    /**
     * Names drawn in the HUD by drawHud phase 0, indexed like levelCoords.
     */
    public static final String[] levelNames = {
        "Rocky Division", "Rocky RollerCurse", "Palm Tree Tribe", "Isle of the Primate", "Flora and Fauna", "Just Deserts", "Heady Goodness", "Double-Back Island", "Dual Step Strife", "Hungry Jungle ",
        "Wooded Rollerdisco", "Fertile Eyot", "Big Decision", "Pass the Buck", "A Step Too Far", "Lost Pyramid", "Edge of the Jungle", "Deadly Oasis", "Moats Art", "Overgrown",
        "Headless Dunce", "QuadraHead", "Balanced Bloatyness", "Evade and Survive", "Narrowhead Woods", "Blind-Alley River", "Marionette Temple", "BBQ Beach", "Rumbling Jungle", "Hot Pursuit",
        "Leaking Lava", "Preheated Forest", "Singed Eyebrows", "Mushroom Madness", "Side Burns", "Hot Foot It", "Broken Altar", "Holy Smokes", "Fire Gate", "Swift Lava",
        "Deadly Trickle", "Burning Thighs", "Tower Power", "Herbal Remedy", "Teotihuacan Daze", "Zombee Sandwich", "Stay Ahead", "Four Cheeses", "Magic Garden", "Re-Capitated"
    };
    /**
     * Current level tiles indexed [col][row]; totem pickups, lava spread and tile animation change
     * it during play, and loadLevel refills it.
     */
    public byte[][] board;
    /**
     * World map tiles indexed [col][row]; loadProgress and completeLevel write 0 for unsolved and
     * 1 for solved level cells, canWalk treats values below 14 as walkable, and a walking cursor
     * stops on any value below 2.
     */
    public byte[][] worldMap;
    public boolean[] solved;
    /**
     * Best counter per level; initNewGame fills 999 so any first finish beats it.
     */
    public int[] bestTimes;
    /**
     * Save slot that set each best, or -1 when none has.
     */
    public byte[] bestSessions;
    /**
     * Direction indices read from the resources; walkIntroPath steps forward through 49 of them
     * and walkOutroPath replays them backwards.
     */
    public byte[] pathSteps;
    /**
     * Drives both run and handleInput; each value selects one mode, such as 4 for play, 11 for the
     * map cursor and 13 for a camera pan.
     */
    public int state;
    public int levelIndex;
    /**
     * Frames during which handleInput ignores every key; 15 gives at least 15 sleeps of 25 ms,
     * which keeps one press from acting several times.
     */
    public int menuDelay;
    /**
     * Frame counter for the timed states 0, 6 and 7; each of them resets it when it moves on.
     */
    public int stateTicks;
    /**
     * State that the camera pan (state 13) returns to when it reaches its target.
     */
    public int previousState;
    public int collected;
    public int totemTotal;
    public int menuChoice;
    public int textScroll;
    /**
     * 0 or 1 when a body has control, 2 while the head is in flight; getCursorX/Y and handleInput
     * branch on this.
     */
    public int activeBody;
    /**
     * Body the head was fired from; swapBody hands control to the other one.
     */
    public int lastBody;
    /**
     * Pan target; shiftX and shiftY move toward it in state 13 and stand in for the camera focus
     * meanwhile.
     */
    public int shiftTargetX;
    public int shiftTargetY;
    public int shiftX;
    public int shiftY;
    public int pulseTicks;
    public int lavaTicks;
    /**
     * spreadCount is the size of the current lava frontier; spreadSlot picks which column of
     * spreadCells holds it, and 1 − spreadSlot collects the next frontier.
     */
    public int spreadCount;
    public int spreadSlot;
    public int animTicks;
    public int lastDir;
    public int helpIndex;
    /**
     * Start cells of the two bodies for the level being loaded, decoded from startCells.
     */
    public int[] bodyCol;
    public int[] bodyRow;
    /**
     * Shared by randomInt; it is created in the constructor, so randomInt must not run before an
     * engine exists.
     */
    private static Random random;
    public Player[] bodies;
    public Bubble headSprite;
    public Sprite[] counterDigits;
    public Sprite[] collectibles;
    public Chaser[] monkeys;
    public Player2[] zombees;
    public Roamer[] shrunkenHeads;
    public Boss[] plants;
    public int zombeeCount;
    public int shrunkenCount;
    public int monkeyCount;
    public int plantCount;
    /**
     * Number of cells in queue that animateTiles may pick from.
     */
    public int queuedCount;
    /**
     * Map cursor cell in worldMap coordinates; saved with each slot.
     */
    public int curCol;
    public int curRow;
    /**
     * Direction of the current map step, and the pixels travelled in it so far (0 to 16 in steps
     * of 2).
     */
    public int pendingDir;
    public int moveProgress;
    /**
     * Active save slot 1–3, also used as the record id in the "saved" store.
     */
    public int session;
    /**
     * Whole percent of solved levels, computed by loadProgress.
     */
    public int levelPercent;
    /**
     * Incremented each time setActiveBody ends an attempt; saved with the slot.
     */
    public int attempts;
    public int resetCount;
    public int messageTicks;
    /**
     * Frames left before the map help page opens; 0 means none is pending.
     */
    public int delayTicks;
    /**
     * timerTick counts frames on the map; every 60 it advances timerSecond through 0, 1, 2 and
     * drawHud shows that phase.
     */
    public int timerTick;
    public int timerSecond;
    public int blinkDelay;
    /**
     * Cell currently marked by the path-reveal animation and its index into pathSteps; walkStep −1
     * means the intro walk has not started.
     */
    public int walkCol;
    public int walkRow;
    public int walkStep;
    /**
     * Number of collectible sprites in use from the front of the pool; painting and animation only
     * touch these.
     */
    public int collectibleCount;
    /**
     * frameIndex is the shared collectible animation frame 0–2; frameTick divides the update rate
     * by two.
     */
    public int frameIndex;
    public int frameTick;
    /**
     * Map cursor sprite, positioned in pixels.
     */
    public Sprite player;
    public Sprite bigheadEffect;
    /**
     * Scratch references used by run while updating each zombee and shrunken head.
     */
    public Roamer curShrunken;
    public Player2 curZombee;
    /**
     * Cell indices (col + row * 12) that animateTiles may choose; filled by loadLevel and lava
     * spread, capped at 63 entries.
     */
    public int[] queue;
    public int[] sessionPercents;
    /**
     * Lava frontier cell indices in two columns so one step can read the current frontier while
     * writing the next.
     */
    public int[][] spreadCells;
    /**
     * Up to 8 cells being animated at once; −1 marks a free slot.
     */
    public int[] animatedCells;
    public String[] textLines;
    public Keypad keys;
    /**
     * Set during each play frame when any zombee reports nearGhost or any shrunken head reports
     * alert.
     */
    public boolean anyChasing;
    public boolean hasLava;
    /**
     * Alternates the map cursor's ±4 pixel bob.
     */
    public boolean bobDown;
    /**
     * True while the map cursor keeps walking a corridor by itself after a step.
     */
    public boolean followingPath;
    public boolean moving;
    public boolean repaintPending;
    public boolean soundEnabled;
    public boolean hintsEnabled;
    public boolean vibrationEnabled;
    /**
     * Set when a record store write fails; the title screen then goes to state 19 instead of the
     * menu.
     */
    public boolean saveFailed;
    public Menu[] menus;
    public MenuItem[] menuItems;
    public Menu mainMenu;
    public Menu confirmMenu;
    /**
     * For each heading, the directions tried in order: straight on, then the two sides, the
     * reverse last. For heading 0 (row − 1) that is 0, 2, 3, 1.
     */
    public static final byte[][] TURN_ORDER = {
        {0,2,3,1},{1,3,2,0},{2,1,0,3},{3,0,1,2}
    };

    /**
     * The view needs its logic link before anything else, and resetLevel uses the head, digit and
     * collectible sprites that loadResources creates, so this order must stay.
     */
    public GameEngine(KeepAhead keepAhead, GameView view) {
        midlet = keepAhead;
        screen = view;
        random = new Random();
        view.logic = this;
        loadResources();
        resetLevel();
    }

    /**
     * Vibrates only when the option is on; the values are the intensity and the duration in
     * milliseconds passed to the device API.
     */
    public void vibrate() {
        if (vibrationEnabled) {
            DeviceControl.startVibra(100, 10L);
        }
    }

    /**
     * Plays sound i only when sound is enabled in the options.
     */
    public void playSound(int i) {
        if (soundEnabled) {
            SoundPlayer.playSound(i);
        }
    }

    /**
     * Counts the levels whose best counter was set in the given slot by scanning all 50 entries.
     */
    public int countBestTimes(int session) {
        int count = 0;
        int i = 50;
        while (--i >= 0) {
            if (bestSessions[i] == session) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Draws all sprites shifted by the view offset, later ones on top: the bodies, the head, the
     * enemies, the curse effect and finally the collectibles. Each enemy loop stops at the live
     * count, so unused pooled sprites are skipped.
     */
    public void paint(Graphics g, int ox, int oy) {
        bodies[0].sprite.paint(g, ox, oy);
        bodies[1].sprite.paint(g, ox, oy);
        headSprite.sprite.paint(g, ox, oy);
        int i;
        for (i = monkeyCount; --i >= 0; ) {
            monkeys[i].sprite.paint(g, ox, oy);
        }
        
        for (i = zombeeCount; --i >= 0; ) {
            zombees[i].sprite.paint(g, ox, oy);
        }
        
        for (i = shrunkenCount; --i >= 0; ) {
            shrunkenHeads[i].sprite.paint(g, ox, oy);
        }
        
        for (i = plantCount; --i >= 0; ) {
            plants[i].sprite.paint(g, ox, oy);
        }
        
        bigheadEffect.paint(g, ox, oy);
        for (i = collectibleCount; --i >= 0; ) {
            collectibles[i].paint(g, ox, oy);
        }
    }

    /**
     * Every readImage and readBytes call takes the next item from the view's reader, so the order
     * of these calls must match the resource layout exactly. Any exception ends loading silently,
     * leaving later fields null.
     */
    private void loadResources() {
        try {
            Image img;
            // Start at the timed splash state; run moves to state 1 after 180 frames.
            state = 0;
            img = screen.readImage();
            bodies = new Player[2];
            // Both bodies share one image and differ only in index and the boolean flag.
            bodies[0] = new Player(0, this, true, img);
            bodies[1] = new Player(1, this, false, img);
            bodyCol = new int[2];
            bodyRow = new int[2];

            img = screen.readImage();
            headSprite = new Bubble(this, img);

            img = screen.readImage();
            monkeys = new Chaser[2];
            
            int i;
            for (i = 2; --i >= 0; ) {
                monkeys[i] = new Chaser(this, img);
            }

            img = screen.readImage();
            zombees = new Player2[3];
            for (i = 3; --i >= 0; ) {
                zombees[i] = new Player2(this, img);
            }
            

            img = screen.readImage();
            shrunkenHeads = new Roamer[2];
            
            for (i = 2; --i >= 0; ) {
                shrunkenHeads[i] = new Roamer(this, img);
            }

            img = screen.readImage();
            plants = new Boss[4];
            
            for (i = 4; --i >= 0; ) {
                plants[i] = new Boss(this, img);
            }

            img = screen.readImage();
            bigheadEffect = new Sprite(img, 24, 22);
            // One curse effect sprite is shared by both bodies.
            bodies[0].effect = bigheadEffect;
            bodies[1].effect = bigheadEffect;
            img = screen.readImage();
            collectibles = new Sprite[32];
            
            for (i = 32; --i >= 0; ) {
                collectibles[i] = new Sprite(img, 16, 22);
            }

            // Digits 0 and 2 show the totem total and the number collected, 1 is the separator,
            // and 3–5 show the counter's hundreds, tens and units.
            Image counterImg = screen.readImage();
            Image separatorImg = screen.readImage();
            counterDigits = new Sprite[6];
            counterDigits[0] = new Sprite(counterImg, 12, 12);
            counterDigits[1] = new Sprite(separatorImg, 12, 12);
            counterDigits[2] = new Sprite(counterImg, 12, 12);
            counterDigits[3] = new Sprite(counterImg, 12, 12);
            counterDigits[4] = new Sprite(counterImg, 12, 12);
            counterDigits[5] = new Sprite(counterImg, 12, 12);
            

            // Places digits 0, 1, 2 at x = 132, 120, 108, so they read collected, separator, total
            // from left to right.
            for (i = 0; i < 3; ++i) {
                counterDigits[i].setPosition(132 - i * 12, 12);
            }
            
            // Places the counter digits at x = 31, 43, 55.
            for (i = 0; i < 3; ++i) {
                counterDigits[3 + i].setPosition(31 + i * 12, 12);
            }
            

            keys = new Keypad();
            queue = new int[64];
            animatedCells = new int[8];
            spreadCells = new int[40][2];
            // The world map bytes come next in the reader, before the cursor image and the path
            // table.
            loadWorldMap();
            img = screen.readImage();
            pathSteps = screen.readBytes();
            player = new Sprite(img, 16, 16);
            markers = new byte[9][3];
            board = new byte[12][12];
            solved = new boolean[50];
            bestTimes = new int[50];
            bestSessions = new byte[50];
            // loadProgress needs worldMap, loaded above; an empty store means a first run, so
            // initNewGame creates the three slot records and the times record.
            if (!loadProgress(1)) {
                initNewGame();
            }
            loadTimes();
            // Reads the percent for each slot for the menu labels; afterwards the progress fields
            // hold slot 3's data until enterSession reloads the chosen slot.
            loadCounts();
            buildMenus();
            // The reader is closed here, so no resource read may follow this line.
            screen.reader.close();
            screen.reader = null;

            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/l"));
            startCells = new byte[50][2];
            totemCells = new byte[50][9];
            monkeyCells = new byte[50][2];
            shrunkenCells = new byte[50][2];
            zombeeCells = new byte[50][3];
            // Each layer is a 12×12 grid of bytes, with cell index col + row * 12.
            byte[] data = new byte[144];
            // the object layers follow the 50 tile layers of 144 bytes each
            dis.readFully(new byte[7200]);
            // For each level, records where the object layer's marker values appear: 58 and 59 are
            // the two body starts, 60 monkeys, 9 totems, 62 shrunken heads and 61 zombees.
            for (i = 0; i < 50; ++i) {
                dis.readFully(data);
                monkeyCellCount = 0;
                shrunkenCellCount = 0;
                zombeeCellCount = 0;
                totemCellCount = 0;
                int j = 144;
                
                // Scans from cell 143 down to 0, so each list holds cells in descending order.
                // Cells above 127 are stored as negative bytes and readers mask with 0xff: 130
                // becomes −126 and is read back as column 10, row 10.
                while (--j >= 0) {
                	switch (data[j]) {
                    case 58: startCells[i][0] = (byte) j;
                    	break;
                    case 59: startCells[i][1] = (byte) j;
                    	break;
                    case 60: monkeyCells[i][monkeyCellCount++] = (byte) j;
                    	break;
                    case 9: totemCells[i][totemCellCount++] = (byte) j;
                    	break;
                    case 62: shrunkenCells[i][shrunkenCellCount++] = (byte) j;
                    	break;
                    case 61: zombeeCells[i][zombeeCellCount++] = (byte) j;
                    	break;
                    default: 
                    	break;
                    }
                }
                // Lists shorter than their capacity end with −1; the loaders also stop at
                // capacity, so a full list needs no end marker. A level with more markers of one
                // kind than the array holds throws and ends loading through the catch.
                if (monkeyCellCount < 2) {
                	monkeyCells[i][monkeyCellCount] = -1;
                }
                if (zombeeCellCount < 3) {
                	zombeeCells[i][zombeeCellCount] = -1;
                }
                if (shrunkenCellCount < 2) {
                	shrunkenCells[i][shrunkenCellCount] = -1;
                }
                if (totemCellCount < 9) {
                    totemCells[i][totemCellCount] = -1;
                }
            }
            dis.close();
            SoundPlayer.loadSounds();
            Geometry.angleBetween(0, 0, 0, 0);
            System.gc();
        }
        catch (Exception e) {
        }
    }

    /**
     * Finds the tile stored under the totem at (col, row) by a linear search of the first
     * totemTotal markers; returns 0 when no totem was placed there.
     */
    public byte tileValue(int col, int row) {
        int i = totemTotal;
        byte[] entry;
        while (--i >= 0) {
            entry = markers[i];
            if ((entry[0] == col) && (entry[1] == row)) {
                return entry[2];
            }
        }
        
        return 0;
    }

    /**
     * Writes all 50 bests as an int plus a slot byte each, 250 bytes, into record 1 of "times".
     * create adds the record, which a new store numbers 1; otherwise record 1 is overwritten.
     */
    public void saveTimes(boolean create) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("times", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < 50; ++i) {
                dos.writeInt(bestTimes[i]);
                dos.writeByte(bestSessions[i]);
            }
            byte[] data = bos.toByteArray();
            if (create) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            // Any failure sets saveFailed; if opening the store itself failed, store is still null
            // and the inner catch absorbs the failed close.
            saveFailed = true;
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fills bestTimes and bestSessions from record 1 of "times"; if the record is missing or
     * short, the exception is swallowed and the arrays keep their current values.
     */
    public void loadTimes() {
        try {
            RecordStore record = RecordStore.openRecordStore("times", true);
            byte[] data = record.getRecord(1);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bis);
            for (int i = 0; i < 50; ++i) {
                bestTimes[i] = dis.readInt();
                bestSessions[i] = dis.readByte();
            }
            record.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    /**
     * Record layout: 50 solved flags, cursor column and row, the sound, hint and vibration flags,
     * then attempts and resetCount (69 bytes). pos is the slot's record id; create appends a new
     * record instead.
     */
    public void saveProgress(int pos, boolean create) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("saved", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            for (int i = 0; i < 50; ++i) {
                dos.writeBoolean(solved[i]);
            }
            dos.writeInt(curCol);
            dos.writeInt(curRow);
            dos.writeBoolean(soundEnabled);
            dos.writeBoolean(hintsEnabled);
            dos.writeBoolean(vibrationEnabled);
            dos.writeInt(attempts);
            dos.writeInt(resetCount);
            byte[] data = bos.toByteArray();
            if (create) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(pos, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            saveFailed = true;
            try {
                store.closeRecordStore();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads slot pos in the layout saveProgress writes and also rebuilds the level cells of
     * worldMap and levelPercent. Returns false when the store is empty or any read fails.
     */
    public boolean loadProgress(int pos) {
        try {
            RecordStore store = RecordStore.openRecordStore("saved", true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(pos);
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                int completed = 0;
                for (int i = 0; i < 50; ++i) {
                    solved[i] = dis.readBoolean();
                    if (solved[i]) {
                        worldMap[levelCoords[i][0]][levelCoords[i][1]] = 1;
                        ++completed;
                    } else {
                        worldMap[levelCoords[i][0]][levelCoords[i][1]] = 0;
                    }
                }
                // Whole percent of 50 levels, for example 13 solved gives 13 * 100 / 50 = 26.
                levelPercent = completed * 100 / 50;
                curCol = dis.readInt();
                curRow = dis.readInt();
                soundEnabled = dis.readBoolean();
                hintsEnabled = dis.readBoolean();
                vibrationEnabled = dis.readBoolean();
                attempts = dis.readInt();
                resetCount = dis.readInt();
                store.closeRecordStore();
                return true;
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Applies the effect of the tile under body pos at its current cell. Tiles 9 and 34 (the two
     * blink frames of a totem) are collected, 4 and 6 add curses, 5 adds a curse only to a body
     * marked running, and 7 clears curses; each may open the matching help popup.
     */
    public void onBodyStopped(int pos) {
        Player pl = bodies[pos];
        int col = pl.getTileX();
        int row = pl.getTileY();
        byte tile;
        // In the tutorial, cell (6, 1) has its own handling: the body goes idle and the head spins
        // at the body's position.
        if (tutorial && (col == 6) && (row == 1)) {
            pl.setIdle();
            headSprite.startSpin(pl.posX, pl.posY);
        } else {
            tile = board[col][row];
            if ((tile == 9) || (tile == 34)) {
                // Puts back the tile the totem covered and updates the drawn layer so the totem
                // disappears.
                board[col][row] = tileValue(col, row);
                screen.miniLayer.setTile(col, row, board[col][row], false);
                ++collected;
                counterDigits[2].setFrame(collected);
                playSound(0);
                // The last totem ends the level: state 6 freezes the enemies, and run leaves it
                // after 75 frames through completeLevel.
                if (collected == totemTotal) {
                    if (pl.running) {
                        headSprite.startBounce(pl.posX, pl.posY);
                    }
                    pl.setAnimating();
                    state = 6;
                } else {
                    blinkDelay = 30;
                }
            } else if (tile == 4) {
                pl.addCurse((byte) 4);
                playSound(0);
                if (hintsEnabled) {
                    // Popup indices select helpTexts entries: 0 Rollercurse, 1 TwoStep Curse, 2
                    // Holy Ground, 3 Bighead.
                    openCursePopup(0);
                }
            } else if (tile == 6) {
                pl.addCurse((byte) 6);
                playSound(0);
                if (hintsEnabled) {
                    openCursePopup(1);
                }
            } else if (tile == 5) {
                if (pl.running) {
                    playSound(0);
                    pl.addCurse((byte) 5);
                    if (hintsEnabled) {
                        openCursePopup(3);
                    }
                }
            } else if (tile == 7) {
                playSound(0);
                pl.clearCurses();
                if (hintsEnabled) {
                    openCursePopup(2);
                }
            }
        }
    }

    /**
     * State 14 shows a three-choice popup for help page choice; handleInput maps choice 0 to
     * resume, 1 to read the page and 2 to resume with hints turned off.
     */
    public void openCursePopup(int choice) {
        state = 14;
        menuChoice = 0;
        helpIndex = choice;
    }

    /**
     * Starts a pan of the camera focus from (x1, y1) to (x2, y2) in state 13; run restores the
     * saved state once the pan comes within 20 of the target.
     */
    public void startTransition(int x1, int y1, int x2, int y2) {
        previousState = state;
        shiftX = x1;
        shiftY = y1;
        shiftTargetX = x2;
        shiftTargetY = y2;
        state = 13;
    }

    /**
     * A body marked running fires the head toward the other body, and activeBody becomes 2 until
     * the head lands; the Bighead curse blocks this. In the tutorial, or when the body is not
     * marked running, control moves straight to the other body with a camera pan.
     */
    public void switchBody() {
        Player player = bodies[activeBody];
        
        if (!tutorial && player.running) {
            if (player.bigheadCurse) {
            	return;
            }
            player.setWalking();
            headSprite.launch(player.posX, player.posY, 1 - activeBody);
            lastBody = activeBody;
            activeBody = 2;
        } else {
            startTransition(player.posX, player.posY, bodies[1 - activeBody].posX, bodies[1 - activeBody].posY);
            activeBody = 1 - activeBody;
        }
    }
    
    /**
     * Advances the shared collectible frame every second call and cycles it 0, 1, 2, so one cycle
     * takes 6 calls.
     */
    public void tickAnimations() {
        ++frameTick;
        if (frameTick > 1) {
            frameTick = 0;
            ++frameIndex;
            if (frameIndex > 2) {
                frameIndex = 0;
            }
            for (int i = collectibleCount; --i >= 0; ) {
                collectibles[i].setFrame(frameIndex);
            }
        }
    }

    /**
     * Takes the next pooled collectible and places it at pixel (x, y). With flag set the pool
     * fills to at most 22 sprites, otherwise to 31; further requests are ignored.
     */
    public void spawnCollectible(int x, int y, boolean flag) {
        int count = 31;
        if (flag) {
            count -= 9;
        }
        if (collectibleCount < count) {
            collectibles[collectibleCount].visible = true;
            collectibles[collectibleCount].setPosition(x, y);
            ++collectibleCount;
        }
    }

    /**
     * Gives control to the body the head was not fired from and marks it running.
     */
    public void swapBody() {
        activeBody = 1 - lastBody;
        bodies[activeBody].setRunning();
    }

    /**
     * Returns the active body to walking and plays sound 4.
     */
    public void dropHead() {
        bodies[activeBody].setWalking();
        playSound(4);
    }

    /**
     * Ends the current attempt: state 7 waits 150 frames, or for key 11, before showLevelIntro
     * restarts the level. The camera pans from the current controller, body or flying head, to
     * body index, which then gets control; lost also deactivates that body.
     */
    public void setActiveBody(int index, boolean lost) {
        headSprite.stop();
        playSound(1);
        state = 7;
        stateTicks = 0;
        ++attempts;
        if (activeBody != index) {
            if (activeBody < 2) {
                startTransition(bodies[activeBody].posX, bodies[activeBody].posY, bodies[index].posX, bodies[index].posY);
            } else {
                startTransition(headSprite.getX(), headSprite.getY(), bodies[index].posX, bodies[index].posY);
            }
        }
        activeBody = index;
        if (lost) {
            bodies[activeBody].deactivate();
        }
    }

    /**
     * Camera focus x: the pan position during state 13, else the active body, else the flying
     * head.
     */
    public int getCursorX() {
        if (state == 13) {
            return shiftX;
        } else if (activeBody < 2) {
            return bodies[activeBody].posX;
        } else {
            return headSprite.getX();    
        }
    }

    /**
     * Same choice as getCursorX; a body's focus sits 6 pixels below its position.
     */
    public int getCursorY() {
        if (state == 13) {
            return shiftY;
        } else if (activeBody < 2) {
            return bodies[activeBody].posY + 6;
        } else {
            return headSprite.getY();
        }
    }

    /**
     * State 8 makes the next run frame call startSelectedLevel with levelIndex.
     */
    public void showLevelIntro() {
        state = 8;
    }

    /**
     * Clears per-level state before loadLevel fills it again: every collectible is hidden, all 8
     * animation slots freed and the queues emptied, so animateTiles cannot touch cells of the
     * previous level.
     */
    private void resetLevel() {
        int i;
        headSprite.stop();
        collected = 0;
        counterDigits[2].setFrame(0);
        
        i = 32;
        while (--i >= 0) {
            collectibles[i].visible = false;
        }
        
        collectibleCount = 0;
        activeBody = 0;
        i = 8;
        while (--i >= 0) {
            animatedCells[i] = -1;
        }
        
        lavaTicks = 0;
        spreadCount = 0;
        queuedCount = 0;
        // −1 followed by tickMoves leaves the counter at 0 and shows 000.
        moves = -1;
        walkStep = -1;
        tickMoves();
    }

    /**
     * True for tiles 50–58 inside the board, which includes the burning lava frames 54–58; cells
     * off the board are never deadly.
     */
    public boolean isDeadlyTile(int col, int row) {
      if (col < 0 || col > 11 || row < 0 || row > 11) {
    	  return false;
      }
      
      byte tile;
      tile = board[col][row];
      return tile >= 50 && tile <= 58;
    }

    /**
     * Decides whether a move in dir out of (col, row) is allowed. A directional tile 38–48 under
     * the mover must allow leaving in dir, the target must lie on the board and canEnter must
     * accept it. sideCheck is set by the recursive side tests only: there, cells off the board
     * count as open.
     */
    public boolean canMove(int col, int row, byte dir, boolean bighead, boolean sideCheck) {
        if (sideCheck && (col < 0 || col > 11 || row < 0 || row > 11)) {
            return true;
        }
        byte tile = board[col][row];
        if (((tile >= 38) && (tile <= 48)) && !canPass(tile, dir)) {
            return false;
        }
        int nextCol = col + directions[dir][0];
        int nextRow = row + directions[dir][1];
        if (!sideCheck) {
        	if (nextCol < 0 || nextCol > 11 || nextRow < 0 || nextRow > 11) {
        		return false;
        	}
        } else if (nextCol < 0 || nextCol > 11 || nextRow < 0 || nextRow > 11) {
        	return true;    	
        }
        byte nextTile = board[nextCol][nextRow];
        // Without the Bighead curse only the target cell matters.
        if (!bighead) {
        	return canEnter(nextTile, dir, nextCol, nextRow);    	
        }
        // With the curse, at least one cell beside the current one, across the direction of
        // travel, must also be able to move the same way, so the passage must be two cells wide.
        // Moving with dir 0 from (5, 5) tests (4, 5) and (6, 5); if both are blocked the move is
        // refused.
        switch (dir) {
            case 0:
                if (!canMove(nextCol - 1, nextRow + 1, (byte) 0, false, true) && !canMove(nextCol + 1, nextRow + 1, (byte) 0, false, true)) {
                    return false;
                }
                break;
            case 1:
                if (!canMove(nextCol - 1, nextRow - 1, (byte) 1, false, true) && !canMove(nextCol + 1, nextRow - 1, (byte) 1, false, true)) {
                    return false;
                }
                break;
            case 2:
                if (!canMove(nextCol + 1, nextRow - 1, (byte) 2, false, true) && !canMove(nextCol + 1, nextRow + 1, (byte) 2, false, true)) {
                    return false;
                }
                break;
            case 3:
                if (!canMove(nextCol - 1, nextRow - 1, (byte) 3, false, true) && !canMove(nextCol - 1, nextRow + 1, (byte) 3, false, true)) {
                    return false;
                }
                break;
        }

        return canEnter(nextTile, dir, nextCol, nextRow);
    }

    /**
     * Whether a directional tile lets a mover leave it in dir. Tiles 38 and 44 allow only dir 1;
     * 41 allows 0 or 3; any tile outside the listed cases allows nothing.
     */
    public boolean canPass(int tile, int dir) {
        switch (tile) {
            case 38:
            case 44:
                if (dir == 1) {
                    return true;
                }
                break;
            case 39:
            case 45:
                if (dir == 0 || dir == 1) {
                    return true;
                }
                break;
            case 40:
                if (dir == 0 || dir == 1 || dir == 3) {
                    return true;
                }
                break;
            case 41:
                if (dir == 0 || dir == 3) {
                    return true;
                }
                break;
            case 42:
                if (dir == 2 || dir == 3) {
                    return true;
                }
                break;
            case 43:
                if (dir == 1 || dir == 3 || dir == 2) {
                    return true;
                }
                break;
            case 46:
                if (dir == 0 || dir == 1 || dir == 2) {
                    return true;
                }
                break;
            case 47:
                if (dir == 0 || dir == 2) {
                    return true;
                }
                break;
            case 48:
                if (dir == 1 || dir == 3 || dir == 2) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Whether a mover may enter a directional tile while travelling in dir; any tile outside 38–48
     * returns false. Tiles 38 and 44 accept only dir 0, the reverse of the only exit canPass gives
     * them.
     */
    public boolean canPassDir(int tile, int dir) {
        if ((tile < 38) || (tile > 48)) {
            return false;
        }
        
        switch (tile) {
            case 38:
            case 44:
                if ((dir == 0)) {
                    return true;
                }
                break;
            case 39:
            case 45:
                if ((dir == 0) || (dir == 1)) {
                    return true;
                }
                break;
            case 40:
                if ((dir == 0) || (dir == 1) || (dir == 2)) {
                    return true;
                }
                break;
            case 41:
                if ((dir == 1) || (dir == 2)) {
                    return true;
                }
                break;
            case 42:
                if ((dir == 3) || (dir == 2)) {
                    return true;
                }
                break;
            case 43:
                if ((dir == 0) || (dir == 3) || (dir == 2)) {
                    return true;
                    
                }
                break;
            case 46:
                if ((dir == 0) || (dir == 1) || (dir == 3)) {
                    return true;
                }
                break;
            case 47:
                if ((dir == 1) || (dir == 3)) {
                    return true;
                }
                break;
            case 48:
                if ((dir == 0) || (dir == 3) || (dir == 2)) {
                    return true;
                }
                break;
        }
        
        return false;
    }

    /**
     * A totem cell (9) takes its rule from the tile stored beneath it: directional tiles are
     * checked with canPassDir and anything else is open. Other cells are enterable when below 13,
     * in 49–58, equal to 34, or directional and accepting dir.
     */
    public boolean canEnter(int tile, int dir, int col, int row) {
        if (tile == 9) {
            byte slot = tileValue(col, row);
            
            if ((slot >= 38) && (slot <= 48)) {
                return canPassDir(slot, dir);
            } else {
                return true;
            }
        }
        return (tile < 13) || ((tile >= 49) && (tile <= 58)) || (tile == 34) || canPassDir(tile, dir);
    }

    /**
     * Same test as canMove without the Bighead and side rules, but it also refuses a target of
     * tile 7, the tile that onBodyStopped treats as clearing curses.
     */
    public boolean canStep(int col, int row, int dir) {
        byte tile = board[col][row];        
        if (((tile >= 38) && (tile <= 48)) && !canPass(tile, dir)) {
            return false;
        }
        int nextCol = col + directions[dir][0];
        int nextRow = row + directions[dir][1];
        if ((nextCol < 0) || (nextCol > 11) || (nextRow < 0) || (nextRow > 11)) {
            return false;
        }
        
        byte nextTile = board[nextCol][nextRow];
        if (canEnter(nextTile, dir, nextCol, nextRow) && (nextTile != 7)) {
        	return true;    	
        }
        
        return false;
    }

    /**
     * Returns −1 for cells off the board, so callers such as spreadFrom can reject them with a
     * single range test.
     */
    public byte tileAtSafe(int col, int row) {
        if (col >= 0 && col <= 11 && row >= 0 && row <= 11) {
            return board[col][row];
        }
      return -1;
    }

    /**
     * Loads slot session, redraws the map and puts the cursor at pixel (col * 16 − 6, row * 16 −
     * 8); for column 21, row 18 that is (330, 280). State 17 then waits for key 11 before map
     * control begins.
     */
    public void enterSession(int session) {
        this.session = session;
        loadProgress(session);
        screen.fillMainLayer();
        player.setPosition((curCol << 4) - 6, (curRow << 4) - 8);
        screen.snapToPlayer();
        drawHud(0);
        state = 17;
        menus[0].closeSubmenu();
    }

    /**
     * Resets progress and options and writes three identical records, which a new store numbers
     * 1–3, one per slot. Then every best becomes 999 with no slot and the times record is created.
     */
    public void initNewGame() {
        int i;
        for (i = 50; --i >= 0; ) {
            solved[i] = false;
        }
        
        curCol = levelCoords[0][0];
        curRow = levelCoords[0][1];
        soundEnabled = true;
        hintsEnabled = true;
        vibrationEnabled = true;
        
        for (i = 1; i < 4; ++i) {
            saveProgress(i, true);
        }
        i = 50;
        while (--i >= 0) {
            bestTimes[i] = 999;
            bestSessions[i] = -1;
        }
        
        saveTimes(true);
    }

    /**
     * Loads each slot in turn to record its percent; the progress fields end up holding slot 3's
     * values.
     */
    public void loadCounts() {
        sessionPercents = new int[3];
        int i;
        for (i = 1; i < 4; ++i) {
            loadProgress(i);
            sessionPercents[i - 1] = levelPercent;
        }
    }

    /**
     * Leaves a level through the in-game menu: saves the slot, rewrites that slot's menu label
     * with the new percent, and draws the title menu (state 9) at once.
     */
    public void finishLevel() {
        menus[1].closeSubmenu();
        saveProgress(session, false);
        sessionPercents[session - 1] = calcPercent();
        menuItems[session - 1].label = (new StringBuffer()).append(GameStrings.menuLabels[0]).append(" ").append(session).append(" - ").append(sessionPercents[session - 1]).append("%").toString();
        state = 9;
        screen.repaint();
        screen.serviceRepaints();
    }

    /**
     * Whole percent of solved levels; 7 solved gives 14.
     */
    public int calcPercent() {
        int completed = 0;
        
        int i = 50;
        while (--i >= 0) {
            if (solved[i]) {
                ++completed;
            }
        }
        
        return completed * 100 / 50;
    }

    /**
     * Builds the menu tree. handleMenuCommand recognises items only by label, so the "^^" and "^"
     * suffixes keep the two in-level yes/no pairs distinct from the title menu pair and from each
     * other. menus[0] is the title menu and menus[1] the menu used during play and on the map.
     */
    private void buildMenus() {
        int i;
        BitmapFont font = screen.font;
        menus = new Menu[2];
        menus[0] = new Menu(GameStrings.menuLabels[1], screen.selectorImage, true);
        Menu levelsMenu = new Menu(GameStrings.menuLabels[2], screen.selectorImage, true);
        MenuItem levelsItem = new MenuItem(GameStrings.menuLabels[3]);
        levelsItem.setSubmenu(levelsMenu);
        menuItems = new MenuItem[3];
        
        for (i = 0; i < 3; ++i) {
            // Slot labels read "<label> N - P%"; handleMenuCommand matches them by prefix, so the
            // percent may change.
            menuItems[i] = new MenuItem((new StringBuffer()).append(GameStrings.menuLabels[0]).append(" ").append(i + 1).append(" - ").append(sessionPercents[i]).append("%").toString());
            levelsMenu.addItem(menuItems[i]);
        }
        
        Menu optionsMenu = new Menu(GameStrings.menuLabels[4], screen.selectorImage, true);
        MenuItem soundOnItem = new MenuItem(GameStrings.menuLabels[5]);
        MenuItem soundOffItem = new MenuItem(GameStrings.menuLabels[6]);
        optionsMenu.addItem(soundOnItem);
        optionsMenu.addItem(soundOffItem);
        MenuItem optionsItem = new MenuItem(GameStrings.menuLabels[4]);
        optionsItem.setSubmenu(optionsMenu);
        Menu hintsMenu = new Menu(GameStrings.menuLabels[7], screen.selectorImage, true);
        MenuItem hintsOnItem = new MenuItem(GameStrings.menuLabels[8]);
        MenuItem hintsOffItem = new MenuItem(GameStrings.menuLabels[9]);
        hintsMenu.addItem(hintsOnItem);
        hintsMenu.addItem(hintsOffItem);
        MenuItem hintsItem = new MenuItem(GameStrings.menuLabels[7]);
        hintsItem.setSubmenu(hintsMenu);
        Menu vibrationMenu = new Menu(GameStrings.menuLabels[10], screen.selectorImage, true);
        MenuItem vibrationOnItem = new MenuItem(GameStrings.menuLabels[11]);
        MenuItem vibrationOffItem = new MenuItem(GameStrings.menuLabels[12]);
        vibrationMenu.addItem(vibrationOnItem);
        vibrationMenu.addItem(vibrationOffItem);
        MenuItem vibrationItem = new MenuItem(GameStrings.menuLabels[10]);
        vibrationItem.setSubmenu(vibrationMenu);
        mainMenu = new Menu(GameStrings.menuLabels[13], screen.selectorImage, true);
        mainMenu.addItem(optionsItem);
        mainMenu.addItem(vibrationItem);
        mainMenu.addItem(hintsItem);
        MenuItem mainItem = new MenuItem(GameStrings.menuLabels[13]);
        mainItem.setSubmenu(mainMenu);
        Menu quitConfirmMenu = new Menu(GameStrings.menuLabels[14], screen.selectorImage, true);
        MenuItem quitYesItem = new MenuItem(GameStrings.menuLabels[15]);
        MenuItem quitNoItem = new MenuItem(GameStrings.menuLabels[16]);
        quitNoItem.setParent(menus[0]);
        quitConfirmMenu.addItem(quitYesItem);
        quitConfirmMenu.addItem(quitNoItem);
        MenuItem quitItem = new MenuItem(GameStrings.menuLabels[17]);
        quitItem.setSubmenu(quitConfirmMenu);
        menus[0].addItem(levelsItem);
        menus[0].addItem(quitItem);
        menus[1] = new Menu("", screen.selectorImage, false);
        MenuItem returnItem = new MenuItem(GameStrings.menuLabels[18]);
        menus[1].addItem(returnItem);
        menus[1].addItem(mainItem);
        
        // Exit submenu of the in-level menu: the first option starts the path walk back to the
        // map, the second asks to end the level, the third asks to save and close the application.
        confirmMenu = new Menu(GameStrings.menuLabels[19], screen.selectorImage, true);
        MenuItem optionOne = new MenuItem(GameStrings.menuLabels[20]);
        confirmMenu.addItem(optionOne);
        MenuItem optionTwo = new MenuItem(GameStrings.menuLabels[21]);
        confirmMenu.addItem(optionTwo);    
        MenuItem optionThree = new MenuItem(GameStrings.menuLabels[22]);
        confirmMenu.addItem(optionThree);
        Menu confirmYesMenu = new Menu(GameStrings.menuLabels[23], screen.selectorImage, true);
        MenuItem confirmYesItem = new MenuItem((new StringBuffer()).append(GameStrings.menuLabels[15]).append("^^").toString());
        MenuItem confirmNoItem = new MenuItem((new StringBuffer()).append(GameStrings.menuLabels[16]).append("^^").toString());
        confirmYesMenu.addItem(confirmYesItem);
        confirmYesMenu.addItem(confirmNoItem);
        optionTwo.setSubmenu(confirmYesMenu);
        Menu confirmNoMenu = new Menu(GameStrings.menuLabels[23], screen.selectorImage, true);
        MenuItem yesItem = new MenuItem((new StringBuffer()).append(GameStrings.menuLabels[15]).append("^").toString());
        MenuItem noItem = new MenuItem((new StringBuffer()).append(GameStrings.menuLabels[16]).append("^").toString());
        confirmNoMenu.addItem(yesItem);
        confirmNoMenu.addItem(noItem);
        optionThree.setSubmenu(confirmNoMenu);
        MenuItem quitOptionItem = new MenuItem(GameStrings.menuLabels[17]);
        quitOptionItem.setSubmenu(confirmMenu);
        menus[1].addItem(quitOptionItem);
    }

    /**
     * Advances the counter, holding it at 999, and shows it as three digits: 347 shows 3, 4, 7.
     */
    public void tickMoves() {
        ++moves;
        if (moves > 999) {
            moves = 999;
        }
        counterDigits[3].setFrame(moves / 100 % 100);
        counterDigits[4].setFrame(moves / 10 % 10);
        counterDigits[5].setFrame(moves % 10);
    }

    /**
     * Each call advances the reveal walk by one cell. The first call only takes the camera's cell;
     * later calls mark the cell with tile 9 on the mini layer and step along pathSteps.
     */
    public void walkIntroPath() {
        if (walkStep == -1) {
            walkCol = screen.cameraX >> 4;        	
            walkRow = screen.cameraY >> 4;
            ++walkStep;
            return;
        }
        screen.miniLayer.setTile(walkCol, walkRow, (byte) 9, false);
        walkCol += directions[pathSteps[walkStep]][0];
        walkRow += directions[pathSteps[walkStep]][1];
        ++walkStep;
        // After 49 steps a 7×7 block of the main layer from the scroll cell is set to tile 42 and
        // the map is shown. state is set to 21 after setMapShown, which itself sets 11, so this
        // order matters.
        if (walkStep == 49) {
            int scrollCol = screen.scrollX >> 4;
            int scrollRow = screen.scrollY >> 4;
            int col = scrollCol;
            
            while (col < scrollCol + 7) {
                for (int row = scrollRow; row < scrollRow + 7; ++row) {
                    screen.mainLayer.setTile(col, row, (byte) 42, true);
                }
            
                ++col;
            }
            
            setMapShown(true);
            state = 21;
        }
        
        screen.repaint();
        screen.serviceRepaints();
    }

    /**
     * Replays the walk backwards from the cell 3 columns and 4 rows past the scroll cell,
     * restoring each world-map tile on the main layer as it passes. At step −1 the background is
     * reset and map control (state 11) resumes.
     */
    public void walkOutroPath() {
        if (walkStep == 49) {
            walkCol = (screen.scrollX >> 4) + 3;
            walkRow = (screen.scrollY >> 4) + 4;
            --walkStep;
            return;
        } else {
            // Only cells inside the 26×22 map are restored.
            if ((walkCol < 26) && (walkCol > -1) && (walkRow < 22) && (walkRow > -1)) {
                screen.mainLayer.setTile(walkCol, walkRow, worldMap[walkCol][walkRow], true);
            }
            walkCol -= directions[pathSteps[walkStep]][0];
            walkRow -= directions[pathSteps[walkStep]][1];
            --walkStep;
            if (walkStep == -1) {
                screen.mainLayer.setTile(walkCol, walkRow, worldMap[walkCol][walkRow], true);
                screen.resetBackground();
                state = 11;
            }
        }
        screen.repaint();
        screen.serviceRepaints();
    }

    /**
     * Main loop: sleep about 25 ms, clear repaintPending, read input, then update the current
     * state. Exceptions inside a frame are printed and the loop continues, so a failing frame does
     * not stop the game.
     */
    public void run() {
        stopped = false;
        while (!stopped) {
            try {
                Thread.sleep(25L);
            } catch (Exception e) {
            	
            }
            repaintPending = false;
            handleInput();
         
            int i;
            try {
                // States 4, 6 and 7 update the level; both bodies move in all three, so the final
                // and failing animations can finish.
                if ((state == 4) || (state == 7) || (state == 6)) {
                    bodies[0].update();
                    bodies[1].update();
                    if (state == 4) {
                        long now = System.currentTimeMillis();
                        
                        long elapsed = now - startTime;
                        
                        // Moving startTime forward by exactly one second keeps the remainder. With
                        // elapsed 1030 ms the new startTime is now − 30, so the next tick comes
                        // 970 ms later and errors do not add up.
                        if (elapsed >= 1000L) {
                            startTime = now - (elapsed - 1000L);
                            tickMoves();
                        }
                    }
                    anyChasing = false;
                    // State 6 freezes every enemy once the last totem is taken.
                    if (state != 6) {
                        for (i = monkeyCount; --i >= 0; ) {
                            monkeys[i].update();
                        }
                        
                        for (i = zombeeCount; --i >= 0; ) {
                            curZombee = zombees[i];                        	
                            curZombee.update();
                            if (curZombee.nearGhost) {
                                anyChasing = true;
                            }
                        }
                        
                        for (i = shrunkenCount; --i >= 0; ) {
                            curShrunken = shrunkenHeads[i];                        	
                            curShrunken.update();
                            if (curShrunken.alert) {
                                anyChasing = true;
                            }
                        }
                        
                        for (i = plantCount; --i >= 0; ) {
                            plants[i].update();
                        }
                    }
                    // While the head flies only it updates; lava, tile animation and collectible
                    // frames pause.
                    if (headSprite.active) {
                        headSprite.update();
                    } else {
                        if (hasLava) {
                            // Lava spreads one ring every 101 frames.
                            ++lavaTicks;
                            if (lavaTicks > 100) {
                                lavaTicks = 0;
                                spreadStep();
                            }
                        }
                        if (queue.length > 0) {
                            ++pulseTicks;
                            // Tile animation advances every 6th frame.
                            if (pulseTicks > 5) {
                                pulseTicks = 0;
                                animateTiles();
                            }
                        }
                        tickAnimations();
                    }
                    if (messageTicks > 0) {
                        --messageTicks;
                        if (messageTicks == 0) {
                            screen.showMessage = false;
                        }
                    }
                    screen.clampCamera();
                    screen.serviceRepaints();
                    screen.repaint();
                } else if (state == 11) {
                    // Every 60 map frames the HUD moves to its next phase, 0 to 2 and back to 0.
                    ++timerTick;
                    if (timerTick == 60) {
                        timerTick = 0;
                        ++timerSecond;
                        if (timerSecond == 3) {
                            timerSecond = 0;
                        }
                        drawHud(timerSecond);
                    }
                    if (delayTicks > 0) {
                        --delayTicks;
                        if (delayTicks == 0) {
                            // Page 4 is the map help, opened once the countdown set on the first
                            // visit runs out.
                            helpIndex = 4;
                            showHelpText();
                        }
                    } else {
                        // The cursor moves 2 pixels per frame, so one 16-pixel cell takes 8
                        // frames.
                        if (moving) {
                            int x = player.x;
                            int y = player.y;
                            x += directions[pendingDir][0] << 1;
                            y += directions[pendingDir][1] << 1;
                            player.setPosition(x, y);
                            moveProgress += 2;
                            if (moveProgress == 16) {
                                moving = false;
                                moveProgress = 0;
                                curCol += directions[pendingDir][0];
                                curRow += directions[pendingDir][1];
                                // Any level cell, solved or not, ends the walk: the HUD shows its
                                // name and state 18 scrolls the view to it. Other cells keep the
                                // cursor walking along the corridor.
                                if (worldMap[curCol][curRow] < 2) {
                                    drawHud(0);
                                    screen.computeTargetScroll();
                                    state = 18;
                                    followingPath = false;
                                } else {
                                    followingPath = true;
                                    lastDir = pendingDir;
                                }
                            }
                        } else if (followingPath) {
                            followPath();
                        }
                        ++animTicks;
                        // Every 7th frame the cursor bobs 4 pixels up or down.
                        if (animTicks > 6) {
                            animTicks = 0;
                            int y = player.y;
                            if (bobDown) {
                                player.setPosition(player.x, y + 4);
                            } else {
                                player.setPosition(player.x, y - 4);
                            }
                            bobDown = !bobDown;
                        }
                    }
                    screen.serviceRepaints();
                    screen.repaint();
                } else if (state == 18) {
                    if (screen.stepScroll()) {
                        state = 11;
                    }
                    screen.serviceRepaints();
                    screen.repaint();
                } else if (state == 8) {
                    startSelectedLevel(levelIndex);
                } else if (state == 20) {
                    walkIntroPath();
                } else if (state == 21) {
                    walkOutroPath();
                } else if (state == 13) {
                    // The pan moves one step of the direction's vector, divided by 16, per frame
                    // until within 20 of its target.
                    int dir = Geometry.angleBetween(shiftX, shiftY, shiftTargetX, shiftTargetY);
                    shiftX += Geometry.stepX(dir) >> 4;
                    shiftY += Geometry.stepY(dir) >> 4;
                    if (Geometry.distance(shiftX, shiftY, shiftTargetX, shiftTargetY) < 20) {
                        state = previousState;
                    }
                    screen.clampCamera();
                    screen.serviceRepaints();
                    screen.repaint();
                }

                if (state == 7) {
                    ++stateTicks;
                    // 150 frames after a failed attempt, about four seconds, the level restarts.
                    if (stateTicks == 150) {
                        stateTicks = 0;
                        showLevelIntro();
                    }
                }
                if (state == 0) {
                    ++stateTicks;
                    if (stateTicks > 180) {
                        stateTicks = 0;
                        state = 1;
                        screen.repaint();
                    }
                }
                if (state == 6) {
                    ++stateTicks;
                    // 75 frames after the last totem the level is recorded and the walk back to
                    // the map starts.
                    if (stateTicks > 75) {
                        stateTicks = 0;
                        completeLevel();
                        // setMapShown sets state 11, so state 20 must be assigned after it.
                        setMapShown(true);
                        state = 20;
                    }
                }
            }
            catch (Exception e) {            	
            	e.printStackTrace();
            }
        }
    }

    /**
     * Marks the current level solved, saves the slot and redraws its map cell as solved. A counter
     * below the stored best (any finish beats the default 999) records it with the slot, shows HUD
     * phase 1 and saves the times.
     */
    public void completeLevel() {
        solved[levelIndex] = true;
        saveProgress(session, false);
        worldMap[curCol][curRow] = 1;
        screen.fillMainLayer();
        if (moves < bestTimes[levelIndex]) {
            bestTimes[levelIndex] = moves;
            bestSessions[levelIndex] = (byte)session;
            drawHud(1);
            saveTimes(false);
            timerTick = 0;
            // Starting the map phase cycle at 1 keeps the best line shown until the next 60-frame
            // tick.
            timerSecond = 1;
        }
    }

    /**
     * Continues a corridor walk: tries straight on, then the sides, then back, and takes the first
     * direction tryMove accepts. If none is accepted, followingPath stays set and the search
     * repeats next frame.
     */
    public void followPath() {
        byte[] order = TURN_ORDER[lastDir];
        
        for (int i = 0; i < 4; ++i) {
            if (tryMove(order[i])) {
                return;
            }
        }
    }

    /**
     * Runs the 8 animation slots. A free slot takes a random queued cell. A busy slot more than 5
     * cells from the active body, in either axis, is freed without a change; otherwise its tile
     * advances one frame and the slot is freed once the tile returns to its base frame.
     */
    public void animateTiles() {
        if (queuedCount == 0) {
            return;
        }
        
        int i = 8;
        while (--i >= 0) {
            int cell = animatedCells[i];
            if (cell == -1) {
                animatedCells[i] = queue[randomInt(queuedCount)];
            } else {
                int col = cell % 12;
                int row = cell / 12;
                int pCol = bodies[activeBody].tileX;
                int pRow = bodies[activeBody].tileY;
                if ((col < pCol - 5) || (col > pCol + 5) || (row < pRow - 5) || (row > pRow + 5)) {
                    animatedCells[i] = -1;
                } else {
                    int tile = board[col][row];
                    // Burning lava cycles 54 → 55 → … → 58 and back to 54, which frees the slot.
                    if (tile >= 54 && tile <= 58) {
			            ++tile;
			            if (tile > 58) {
			                tile = 54;
			                animatedCells[i] = -1;
			            }
                    } 
                    else {
	                    // A totem has a 1 in 10 chance per pulse to show its other frame, 34;
	                    // while it does not, the slot stays busy and retries.
	                    if (tile == 9 && randomInt(10) == 0) {
	                        tile = 34;
	                    } else if (tile == 34) {
	                        tile = 9;
	                        animatedCells[i] = -1;
	                    } else if (tile == 13) {
	                        tile = 59;
	                    } else if (tile == 59) {
	                        tile = 13;
	                        animatedCells[i] = -1;
	                    } else if (tile == 24) {
	                        tile = 60;
	                    } else if (tile == 60) {
	                        tile = 24;
	                        animatedCells[i] = -1;
	                    } else if (tile >= 17 && tile <= 22) {
	                        tile += 44;
	                    } else if (tile >= 61 && tile <= 66) {
	                        tile -= 44;
	                        animatedCells[i] = -1;
	                    } else if (tile == 15) {
	                        tile = 67;
	                    } else if (tile == 67) {
	                        tile = 15;
	                        animatedCells[i] = -1;
	                    }
                    }
                    
                    // The tile is written back even when unchanged, so board and mini layer always
                    // agree.
                    board[col][row] = (byte) tile;
                    screen.miniLayer.setTile(col, row, (byte) tile, false);
                }
            }
        }
    }

    /**
     * Adds a cell for animateTiles; once 63 cells are queued further cells are dropped.
     */
    public void queueAnimated(int cell) {
        if (queuedCount < 63) {
            queue[queuedCount] = cell;
            ++queuedCount;
        }
    }

    /**
     * Turns every frontier cell that still holds 3 into burning lava (54), queues it for animation
     * and adds its open neighbours to the next frontier, then swaps the columns. spreadCount is
     * cleared first because spreadFrom appends the next frontier from 0.
     */
    public void spreadStep() {
        int count = spreadCount;
        spreadCount = 0;
        int i = count;
        while (--i >= 0) {
            int cell = spreadCells[i][spreadSlot];
            int col = cell % 12;
            int row = cell / 12;
            if (board[col][row] == 3) {
                board[col][row] = 54;
                screen.miniLayer.setTile(col, row, (byte) 54, false);
                queueAnimated(cell);
                spreadFrom(col, row);
            }
        }
        spreadSlot = 1 - spreadSlot;
    }

    /**
     * Looks at the four neighbours of (col, row): ground tiles 0–12 become 3 and join the next
     * frontier. Tiles 13, 14 and 15 instead get a collectible sprite 12 pixels above their cell; a
     * neighbour at (3, 4) gets one at pixel (48, 52).
     */
    public void spreadFrom(int col, int row) {
        int dir = 0;
        byte neighbor;
        
        while (dir < 4) {
            int nextCol = col + directions[dir][0];
            int nextRow = row + directions[dir][1];
            
            neighbor = tileAtSafe(nextCol, nextRow);
            // tileAtSafe returns −1 off the board, so the test neighbor >= 0 keeps the spread on
            // the board.
            if (neighbor >= 0 && neighbor < 13) {
                spreadCells[spreadCount][1 - spreadSlot] = nextCol + nextRow * 12;
                ++spreadCount;
                board[nextCol][nextRow] = 3;
                screen.miniLayer.setTile(nextCol, nextRow, (byte) 3, false);
            } else {
                if (neighbor == 13 || neighbor == 15 || neighbor == 14) {
                    spawnCollectible(nextCol << 4, (nextRow << 4) - 12, true);
                }
            }
            ++dir;
        }
    }

    /**
     * Restarts level: clears, loads and draws it and places both bodies. Level 49 is the tutorial.
     * A level with a help page opens it first (state 5) and starts the timer when it is dismissed;
     * otherwise play (state 4) starts at once.
     */
    public void startSelectedLevel(int level) {
        resetLevel();
        tutorial = level == 49;
        loadLevel(level);
        screen.fillMiniLayer();
        bodies[0].place(bodyCol[0], bodyRow[0], true);
        bodies[1].place(bodyCol[1], bodyRow[1], false);
        if (levelCoords[level].length > 2) {
            helpIndex = levelCoords[level][2];
            showHelpText();
        } else {
            state = 4;
            startTime = System.currentTimeMillis();
        }
        screen.showMessage = true;
        messageTicks = 50;
        screen.repaint();
    }

    /**
     * The map bytes are stored row by row, 26 per row: cell (3, 2) comes from data[3 + 2 * 26] =
     * data[55].
     */
    public void loadWorldMap() {
        worldMap = new byte[26][22];
        byte[] data = screen.readBytes();
        
        for (int i = 0; i < 26; ++i) {
            for (int j = 0; j < 22; ++j) {
                worldMap[i][j] = data[i + j * 26];
            }
        }
    }

    /**
     * Copies level levelIndex from "/l" into board, seeds lava, plants and animated cells from the
     * tiles, and places the pooled enemies and totems from the lists loadResources cached.
     * resetLevel must run first, because the spread and queue counts keep growing here.
     */
    public void loadLevel(int levelIndex) {
        try {
            totemTotal = 0;
            monkeyCount = 0;
            shrunkenCount = 0;
            plantCount = 0;
            zombeeCount = 0;            
            hasLava = false;
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/l"));
            byte[] data = new byte[144];
            // read forward until the requested level's tile layer is in the buffer
            for (int i = 0; i <= levelIndex; ++i) {
            	dis.readFully(data);
            }
            dis.close();

            for (int row = 0; row < 12; ++row) {
                for (int col = 0; col < 12; ++col) {
                    byte tile = data[col + row * 12];
                    board[col][row] = tile;
                    // Every tile 3 seeds the first lava frontier and turns the lava timer on.
                    if (tile == 3) {
                        spreadCells[spreadCount][spreadSlot] = col + row * 12;
                        ++spreadCount;
                        hasLava = true;
                    } else if (tile == 29) {
                        plants[plantCount].place(col, row);
                        ++plantCount;
                    } else if ((tile == 13) || (tile == 24) || ((tile >= 17) && (tile <= 22)) || (tile == 15)) {
                        queueAnimated(col + row * 12);
                    }
                }            	
            }

            // Masking with 0xff undoes the signed byte storage before splitting into column and
            // row.
            bodyCol[0] = (startCells[levelIndex][0] & 0xff) % 12;
            bodyRow[0] = (startCells[levelIndex][0] & 0xff) / 12;
            bodyCol[1] = (startCells[levelIndex][1] & 0xff) % 12;
            bodyRow[1] = (startCells[levelIndex][1] & 0xff) / 12;       
            for (int i = 0; i < 2 && monkeyCells[levelIndex][i] != -1; ++i) {
                int val = monkeyCells[levelIndex][i] & 0xFF;
                monkeys[monkeyCount].place(val % 12, val / 12);
                ++monkeyCount;            	
            }

            for (int i = 0; i < 2 && shrunkenCells[levelIndex][i] != -1; ++i) {
                int val = shrunkenCells[levelIndex][i] & 0xFF;
                shrunkenHeads[shrunkenCount].place(val % 12, val / 12);
                ++shrunkenCount;
            }
            for (int i = 0; i < 3 && zombeeCells[levelIndex][i] != -1; ++i) {
                int val = zombeeCells[levelIndex][i] & 0xFF;
                zombees[zombeeCount].place(val % 12, val / 12);
                ++zombeeCount;
            }
            for (int i = 0; i < 9 && totemCells[levelIndex][i] != -1; ++i) {
                int val = totemCells[levelIndex][i] & 0xFF;
                int col = val % 12;
                int row = val / 12;
                // The tile under each totem is saved in markers before the cell becomes 9;
                // tileValue and canEnter read it back.
                markers[totemTotal][0] = (byte) col;
                markers[totemTotal][1] = (byte) row;
                markers[totemTotal][2] = board[col][row];
                board[col][row] = 9;
                ++totemTotal;
                queueAnimated(col + row * 12);
            }

            counterDigits[0].setFrame(totemTotal);
            
            // Hides the pooled sprites this level does not use, counting down from the pool end.
            // With monkeyCount 1, monkey 1 is hidden and the loop stops at 0.
            int j = 2;
            while (--j >= monkeyCount) {
            	monkeys[j].sprite.visible = false;
            }
            j = 3;
            while (--j >= zombeeCount) {
            	zombees[j].sprite.visible = false;
            }
            j = 2;
            while (--j >= shrunkenCount) {
            	shrunkenHeads[j].sprite.visible = false;
            }
            j = 4;
            while (--j >= plantCount) {
            	plants[j].sprite.visible = false;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Wraps the selected page to width 80 and shows it from the top. Opened from the map (states
     * 15 and 11) it uses state 16 and returns to the map, otherwise state 5, which returns to
     * play.
     */
    public void showHelpText() {
        textLines = screen.font.wrapText(helpTexts[helpIndex][1], 80);
        textScroll = 0;
        if ((state == 15) || (state == 11)) {
            state = 16;
        } else {
            state = 5;
        }
        menuDelay = 5;
        screen.repaint();
    }

    /**
     * Dispatches keys for the current state once menuDelay has run out. Key codes 5, 6, 9 and 10
     * map to directions 0–3, 11 confirms or swaps, and 8 opens a menu; any key counts for
     * keys.held.
     */
    public void handleInput() {
        try {
            if (menuDelay > 0) {
                --menuDelay;
            } else {
                // Any key leaves the title screen, going to the save-error notice (19) when a
                // record store write has failed.
                if (state == 1) {
                    if (keys.held) {
                        if (saveFailed) {
                            state = 19;
                        } else {
                            state = 9;
                        }
                        screen.repaint();
                        menuDelay = 15;
                    }
                } else if (state == 19) {
                    if (keys.held) {
                        state = 9;
                        screen.repaint();
                        menuDelay = 15;
                    }
                } else if (state != 4) {
                    // Map keys are read only while the cursor is neither moving nor following a
                    // corridor.
                    if ((state == 11) && !followingPath && !moving) {
                        if (keys.isPressed(5)) {
                            tryMove((byte)0);
                        }
                        if (keys.isPressed(6)) {
                            tryMove((byte)1);
                        }
                        if (keys.isPressed(9)) {
                            tryMove((byte)2);
                        }
                        if (keys.isPressed(10)) {
                            tryMove((byte)3);
                        }
                        if (keys.isPressed(11)) {
                        	timerSecond = 0;
                        	timerTick = 0;
                        	delayTicks = 0;
                            // Key 11 enters the level under the cursor: the map is hidden and
                            // state 8 loads the level on the next frame.
                            int index = findLevelIndex(curCol, curRow);
                            setMapShown(false);
                            levelIndex = index;
                            showLevelIntro();
                            menuDelay = 15;
                        }
                        if (keys.isPressed(8)) {
                            state = 15;
                            screen.repaint();
                        }
                    } else if (state == 14) {
                        if (keys.isPressed(11)) {
                            switch (menuChoice) {
                                case 0:
                                    screen.resetBackground();
                                    state = 4;
                                    menuDelay = 15;
                                    startTime = System.currentTimeMillis();
                                    break;
                                case 1:
                                    showHelpText();
                                    break;
                                case 2:
                                    screen.resetBackground();
                                    state = 4;
                                    menuDelay = 15;
                                    hintsEnabled = false;
                                    startTime = System.currentTimeMillis();
                            }
                            playSound(0);
                        } else if (keys.isPressed(9)) {
                            --menuChoice;
                            if (menuChoice < 0) {
                                menuChoice = 0;
                            }
                            screen.repaint();
                            menuDelay = 15;
                        } else if (keys.isPressed(10)) {
                            ++menuChoice;
                            if (menuChoice > 2) {
                                menuChoice = 2;
                            }
                            screen.repaint();
                            menuDelay = 15;
                        }
                    } else if (state == 17) {
                        if (keys.isPressed(11)) {
                            // First visit to the map with level 0 unsolved: the map help opens 30
                            // frames later.
                            if (!solved[0]) {
                                delayTicks = 30;
                            }
                            state = 11;
                            screen.resetBackground();
                            screen.repaint();
                            menuDelay = 15;
                        }
                    } else if (state == 7) {
                        if (keys.isPressed(11)) {
                            stateTicks = 0;
                            showLevelIntro();
                            menuDelay = 15;
                        }
                    } else if ((state == 5) || (state == 16)) {
                        if (keys.isPressed(11)) {
                            if (state == 5) {
                                screen.resetBackground();
                                state = 4;
                                startTime = System.currentTimeMillis();
                            } else if (state == 16) {
                                screen.resetBackground();
                                state = 11;
                            }
                        } else if (keys.isPressed(5)) {
                            // Help pages scroll 5 lines at a time; down stops when fewer than 5
                            // lines remain below.
                            if (textScroll > 0) {
                                textScroll -= 5;
                            }
                        } else if (keys.isPressed(6) && (textScroll < textLines.length - 5)) {
                            textScroll += 5;
                        }
                        if (keys.held) {
                            screen.repaint();
                            menuDelay = 15;
                        }
                    } else if ((state == 9) || (state == 10) || (state == 15)) {
                        // States 9, 10 and 15 give menu indices 0, 1 and 6; 6 maps to 1, so the
                        // map and in-level menus share menus[1].
                        int menuIndex = state - 9;
                        if (menuIndex == 6) {
                            menuIndex = 1;
                        }
                        if (keys.isPressed(5)) {
                            menus[menuIndex].moveUp();
                            screen.repaint();
                            menuDelay = 15;
                        } else if (keys.isPressed(6)) {
                            menus[menuIndex].moveDown();
                            screen.repaint();
                            menuDelay = 15;
                        } else if (keys.isPressed(11)) {
                            String cmd = menus[menuIndex].select();
                            if (cmd != null) {
                                handleMenuCommand(cmd);
                            }
                            screen.repaint();
                            menuDelay = 15;
                        }
                    }
                } else if (activeBody != 2) {
                    if (keys.held) {
                        screen.showMessage = false;
                    }
                    Player pl = bodies[activeBody];
                    
                    // Move keys go to the body only in its mode 4.
                    if (pl.mode == 4) {
                        if (keys.isPressed(5)) {
                            pl.tryMove(0);
                        }
                        if (keys.isPressed(6)) {
                            pl.tryMove(1);
                        }
                        if (keys.isPressed(9)) {
                            pl.tryMove(2);
                        }
                        if (keys.isPressed(10)) {
                            pl.tryMove(3);
                        }
                    }
                    // Key 11 swaps or fires the head only when no head is already in flight.
                    if (keys.isPressed(11) && !headSprite.active) {
                        switchBody();
                    }
                    if (keys.isPressed(8)) {
                        state = 10;
                        screen.repaint();
                    }
                }
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

    }

    /**
     * Closes the options submenu and the open submenu of whichever top menu is current.
     */
    public void refreshMenus() {
        mainMenu.closeSubmenu();
        if (state == 9) {
            menus[0].closeSubmenu();
        } else {
            menus[1].closeSubmenu();
        }
    }

    /**
     * Matches the selected item's label. Slot items are matched by prefix because their labels end
     * with the percent; for example "<label> 2 - 36%" enters slot 2.
     */
    public void handleMenuCommand(String cmd) {
        if (cmd.startsWith((new StringBuffer()).append(GameStrings.menuLabels[0]).append(" 1").toString())) {
            enterSession(1);
        } else if (cmd.startsWith((new StringBuffer()).append(GameStrings.menuLabels[0]).append(" 2").toString())) {
            enterSession(2);
        } else if (cmd.startsWith((new StringBuffer()).append(GameStrings.menuLabels[0]).append(" 3").toString())) {
            enterSession(3);
        } else if (cmd.equals(GameStrings.menuLabels[5])) {
            soundEnabled = true;
            refreshMenus();
        } else if (cmd.equals(GameStrings.menuLabels[6])) {
            soundEnabled = false;
            refreshMenus();
        } else if (cmd.equals(GameStrings.menuLabels[8])) {
            hintsEnabled = true;
            refreshMenus();
        } else if (cmd.equals(GameStrings.menuLabels[9])) {
            hintsEnabled = false;
            refreshMenus();
        } else if (cmd.equals(GameStrings.menuLabels[11])) {
            vibrationEnabled = true;
            refreshMenus();
        } else if (cmd.equals(GameStrings.menuLabels[12])) {
            vibrationEnabled = false;
            refreshMenus();
        } else if (cmd.equals(GameStrings.menuLabels[15])) {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else if (cmd.equals((new StringBuffer()).append(GameStrings.menuLabels[15]).append("^^").toString())) {
            confirmMenu.closeSubmenu();
            menus[1].closeSubmenu();
            screen.resetBackground();
            screen.screenGraphics.drawImage(screen.titleImage, 31, 31, Graphics.TOP|Graphics.LEFT);
            setMapShown(true);
            finishLevel();
        } else if (cmd.equals((new StringBuffer()).append(GameStrings.menuLabels[16]).append("^^").toString())) {
            confirmMenu.closeSubmenu();
            menus[1].closeSubmenu();
            screen.resetBackground();
            if (state == 15) {
                state = 11;
            } else {
                state = 4;
            }
        } else if (cmd.equals((new StringBuffer()).append(GameStrings.menuLabels[15]).append("^").toString())) {
            // The "^" yes saves the slot before closing the application.
            saveProgress(session, false);
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else if (cmd.equals((new StringBuffer()).append(GameStrings.menuLabels[16]).append("^").toString())) {
            confirmMenu.closeSubmenu();
            menus[1].closeSubmenu();
            screen.resetBackground();
            if (state == 15) {
                state = 11;
            } else {
                state = 4;
            }
        } else if (cmd.equals(GameStrings.menuLabels[18])) {
            // Return resumes play with a fresh timer start, or returns to the map when the menu
            // was opened there.
            if (state == 10) {
                screen.resetBackground();
                state = 4;
                startTime = System.currentTimeMillis();
            } else {
                if (state == 15) {
                    state = 11;
                }
            }
        } else if (cmd.equals(GameStrings.menuLabels[20])) {
            menus[1].closeSubmenu();
            state = 20;
        }
    }

    /**
     * Shows or hides the map layer and cursor; showing also sets state 11, so callers that need
     * another state must assign it afterwards.
     */
    public void setMapShown(boolean shown) {
        screen.mainLayer.ready = shown;
        player.visible = shown;
        if (shown) {
            state = 11;
        }
    }

    /**
     * Index of the level at map cell (col, row), or −1 when none is there.
     */
    public int findLevelIndex(int col, int row) {
        int i = levelCoords.length;
        while (--i >= 0) {
            if ((levelCoords[i][0] == col) && (levelCoords[i][1] == row)) {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * Follows the corridor from (col, row) in dir and returns true when it reaches an unsolved
     * level (0) and false for a solved one (1). Otherwise it turns to the first walkable direction
     * in TURN_ORDER; a dead end counts as true.
     */
    public boolean leadsToUnsolved(int col, int row, int dir) {
        int nextCol = col + directions[dir][0];
        int nextRow = row + directions[dir][1];
        
        if (worldMap[nextCol][nextRow] == 0) {
            return true;
        }
        
        if (worldMap[nextCol][nextRow] == 1) {
            return false;
        }
        
        byte[] order = TURN_ORDER[dir];
        for (int i = 0; i < 4; ++i) {
            if (canWalk(nextCol, nextRow, order[i])) {
                return leadsToUnsolved(nextCol, nextRow, order[i]);
            }
        }
        
        return true;
    }

    /**
     * Redraws the top HUD strip (112×7) for phase 0 (level name), 1 (best counter and, in the
     * bottom strip, a line chosen by whether this slot set the best) or 2 (a fixed label). The
     * level comes from the cursor cell.
     */
    public void drawHud(int phase) {
        int index = findLevelIndex(curCol, curRow);
        Graphics g = screen.topBarImage.getGraphics();
        
        g.setColor(0xf9f9bb);
        g.fillRect(0, 1, 112, 7);
        
        switch (phase) {
            case 0:
                screen.font.drawText(g, 0, 2, levelNames[index]);
                break;
            case 1:
                screen.font.drawText(g, 0, 2, (new StringBuffer()).append(GameStrings.menuLabels[24]).append(" = ").append(bestTimes[index]).append(" ").append(GameStrings.menuLabels[25]).toString());
                g = screen.bottomBarImage.getGraphics();
                g.setColor(0xf9f9bb);
                g.fillRect(0, 0, 112, 8);
                if (bestSessions[index] != session) {
                    screen.font.drawText(g, 0, 1, GameStrings.menuLabels[26]);
                } else {
                    screen.font.drawText(g, 0, 1, GameStrings.menuLabels[27]);
                }
                break;
            case 2:
                screen.font.drawText(g, 0, 2, GameStrings.menuLabels[28]);
                break;
        }
    }

    /**
     * From an unsolved level cell, any direction whose corridor leads to another unsolved level is
     * refused, so the cursor can only reach new levels from solved ones. The target must also lie
     * on the 26×22 map and hold a value below 14.
     */
    public boolean canWalk(int col, int row, int dir) {
        if (worldMap[col][row] == 0 && leadsToUnsolved(col, row, dir)) {
            return false;
        }
        int nextCol = col + directions[dir][0];
        int nextRow = row + directions[dir][1];
        
        if ((nextCol < 0) || (nextCol >= 26) || (nextRow < 0) || (nextRow >= 22)) {
            return false;
        }
        
        return worldMap[nextCol][nextRow] < 14;
    }

    /**
     * Starts a one-cell map step in dir if canWalk allows it, resetting the help countdown and the
     * HUD phase cycle; the step itself is animated in run.
     */
    public boolean tryMove(byte dir) {
        if (canWalk(curCol, curRow, dir)) {
            delayTicks = 0;
            timerTick = 0;
            timerSecond = 0;
            pendingDir = dir;
            moving = true;
            menuDelay = 5;
            return true;
        }
        
        return false;
    }
    
    public void stop() {
    	requestStop();
    }

    /**
     * Value in 0..bound − 1; the remainder keeps the sign of nextInt and abs removes it.
     */
    public static int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Runs the game loop on a new thread.
     */
    public void start() {
        (new Thread(this)).start();
    }

    /**
     * The loop checks this flag after each frame, so it ends after the frame in progress.
     */
    public void requestStop() {
        stopped = true;
    }
}
