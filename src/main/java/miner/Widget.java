package miner;

/**
 * Rectangle with a saved origin, an active flag and scroll and cursor state.
 */
class Widget {
    protected int x;
    protected int y;
    protected int width = 0;
    protected int height;
    protected int origin = 0;
    protected int originY = 0;
    protected boolean active = false;
    protected int scrollOffset = 0;
    protected int scroll = 0;
    protected int cursor = 0;

    public Widget() {
        this.height = 10;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        // origin and originY keep the position passed here. setBounds also activates the widget
        // and resets scrollOffset to 0.
        this.x = this.origin = x;
        this.y = this.originY = y;
        this.active = true;
        this.scrollOffset = 0;
    }

    public void deactivate() {
        this.active = false;
    }
}
