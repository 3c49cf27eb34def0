/*
 * Drives a 16x16 sprite through four behaviours selected by state: rise, homing, bounce and spin.
 * The launch path rises four pixels, then homes on the chosen body each update and calls
 * game.swapBody when it arrives. startSpin plays a timed frame sequence, then switches to bouncing
 * and sets game.state to 6. States 0 to 2 share a four-frame loop animation, while state 3 uses
 * its own timing.
 */
import javax.microedition.lcdui.Image;

public class Bubble {
    private GameEngine game;  // Reference to the game engine
    public boolean active;
    public Sprite sprite;
    // Positions are stored in 1/64 pixel units
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    public int targetIndex;
    public int angle;
    /**
     * Index into BOUNCE_OFFSETS; it wraps to 0 after the last entry.
     */
    public int pathStep;
    public int frameStep;
    private byte frame;
    private byte riseCount;
    private byte timer;
    /**
     * 0 rises, 1 homes on a body, 2 bounces in place, and 3 plays the spin sequence.
     */
    private byte state;
    /**
     * The offsets add up to zero, so each bounce cycle returns the sprite to its starting height.
     */
    public static final byte[] BOUNCE_OFFSETS = new byte[]{0, 0, -1, -4, -2, 0, 2, 4, 1};
    public static final byte[] FRAME_SEQUENCE = new byte[]{4, 4, 5, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 8, 0};
    /**
     * Entry i is how many updates, plus one, wait before FRAME_SEQUENCE[i] is shown.
     */
    public static final byte[] FRAME_DELAYS = new byte[]{60, 10, 10, 10, 10, 10, 4, 4, 3, 3, 3, 3, 2, 2, 2, 4, 2};


    public Bubble(GameEngine engine, Image image) {
        this.game = engine;
        this.sprite = new Sprite(image, 16, 16);
        this.sprite.visible = false;
    }

    public int getX() {
        return this.x >> 6;
    }

    public int getY() {
        return this.y >> 6;
    }

    /**
     * Pixel inputs are scaled to 1/64 units, and the target is read from the body's posX/posY.
     */
    public void launch(int startX, int startY, int bodyIndex) {
        this.sprite.visible = true;
        this.x = startX << 6;
        this.y = startY << 6;
        this.targetX = this.game.bodies[bodyIndex].posX << 6;
        this.targetY = this.game.bodies[bodyIndex].posY << 6;
        this.targetIndex = bodyIndex;
        this.angle = Geometry.angleBetween(this.x, this.y, this.targetX, this.targetY);
        this.active = true;
        this.state = 0;
    }

    /**
     * The sprite is not made visible here; that happens when the first frame of the sequence is
     * shown.
     */
    public void startSpin(int startX, int startY) {
        this.active = true;
        this.frameStep = 0;
        this.frame = 1;
        this.x = startX << 6;
        this.y = startY << 6;
        this.sprite.setPosition(this.getX(), this.getY());
        this.state = 3;
    }

    public void startBounce(int startX, int startY) {
        this.sprite.visible = true;
        this.active = true;
        this.pathStep = 0;
        this.x = startX << 6;
        this.y = startY << 6;
        this.state = 2;
    }

    public void stop() {
        this.sprite.visible = false;
        this.active = false;
    }

    public void update() {
        if(this.state == 0) {
            // 64 units is one pixel, so four updates raise the bubble four pixels before homing
            // starts.
            this.y -= 64;
            ++this.riseCount;
            if(this.riseCount == 4) {
                this.state = 1;
                this.riseCount = 0;
            }
        } else if(this.state == 1) {
            // The target is re-read every update, so homing follows a body that moves.
            this.targetX = this.game.bodies[this.targetIndex].posX << 6;
            this.targetY = this.game.bodies[this.targetIndex].posY << 6;
            this.angle = Geometry.angleBetween(this.x, this.y, this.targetX, this.targetY);
            this.x += Geometry.stepX(this.angle) << 1;
            this.y += Geometry.stepY(this.angle) << 1;
            // 500 units is about 7.8 pixels; reaching it hides the bubble before the swap.
            if(Geometry.distance(this.x, this.y, this.targetX, this.targetY) < 500) {
                this.stop();
                this.game.swapBody();
            }
        } else if(this.state == 3) {
            if(this.frame == 0) {
                ++this.timer;
                // Frame 0 ends the sequence. About 30 updates later bouncing begins, and frameStep
                // is cleared so a later spin starts from the first entry.
                if(this.timer == 30) {
                    this.startBounce(this.getX(), this.getY());
                    this.frameStep = 0;
                    this.game.state = 6;
                }
            } else {
                ++this.timer;
                // The first delay of 60 means frame 4 appears on the 61st update after startSpin.
                if(this.timer > FRAME_DELAYS[this.frameStep]) {
                    this.timer = 0;
                    this.frame = FRAME_SEQUENCE[this.frameStep];
                    ++this.frameStep;
                    this.sprite.visible = true;
                    this.sprite.setFrame(this.frame);
                }
            }

            // Returning here keeps the spin out of the shared loop animation and position update
            // below.
            return;
        }

        // The loop frame advances every fourth update in states 0 and 1, and every third update
        // while bouncing.
        int delay = 3;
        if(this.state == 2) {
            delay = 2;
        }

        ++this.timer;
        if(this.timer > delay) {
            ++this.frame;
            if(this.frame == 4) {
                this.frame = 0;
            }

            this.sprite.setFrame(this.frame);
            this.timer = 0;
            if(this.state == 2) {
                // Bounce offsets are in pixels, so they are shifted into 1/64 units; the device
                // vibrates once per full cycle.
                this.y += BOUNCE_OFFSETS[this.pathStep] << 6;
                ++this.pathStep;
                if(this.pathStep == BOUNCE_OFFSETS.length) {
                    this.pathStep = 0;
                    this.game.vibrate();
                }
            }
        }

        this.sprite.setPosition(this.getX(), this.getY());
    }
}
