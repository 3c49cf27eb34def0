import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    private int columns;
    private int rows;
    public boolean visible;
    public boolean dirty;
    public int x;
    public int y;
    private Image image;
    private int frame;
    private int offsetX;
    private int offsetY;
    private int frameWidth;
    private int frameHeight;

    public Sprite(Image img, int frameW, int frameH) {
        this.image = img;
        frameWidth = frameW;
        frameHeight = frameH;
        // Frames are laid out column by column, so setFrame divides by rows.
        rows = image.getHeight() / frameHeight;
        columns = image.getWidth() / frameWidth;
        visible = true;
    }

    public void paint(Graphics g, int groupX, int groupY) {
        if(this.visible && this.dirty) {
            // Clipping to one frame cell and shifting the sheet by the offsets shows only the
            // chosen frame.
            g.setClip(this.x + groupX, this.y + groupY, frameWidth, frameHeight);  // Clip rectangle for drawing
            g.drawImage(this.image, groupX + this.x + this.offsetX, groupY + this.y + this.offsetY, Graphics.TOP|Graphics.LEFT);  // Draw the frame with offsets
            g.setClip(0, 0, 176, 208);  // Reset clip rectangle
            this.dirty = true;  // Mark as dirty
        }
    }

    public void setFrame(int f) {
        this.frame = f;
        // With 3 rows, frame 4 gives column 1, row 1, so the offsets are -frameWidth,
        // -frameHeight.
        int col = this.frame / rows;  // Calculate column
        int row = this.frame % rows;  // Calculate row
        this.offsetX = -col * frameWidth;  // Calculate horizontal offset
        this.offsetY = -row * frameHeight;  // Calculate vertical offset
        this.dirty = true;  // Mark as dirty
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        this.dirty = true;  // Mark as dirty
    }

}
