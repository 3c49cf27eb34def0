/*
 * Moves a 16x22 walker toward the player bodies, one tile per decision, whenever
 * game.repaintPending is set; otherwise it idles in place. The decision targets whichever body is
 * nearer by Manhattan distance. It aims at that body's targetTile while the body is running and
 * its current tile otherwise, and picks the first open direction in the order down, up, left,
 * right. tryCapture runs before each decision and at each tile arrival. In game.state 4 it hands a
 * body sharing its tile to setActiveBody and switches to the caught animation. A deadly tile ends
 * it (mode 3).
 */
import javax.microedition.lcdui.Image;

public class Roamer {
    private GameEngine game;
    public Sprite sprite;
    public int x;
    public int y;
    private int frame;
    /**
     * 0 idle and choosing, 1 walking a tile, 2 caught animation, 3 fallen.
     */
    private int mode;
    private int tick;
    private int direction;
    private int step;
    /**
     * Direction codes per step; -1 means stand still. Only index 0 is walked before mode returns
     * to 0.
     */
    public int[] path;
    private int pathIndex;
    public boolean alert;
    /**
     * Indexed by direction code: 0 up, 1 down, 2 left, 3 right, matching the codes given to
     * game.canStep.
     */
    public static final byte[][] DIRECTIONS = new byte[][] { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };

    public Roamer(GameEngine engine, Image image) {
        this.game = engine;
        this.sprite = new Sprite( image, 16, 22);
    }

    public void place(int tileX, int tileY) {
        this.x = tileX << 4;
        this.y = (tileY << 4) - 6;
        this.sprite.setPosition(this.x, this.y);
        this.mode = 0;
        this.direction = 2;
        this.step = 0;
        this.frame = 0;
        this.sprite.setFrame(0);
        this.sprite.visible = true;
        this.path = new int[2];
    }

    public int getX() {
        return this.x >> 4;
    }

    public int getY() {
        return this.y + 6 >> 4;
    }

    public void update() {
        int cellX = this.getX();
        int cellY = this.getY();
        if(this.mode != 3) {
            if(this.mode == 0) {
                if(this.tryCapture()) {
                    // A capture ends this update so that no path is chosen from the capture tile.
                    return;
                }

                if(this.game.repaintPending) {
                    // Head for whichever body is closer
                    Player nearest = this.game.bodies[0];
                    int nearestDistance = Math.abs(cellX - nearest.targetTileX) + Math
                            .abs(cellY - nearest.targetTileY);
                    Player target = this.game.bodies[1];
                    // Body 1 is kept unless it is strictly farther than body 0, so ties go to body
                    // 1.
                    if(Math.abs(cellX - target.targetTileX) + Math
                            .abs(cellY - target.targetTileY) > nearestDistance) {
                        target = this.game.bodies[0];
                    }

                    for(int stepIndex = 0; stepIndex < 1; ++stepIndex) {
                        int deltaX;
                        int deltaY;
                        if(target.running) {
                            deltaX = target.targetTileX - cellX;
                            deltaY = target.targetTileY - cellY;
                        } else {
                            deltaX = target.tileX - cellX;
                            deltaY = target.tileY - cellY;
                        }

                        // Vertical moves are tried before horizontal ones. For example, a target
                        // two tiles down and one left steps down if that is open, and left
                        // otherwise.
                        if(deltaY > 0 && this.game.canStep(cellX, cellY, 1)) {
                            this.path[stepIndex] = 1;
                            ++cellY;
                        } else if(deltaY < 0 && this.game.canStep(cellX, cellY, 0)) {
                            this.path[stepIndex] = 0;
                            --cellY;
                        } else if(deltaX < 0 && this.game.canStep(cellX, cellY, 2)) {
                            this.path[stepIndex] = 2;
                            --cellX;
                        } else {
                            // When no step toward the target is open, the rest of the path becomes
                            // -1 and the roamer waits one tile's worth of updates.
                            if(deltaX <= 0 || !this.game.canStep(cellX, cellY, 3)) {
                                for(int fillIndex = stepIndex; fillIndex < 2; ++fillIndex) {
                                    this.path[fillIndex] = -1;
                                }
                                break;
                            }

                            this.path[stepIndex] = 3;
                            ++cellX;
                        }
                    }

                    this.pathIndex = 0;
                    // There is no else before the mode 1 block, so walking begins in this same
                    // update.
                    this.mode = 1;
                } else {
                    ++this.tick;
                    if(this.tick > 4) {
                        ++this.frame;
                        if(this.frame == 4) {
                            this.frame = 0;
                        }

                        this.sprite.setFrame(this.frame);
                        this.tick = 0;
                    }
                }
            }

            // Moves 2 pixels per update, so each tile takes 8 updates; frames advance every third
            // update.
            if(this.mode == 1) {
                ++this.tick;
                if(this.tick > 2) {
                    ++this.frame;
                    if(this.frame == 4) {
                        this.frame = 0;
                    }

                    this.sprite.setFrame(this.frame);
                    this.tick = 0;
                }

                if(this.path[this.pathIndex] != -1) {
                    this.x += DIRECTIONS[this.path[this.pathIndex]][0] << 1;
                    this.y += DIRECTIONS[this.path[this.pathIndex]][1] << 1;
                    this.sprite.setPosition(this.x, this.y);
                }

                // step advances even on a -1 entry, so a blocked roamer still returns to mode 0
                // after 8 updates.
                this.step += 2;
                if(this.step == 16) {
                    if(this.tryCapture()) {
                        return;
                    }

                    this.step = 0;
                    ++this.pathIndex;
                    // Only one path entry is walked before the next decision.
                    if(this.pathIndex == 1) {
                        this.mode = 0;
                    }
                }
            } else if(this.mode == 2) {
                ++this.tick;
                int delay = 8;
                // Frame 4 is held for 25 updates and each later frame for 9. The frame stops at 7
                // but still vibrates every 9 updates.
                if(this.frame == 4) {
                    delay = 24;
                }

                if(this.tick > delay) {
                    this.tick = 0;
                    ++this.frame;
                    this.game.vibrate();
                    if(this.frame > 7) {
                        this.frame = 7;
                    }

                    this.sprite.setFrame(this.frame);
                }
            }

            // Positions are re-read here because cellX and cellY were changed while the path was
            // planned.
            if(this.game.isDeadlyTile(this.getX(), this.getY())) {
                this.mode = 3;
                this.alert = false;
                this.game.spawnCollectible(this.x, this.y, false);
            }

        }
    }

    public boolean tryCapture() {
        if(this.game.state == 4) {
            // Checks body 1 and then body 0, only during game.state 4, and only bodies marked
            // active.
            int bodyIndex = 2;

            while(true) {
                --bodyIndex;
                if(bodyIndex < 0) {
                    break;
                }

                Player body = this.game.bodies[bodyIndex];
                if(body.active && this.getX() == body.tileX && this.getY() == body.tileY) {
                    this.game.setActiveBody(bodyIndex, true);
                    this.mode = 2;
                    this.frame = 4;
                    this.sprite.setFrame(this.frame);
                    this.tick = 0;
                    return true;
                }
            }
        }

        return false;
    }
}
