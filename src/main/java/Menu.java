/*
 * Draws and navigates a list menu of up to four MenuItems. Selection skips items marked not
 * selectable, and each item may open a nested submenu. While a submenu is open (active not -1),
 * paint, select and the move methods are forwarded to it. A back item's goBack sends closeSubmenu
 * to its parent menu, which returns control to that menu. select returns the chosen label only for
 * plain items and returns null after opening or closing a submenu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {
    private Image icon;
    private boolean showTitle;
    private String title;
    private MenuItem[] items;
    private int count;
    private int selected;
    /**
     * Index of the item whose submenu is open, or -1 when this menu itself is shown.
     */
    private int active;

    public Menu(String title, Image icon, boolean showTitle) {
        try {
            this.showTitle = showTitle;
            this.icon = icon;
            this.items = new MenuItem[4];
            this.title = title;
            this.active = -1;
            this.selected = 0;
            this.count = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addItem(MenuItem item) {
        // items holds four entries, so only four items fit.
        this.items[this.count] = item;
        ++this.count;
    }

    public void paint(Graphics g, BitmapFont font) {
        if(this.active == -1) {
            // Rows are 9 pixels apart, starting at y 170 under a title drawn at 160; without a
            // title they start at 160.
            int top = 170;
            if(!this.showTitle) {
                top = 160;
            } else {
                font.drawText(g, 50, 160, this.title);
            }

            byte row = 0;
            int index = 0;

            for(int last = this.count - 1; index <= last; ++index) {
                MenuItem item = this.items[index];
                if(item.selectable) {
                    font.drawText(g, 50, top + row * 9, item.label);
                    ++row;
                    // row was already incremented, so row - 1 is this item's line. For example,
                    // the second visible row at top 170 puts the icon at y 177 and the underline
                    // at y 186.
                    if(this.selected == index) {
                        g.setClip(34, top + 9 * (row - 1) - 2, 16, 16);
                        g.drawImage(this.icon, 34, top + 9 * (row - 1) - 2, Graphics.TOP|Graphics.LEFT);
                        g.setClip(0, 0, 176, 208);
                        int underlineY = top + row * 9 - 2;
                        // The underline is as wide as the trimmed label, so padding spaces are not
                        // underlined.
                        g.drawLine(50, underlineY, 50 + font.measureWidth(item.label.trim()), underlineY);
                    }
                }
            }

            this.drawButton(g, font, "Select", true);
        } else {
            this.items[this.active].submenu.paint(g, font);
        }

    }

    public void drawButton(Graphics g, BitmapFont font, String text, boolean left) {
        int buttonX = 0;
        if(!left) {
            // The right-hand button starts at x 144, so its 32-pixel face reaches the 176-pixel
            // screen edge.
            buttonX = 144;
        }

        g.setClip(0, 0, 176, 208);
        g.setColor(0x663300);
        g.fillRect(buttonX - 1, 200, 33, 8);
        g.setColor(0xf9f9bb);
        g.fillRect(buttonX, 201, 32, 7);
        font.drawText(g, buttonX + 2, 202, text);
    }

    public String select() {
        if(this.active == -1) {
            MenuItem item = this.items[this.selected];
            if(item.isBack) {
                item.goBack();
                return null;
            } else if(item.hasSubmenu) {
                this.active = this.selected;
                return null;
            } else {
                return item.label;
            }
        } else {
            return this.items[this.active].submenu.select();
        }
    }

    public void moveUp() {
        if(this.active == -1) {
            --this.selected;
            if(this.selected < 0) {
                this.selected = this.count - 1;
            }

            // Skipping recurses until a selectable item is found, wrapping from the first item to
            // the last.
            if(!this.items[this.selected].selectable) {
                this.moveUp();
            }
        } else {
            this.items[this.active].submenu.moveUp();
        }

    }

    public void moveDown() {
        if(this.active == -1) {
            ++this.selected;
            if(this.selected == this.count) {
                this.selected = 0;
            }

            if(!this.items[this.selected].selectable) {
                this.moveDown();
            }
        } else {
            this.items[this.active].submenu.moveDown();
        }

    }

    public void closeSubmenu() {
        this.active = -1;
    }
}
