/*
 * Moves a 16x22 walker tile by tile. It turns toward any idle (non-running) body next to it, and
 * otherwise takes the first open direction from TURN_ORDER. nearGhost reports whether such a body
 * was within three tiles at the last turn check. A deadly tile ends it (mode 3) and spawns a
 * collectible. In game.state 4, touching an idle active body hands that body to setActiveBody and
 * starts the caught animation (mode 2).
 */
import javax.microedition.lcdui.Image;

public class Player2 {
    private GameEngine game;
    public Sprite sprite;
    public int x;
    public int y;
    private byte frame;
    /**
     * 0 idle on a tile, 1 walking, 2 caught animation, 3 fallen.
     */
    private byte mode;
    private byte tick;
    private byte direction;
    private byte timer;
    /**
     * Pixels moved within the current tile; 16 completes one tile.
     */
    private byte step;
    public boolean nearGhost;
    /**
     * DIRECTIONS[d][t] is the offset of direction TURN_ORDER[d][t], and [d][1] is heading d itself
     * (0 up, 1 down, 2 left, 3 right).
     */
    public static final byte[][][] DIRECTIONS = new byte[][][]{{{1, 0}, {0, -1}, {-1, 0}, {0, 1}}, {{-1, 0}, {0, 1}, {1, 0}, {0, -1}}, {{0, -1}, {-1, 0}, {0, 1}, {1, 0}}, {{0, 1}, {1, 0}, {0, -1}, {-1, 0}}};
    /**
     * Turn preferences per heading. For example, heading left (2) tries up, left, down, then
     * right.
     */
    public byte[][] TURN_ORDER = new byte[][]{{3, 0, 2, 1}, {2, 1, 3, 0}, {0, 2, 1, 3}, {1, 3, 0, 2}};

    public Player2(GameEngine engine, Image image) {
        this.game = engine;
        this.sprite = new Sprite(image, 16, 22);
        this.sprite.setFrame(this.frame);
    }

    public void place(int tileX, int tileY) {
        this.x = tileX << 4;
        // Drawn 6 pixels above the tile; getY adds the 6 back before dividing by 16.
        this.y = (tileY << 4) - 6;
        this.frame = 0;
        this.sprite.setPosition(this.x, this.y);
        this.mode = 0;
        this.direction = 2;
        this.step = 0;
        this.sprite.visible = true;
    }

    public int getX() {
        return this.x >> 4;
    }

    public int getY() {
        return this.y + 6 >> 4;
    }

    public void update() {
        if(this.mode != 3) {
            int cellX = this.getX();
            int cellY = this.getY();
            if(this.mode == 0 || this.mode == 1) {
                ++this.tick;
                // The walk frames 0 to 3 advance every fourth update in modes 0 and 1.
                if(this.tick > 3) {
                    ++this.frame;
                    if(this.frame == 4) {
                        this.frame = 0;
                    }

                    this.sprite.setFrame(this.frame);
                    this.tick = 0;
                }
            }

            if(this.mode == 0) {
                ++this.timer;
                // Turn checks need more than 30 idle updates, and they also wait for walk frame 1,
                // so the pause can be longer.
                if(this.timer > 30 && this.frame == 1) {
                    this.timer = 0;
                    this.nearGhost = false;

                    for(int bodyIndex = 0; bodyIndex < 2; ++bodyIndex) {
                        if(!this.game.bodies[bodyIndex].running) {
                            int bodyX = (this.game.bodies[bodyIndex]).tileX;
                            int bodyY = (this.game.bodies[bodyIndex]).tileY;

                            for(int turn = 0; turn < 4; ++turn) {
                                // Manhattan distance from the neighbour cell in this candidate
                                // direction to the idle body.
                                int distanceX = Math.abs(cellX + DIRECTIONS[this.direction][turn][0] - bodyX);
                                int distanceY = Math.abs(cellY + DIRECTIONS[this.direction][turn][1] - bodyY);
                                if(distanceX + distanceY < 4) {
                                    this.nearGhost = true;
                                }

                                // A zero distance means the body sits on that neighbour cell, so
                                // the walker steps onto it if canStep allows.
                                if(distanceX == 0 && distanceY == 0 && this.game.canStep(cellX, cellY, this.TURN_ORDER[this.direction][turn])) {
                                    this.mode = 1;
                                    this.direction = this.TURN_ORDER[this.direction][turn];
                                    break;
                                }
                            }
                        }
                    }

                    // Without a body to approach, the walker takes the first open direction in
                    // turn order.
                    if(this.mode != 1) {
                        for(int turn = 0; turn < 4; ++turn) {
                            if(this.game.canStep(cellX, cellY, this.TURN_ORDER[this.direction][turn])) {
                                this.mode = 1;
                                this.direction = this.TURN_ORDER[this.direction][turn];
                                break;
                            }
                        }
                    }
                }
            } else if(this.mode == 1) {
                ++this.timer;
                // The timer passes 0 on every update, so walking moves one pixel per update and 16
                // updates per tile.
                if(this.timer > 0) {
                    this.timer = 0;
                    this.x += DIRECTIONS[this.direction][1][0];
                    this.y += DIRECTIONS[this.direction][1][1];
                    this.sprite.setPosition(this.x, this.y);
                    ++this.step;
                    if(this.step == 16) {
                        this.mode = 0;
                        this.step = 0;
                    }
                }
            } else if(this.mode == 2) {
                ++this.tick;
                if(this.tick > 3) {
                    ++this.frame;
                    // The caught frames run up to 6, then wrap to 4 with a vibration. The first
                    // pass continues from whatever walk frame was showing.
                    if(this.frame == 7) {
                        this.frame = 4;
                        this.game.vibrate();
                    }

                    this.sprite.setFrame(this.frame);
                    this.tick = 0;
                }
            }

            if(this.game.isDeadlyTile(cellX, cellY)) {
                this.mode = 3;
                this.nearGhost = false;
                this.game.spawnCollectible(this.x, this.y, false);
            }

            if(this.game.state == 4) {
                for(int bodyIndex = 0; bodyIndex < 2; ++bodyIndex) {
                    Player body = this.game.bodies[bodyIndex];
                    // distance is taken between pixel positions, so the touch test uses a radius
                    // of under 10 units rather than tile equality.
                    if(!body.running && body.active && Geometry.distance(this.x, this.y, body.posX, body.posY) < 10) {
                        this.game.setActiveBody(bodyIndex, true);
                        this.mode = 2;
                    }
                }

            }
        }
    }
}
