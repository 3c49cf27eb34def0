/*
 * Animates a boss sprite that stays on one grid tile, faces left or right, and blinks between two
 * frames. After a per-stage number of blinks it turns around, and the stage cycles through
 * BLINK_COUNTS. Once per blink step checkCollisions looks at the tile in front of it. An active
 * body found there is handed to the game through setActiveBody and starts the catch loop (mode 2).
 * A chaser found there is halted and held until it is resumed (mode 3). In tutorial games only a
 * two-frame idle loop runs (mode 4).
 */
import javax.microedition.lcdui.Image;

public class Boss {
    private GameEngine game;
    public Sprite sprite;
    public int x;
    public int y;
    public int gridX;
    public int gridY;
    public int frame;
    public int mode;
    public int timer;
    /**
     * Only 2 and 3 are ever assigned; 2 puts the front tile one column left (gridX - 1), and 3
     * puts it one column right.
     */
    public int facing;
    public int stage;
    /**
     * Counts how many times mode 1 enters the first frame of its pair (1 or 3). It restarts at -1,
     * so the turn comes on entry BLINK_COUNTS[stage] + 1.
     */
    public int flashCount;
    /**
     * Counts catch-loop toggles while a chaser is held. After release it is set to -20 and climbs
     * back to zero in checkCollisions, and chasers are ignored while it is negative.
     */
    public int deathTimer;
    private Chaser ghost;
    /**
     * Blink threshold per stage; advanceStage wraps stage back to 0 after the sixth entry.
     */
    public static final byte[] BLINK_COUNTS = new byte[]{1, 1, 2, 2, 3, 3};

    public Boss(GameEngine engine, Image image) {
        this.game = engine;
        this.sprite = new Sprite(image, 36, 30);
    }

    /**
     * Resets the facing to 2 so that the first mode 0 update flips it to 3. The tutorial flag
     * picks the idle loop instead of the blink cycle.
     */
    public void place(int tileX, int tileY) {
        this.frame = 0;
        this.gridX = tileX;
        this.gridY = tileY;
        this.facing = 2;
        this.sprite.setPosition(this.x, this.y);
        if(this.game.tutorial) {
            this.mode = 4;
        } else {
            this.mode = 0;
        }

        this.sprite.visible = true;
        this.flashCount = -1;
        this.stage = 0;
    }

    /**
     * Mode 0 turns the boss around and falls straight into mode 1. Modes 1 and 4 step every 8
     * updates, and modes 2 and 3 step every 12.
     */
    public void update() {
        if(this.mode == 0) {
            if(this.facing == 2) {
                this.facing = 3;
                this.frame = 4;
            } else {
                this.facing = 2;
                this.frame = 2;
            }

            this.sprite.setFrame(0);
            // Tiles are 16 pixels wide, so gridX << 4 is the tile's left edge. For example, gridX
            // 5 gives x 80 - 20 = 60 for the left-facing pose of the 36-pixel-wide frame.
            this.sprite.setPosition((this.gridX << 4) - 20, (this.gridY << 4) - 15);
            this.mode = 1;
        } else if(this.mode == 1) {
            ++this.timer;
            if(this.timer < 8) {
                return;
            }

            this.timer = 0;
            if(this.facing == 2) {
                this.sprite.setPosition((this.gridX << 4) - 20, (this.gridY << 4) - 15);
                if(this.frame == 1) {
                    this.frame = 2;
                } else {
                    this.frame = 1;
                    ++this.flashCount;
                    // Trace for stage 0 (threshold 1): frame 2 becomes 1 with flashCount 0, then 1
                    // becomes 2, then 2 becomes 1 with flashCount 1, which turns the boss.
                    if(this.flashCount == BLINK_COUNTS[this.stage]) {
                        this.advanceStage();
                    }
                }
            } else {
                // The right-facing pose starts at the tile's left edge, unlike the 20-pixel shift
                // used for facing 2.
                this.sprite.setPosition(this.gridX << 4, (this.gridY << 4) - 15);
                if(this.frame == 3) {
                    this.frame = 4;
                } else {
                    this.frame = 3;
                    ++this.flashCount;
                    if(this.flashCount == BLINK_COUNTS[this.stage]) {
                        this.advanceStage();
                    }
                }
            }

            this.sprite.setFrame(this.frame);
            // This runs even when advanceStage has just set mode 0, so a catch found here
            // overrides the pending turn.
            this.checkCollisions();
        } else if(this.mode != 2 && this.mode != 3) {
            if(this.mode == 4) {
                ++this.timer;
                if(this.timer < 8) {
                    return;
                }

                this.timer = 0;
                this.sprite.setPosition((this.gridX << 4) - 20, (this.gridY << 4) - 15);
                if(this.frame == 7) {
                    this.frame = 8;
                } else {
                    this.frame = 7;
                }

                this.sprite.setFrame(this.frame);
            }
        } else {
            ++this.timer;
            if(this.timer < 12) {
                return;
            }

            this.timer = 0;
            // The catch pose is drawn 8 pixels left of and 30 pixels above the tile corner,
            // whichever way the boss faces.
            this.sprite.setPosition((this.gridX << 4) - 8, (this.gridY << 4) - 30);
            if(this.frame == 5) {
                this.frame = 6;
                if(this.mode == 2) {
                    this.game.vibrate();
                }
            } else {
                this.frame = 5;
            }

            this.sprite.setFrame(this.frame);
            if(this.mode == 3) {
                ++this.deathTimer;
                // Ten toggles at 12 updates each hold the chaser for about 120 updates before it
                // is resumed and blinking continues.
                if(this.deathTimer == 10) {
                    this.ghost.resume();
                    this.mode = 1;
                    this.deathTimer = -20;
                }
            }
        }

    }

    /**
     * Sets mode 0 so the next update turns the boss. The stage index wraps at BLINK_COUNTS.length,
     * which keeps BLINK_COUNTS[stage] in range.
     */
    public void advanceStage() {
        this.mode = 0;
        this.flashCount = -1;
        ++this.stage;
        if(this.stage == BLINK_COUNTS.length) {
            this.stage = 0;
        }

    }

    public void checkCollisions() {
        int frontX = this.gridX;
        int frontY = this.gridY;
        if(this.facing == 2) {
            --frontX;
        } else {
            ++frontX;
        }

        int bodyIndex = 2;
        // Checks body 1 and then body 0; only two bodies are examined.
        while(--bodyIndex >= 0) {
            Player body = this.game.bodies[bodyIndex];
            if(frontX == body.tileX && body.tileY == frontY && body.active) {
                this.game.setActiveBody(bodyIndex, true);
                this.mode = 2;
                // Preloading 12 makes the next update's increment pass the 12 threshold, so the
                // first catch frame shows at once.
                this.timer = 12;
            }
        }

        // Each call during the -20 grace period adds one, so chasers can be caught again only
        // after 20 blink steps.
        if(this.deathTimer < 0) {
            ++this.deathTimer;
        } else {
            int monkeyIndex = this.game.monkeyCount;
            while(--monkeyIndex >= 0) {
                Chaser monkey = this.game.monkeys[monkeyIndex];
                if(frontX == monkey.cellX && monkey.cellY == frontY) {
                    // A chaser match is checked after the bodies, so it replaces a body catch's
                    // mode 2 with mode 3 in the same call.
                    this.mode = 3;
                    this.deathTimer = 0;
                    this.ghost = monkey;
                    monkey.halt();
                }
            }
        }
    }
}
