/*
 * Holds tween parameters; begin fills them and marks the tween running, and stop clears that flag.
 */
package miner;

class Tween {

	protected int duration = 0;
	protected int delay = 0;
	protected int origin = 0;
	protected int current = 0;
	protected int target;
	protected boolean running = false;
	protected int start;
	protected int tick = 0;
	protected int steps = 10;
	protected int elapsed = 0;

	public Tween() {
	}
	public void begin(int originPos, int targetPos, int durationTicks, int stepSize) {
		duration = durationTicks;
		steps = stepSize;
		origin = originPos;
		start = originPos;
		target = targetPos;
		// begin sets current to targetPos, not originPos.
		current = targetPos;
		running = true;
		elapsed = 0;
	}

	public void stop() {
		running = false;
	}

}
