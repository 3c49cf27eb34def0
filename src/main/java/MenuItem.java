/**
 * Holds one menu entry. It is either a plain label returned by select, an opener for a submenu, or
 * a back entry that closes its parent's submenu.
 */
public class MenuItem {
    public String label;
    public boolean hasSubmenu;
    public Menu submenu;
    public boolean isBack;
    public boolean selectable;
    private Menu parent;

    public MenuItem(String label) {
        this.label = label;
        this.selectable = true;
    }

    public void setSubmenu(Menu menu) {
        this.submenu = menu;
        this.hasSubmenu = true;
    }

    public void setParent(Menu menu) {
        this.parent = menu;
        this.isBack = true;
    }

    public void goBack() {
        this.parent.closeSubmenu();
    }
}
