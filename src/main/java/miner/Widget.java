package miner;

/**
 * Sprite with a saved origin, an item type and pull slowdown, an active flag, an animation frame
 * and a walking direction.
 */
class Widget {
    protected int x;
    protected int y;
    protected int type = 0;
    protected int slowdown;
    protected int origin = 0;
    protected int originY = 0;
    protected boolean active = false;
    protected int frame = 0;
    protected int frameTicks = 0;
    protected int direction = 0;

    public Widget() {
        this.slowdown = 10;
    }

    public void place(int x, int y, int type, int slowdown) {
        this.type = type;
        this.slowdown = slowdown;
        // origin and originY keep the position passed here. place also activates the widget and
        // resets frame to 0.
        this.x = this.origin = x;
        this.y = this.originY = y;
        this.active = true;
        this.frame = 0;
    }

    public void deactivate() {
        this.active = false;
    }
}
