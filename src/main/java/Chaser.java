/*
 * Moves a 16x26 chaser one tile at a time around the grid. At each tile it picks the first open
 * direction from TURN_ORDER, and it dashes at the active body when that body is close on the same
 * row or column. A dash that ends on the body's tile captures it: the head is dropped and the
 * bubble sprite is stopped. Later halt, release or a deadly tile re-launch the head bubble toward
 * the active body. Boss calls halt and resume to freeze and restore it, and running gates every
 * update.
 */
import javax.microedition.lcdui.Image;

public class Chaser {
    private GameEngine game;
    public Sprite sprite;
    public int x;
    public int y;
    public int frame;
    public int mode;
    public int tick;
    /**
     * Direction codes: 0 up, 1 down, 2 left, 3 right. These are the codes passed to game.canStep
     * and startDash.
     */
    public int direction;
    public int moveTimer;
    /**
     * Pixels moved within the current tile; reaching 16 means the chaser has arrived on the next
     * tile.
     */
    public int stepCount;
    /**
     * Set to 80 after a dash. While it is positive, walking runs at one pixel per update and
     * canCapture is false.
     */
    public int pauseTimer;
    public int cellX;
    public int cellY;
    /**
     * Counts down in mode 0 while not chasing; a dash is allowed only once it is below zero. reset
     * sets it to 20.
     */
    public int cooldown;
    private boolean chasing;
    private boolean running;
    /**
     * DIRECTIONS[d][t] is the offset of direction TURN_ORDER[d][t]. Entry [d][1] is direction d
     * itself, which is why movement always reads index 1.
     */
    public static final byte[][][] DIRECTIONS = new byte[][][]{{{-1, 0}, {0, -1}, {1, 0}, {0, 1}}, {{1, 0}, {0, 1}, {-1, 0}, {0, -1}}, {{0, 1}, {-1, 0}, {0, -1}, {1, 0}}, {{0, -1}, {1, 0}, {0, 1}, {-1, 0}}};
    /**
     * The order in which new directions are tried from each heading. For example, heading down (1)
     * tries right, down, left, then up.
     */
    public byte[][] TURN_ORDER = new byte[][]{{2, 0, 3, 1}, {3, 1, 2, 0}, {1, 2, 0, 3}, {0, 3, 1, 2}};

    public Chaser(GameEngine engine, Image image) {
        this.game = engine;
        this.sprite = new Sprite(image, 16, 26);
    }

    public void halt() {
        this.running = false;
        this.sprite.visible = false;
        // Hiding a chaser that carries the head releases the head, so it is not lost while the
        // chaser is frozen.
        this.release();
    }

    public void resume() {
        this.running = true;
        this.sprite.visible = true;
    }

    public void place(int tileX, int tileY) {
        this.x = tileX << 4;
        // The sprite is drawn 10 pixels above the tile; getCellY adds those 10 back before
        // dividing.
        this.y = (tileY << 4) - 10;
        this.sprite.setPosition(this.x, this.y);
        this.sprite.visible = true;
        if(this.game.tutorial) {
            this.mode = 4;
        } else {
            this.mode = 0;
        }

        this.direction = 1;
        this.stepCount = 0;
        this.chasing = false;
        this.frame = 0;
        this.sprite.setFrame(0);
        this.running = true;
    }

    public int getCellX() {
        return this.x >> 4;
    }

    public int getCellY() {
        // Evaluated as (y + 10) >> 4; for example, tileY 3 gives y 38, and 48 >> 4 is 3.
        return this.y + 10 >> 4;
    }

    public void capture() {
        this.chasing = true;
        this.frame = 8;
    }

    public void release() {
        if(this.chasing) {
            this.reset();
            // The head bubble starts at this chaser's pixel position and homes on whichever body
            // is active now.
            this.game.headSprite.launch(this.x, this.y, this.game.activeBody);
        }
    }

    public void reset() {
        this.chasing = false;
        this.frame = 0;
        this.sprite.setFrame(this.frame);
        // After letting go, the chaser waits 20 idle updates plus one before it may dash again.
        this.cooldown = 20;
    }

    public boolean canCapture() {
        return this.chasing && this.pauseTimer == 0;
    }

    public void startDash(int dashDirection) {
        this.direction = dashDirection;
        this.mode = 2;
        this.frame = 4;
        this.sprite.setFrame(4);
    }

    public void update() {
        // Mode 3 (fallen on a deadly tile) and a halted chaser both skip the whole update.
        if(this.running && this.mode != 3) {
            if(this.pauseTimer > 0) {
                --this.pauseTimer;
            }

            this.cellX = this.getCellX();
            this.cellY = this.getCellY();
            if(this.mode == 2) {
                ++this.tick;
                // Dash frames 4 to 7 advance every fourth update; the walk loop uses frames 0 to
                // 3, or 8 to 11 while carrying the head, every fifth update.
                if(this.tick > 3) {
                    ++this.frame;
                    if(this.frame > 7) {
                        this.frame = 4;
                    }

                    this.tick = 0;
                }
            } else if(this.mode == 4) {
                ++this.tick;
                if(this.tick > 3) {
                    if(this.frame == 12) {
                        this.frame = 13;
                    } else {
                        this.frame = 12;
                    }

                    this.tick = 0;
                }
            } else {
                ++this.tick;
                if(this.tick > 4) {
                    ++this.frame;
                    if(!this.chasing && this.frame > 3) {
                        this.frame = 0;
                    } else if(this.chasing && this.frame > 11) {
                        this.frame = 8;
                    }

                    this.tick = 0;
                }
            }

            this.sprite.setFrame(this.frame);
            if(this.mode == 0) {
                if(!this.chasing && this.cooldown < 0) {
                    int bodyIndex = this.game.activeBody;
                    // activeBody may be 2 or more, and in that case no body is targeted; a body
                    // already being chased is skipped.
                    if(bodyIndex < 2 && !this.game.bodies[bodyIndex].chasing && this.game.bodies[bodyIndex].active) {
                        int bodyX = (this.game.bodies[bodyIndex]).tileX;
                        int bodyY = (this.game.bodies[bodyIndex]).tileY;
                        if(this.cellY == bodyY) {
                            // A dash needs the body within 3 columns on the same row, or within 2
                            // rows on the same column; an exact overlap starts none.
                            if(Math.abs(this.cellX - bodyX) < 4) {
                                if(this.cellX > bodyX) {
                                    this.startDash(2);
                                } else if(this.cellX < bodyX) {
                                    this.startDash(3);
                                }
                            }
                        } else if(this.cellX == bodyX && Math.abs(this.cellY - bodyY) < 3) {
                            if(this.cellY > bodyY) {
                                this.startDash(0);
                            } else if(this.cellY < bodyY) {
                                this.startDash(1);
                            }
                        }
                    }
                } else {
                    --this.cooldown;
                }

                // Re-checked because a dash may have just started; the turn is chosen only once
                // every six idle updates.
                if(this.mode == 0) {
                    ++this.moveTimer;
                    if(this.moveTimer > 5) {
                        this.moveTimer = 0;

                        for(int turn = 0; turn < 4; ++turn) {
                            if(this.game.canStep(this.cellX, this.cellY, this.TURN_ORDER[this.direction][turn])) {
                                this.mode = 1;
                                this.direction = this.TURN_ORDER[this.direction][turn];
                                break;
                            }
                        }
                    }
                }
            } else if(this.mode == 1) {
                ++this.moveTimer;
                int delay = 0;
                // With delay 0 each update moves a pixel, so a tile takes 16 updates; with delay 2
                // it takes 48.
                if(this.pauseTimer == 0) {
                    delay = 2;
                }

                if(this.moveTimer > delay) {
                    this.moveTimer = 0;
                    this.x += DIRECTIONS[this.direction][1][0];
                    this.y += DIRECTIONS[this.direction][1][1];
                    this.sprite.setPosition(this.x, this.y);
                    ++this.stepCount;
                    if(this.stepCount == 16) {
                        this.mode = 0;
                        this.stepCount = 0;
                    }
                }
            } else if(this.mode == 2) {
                ++this.moveTimer;
                if(this.moveTimer > 0) {
                    this.moveTimer = 0;
                    // Dashing moves 2 pixels per update, so the dash covers exactly one tile in 8
                    // updates.
                    this.x += DIRECTIONS[this.direction][1][0] << 1;
                    this.y += DIRECTIONS[this.direction][1][1] << 1;
                    this.sprite.setPosition(this.x, this.y);
                    this.stepCount += 2;
                    if(this.stepCount == 16) {
                        int bodyIndex = this.game.activeBody;
                        if(bodyIndex < 2) {
                            this.cellX = this.getCellX();
                            this.cellY = this.getCellY();
                            int bodyX = (this.game.bodies[bodyIndex]).tileX;
                            int bodyY = (this.game.bodies[bodyIndex]).tileY;
                            // Capture needs the body still running, the body on the chaser's new
                            // cell, and game.state equal to 4.
                            if(bodyX == this.cellX && bodyY == this.cellY && (this.game.bodies[bodyIndex]).running && this.game.state == 4) {
                                this.capture();
                                this.game.dropHead();
                                this.game.headSprite.stop();
                                this.game.vibrate();
                            }
                        }

                        this.mode = 0;
                        this.stepCount = 0;
                        // Whether or not it caught anything, a finished dash leaves the chaser
                        // walking quickly and unable to hand over the head for 80 updates.
                        this.pauseTimer = 80;
                    }
                }
            }

            if(this.game.isDeadlyTile(this.cellX, this.cellY)) {
                this.mode = 3;
                // cellX and cellY are from the start of this update, so a tile reached during this
                // update is checked on the next one.
                this.game.spawnCollectible(this.x, this.y, false);
                if(this.chasing) {
                    this.release();
                }
            }

        }
    }
}
