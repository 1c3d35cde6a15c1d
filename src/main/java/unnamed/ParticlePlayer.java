/*
 * Plays a precomputed particle effect as an AnimatedSprite, moving one tick per advance call.
 * items must be ordered by startFrame, as ParticleSpawner leaves them. advance admits particles to
 * the active list in that order and drops each one after its last position, and paintAt draws the
 * active particles. length is the last tick any particle reaches, and it drives the end of play,
 * looping and listener calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ParticlePlayer extends AnimatedSprite {
	private int startTick;
	private int stopTick;
	private Vector items;
	private int resetTick;
	private int stopLimit;
	private int nextIndex;
	private Vector active = null;
	public int length;
	public int ticket = 0;

	public SpriteSheet sheet = null;
	private static int scale = 1;

	public ParticlePlayer(SpriteSheet sheet, Vector items, int start, int stop) {
		super("ppePlayer");
		this.sheet = sheet;
		this.items = items;
		this.startTick = start;
		this.stopTick = stop;
		reset();
	}

	/**
	 * frameTick starts one before startTick so that the first advance lands on it. A particle
	 * starting at 5 with 10 positions makes length at least 15.
	 */
	private void reset() {
		this.frameTick = -1;
		this.resetTick = this.startTick;
		if (this.resetTick != -1) {
			this.frameTick = this.resetTick - 1;
		}
		this.stopLimit = this.stopTick;
		this.nextIndex = 0;
		this.active = new Vector();
		for (int i = 0; i < this.items.size(); i++) {
			Particle particle;
			if ((particle = (Particle) this.items.elementAt(i)).startFrame + particle.positions.length > this.length) {
				this.length = particle.startFrame + particle.positions.length;
			}
		}
	}

	public final void advance() {
		this.frameTick++;
		int len = this.length;
		// With len 20 and delay 3, a play without stopAtEnd notifies once at tick 17, while one
		// with stopAtEnd notifies on every tick from 17 on.
		if ((this.delay > 0) && (!this.stopAtEnd) && (len - this.frameTick == this.delay))
			notifyListener(this.repeatCount, this.listener, this.listenerData);
		else if ((this.delay > 0) && (this.stopAtEnd) && (len - this.frameTick <= this.delay)) {
			notifyListener(this.repeatCount, this.listener, this.listenerData);
		} else if (this.frameTick >= len) {
			// Mode 0 restarts and steps one tick past the restart point; modes 1 and 2 hold the
			// last tick.
			switch (this.loopMode) {
			case 0:
				reset();
				this.frameTick += 1;
				break;
			case 1:
			case 2:
				this.frameTick -= 1;
			}
			if ((this.repeatCount > 0) && (!this.finished)) {
				this.finished = true;
				notifyListener(this.repeatCount, this.listener, this.listenerData);
			} else {
				this.finished = true;
			}
		}
		Particle particle;
		// Admission stops at the first particle that starts later, which is why items must be
		// sorted.
		for (; ((this.nextIndex < this.items.size())
				&& ((particle = (Particle) this.items.elementAt(this.nextIndex)).startFrame <= this.frameTick)); this.nextIndex += 1) {
			this.active.addElement(particle);
		}
		for (int i = 0; i < this.active.size(); i++) {
			int age;
			if ((age = this.frameTick - ((Particle) this.active.elementAt(i)).startFrame) < ((Particle) this.active
					.elementAt(i)).positions.length) {
				continue;
			}
			this.active.removeElementAt(i);
			// Steps back so the element that shifted into this slot is not skipped.
			i--;
		}
		// From stopLimit on, nothing more is admitted and every particle vanishes, so isLastFrame
		// turns true.
		if ((this.stopLimit != -1) && (this.frameTick >= this.stopLimit)) {
			this.active.removeAllElements();
			this.nextIndex = this.items.size();
		}
	}

	public final boolean isLastFrame() {
		if ((this.nextIndex >= this.items.size()) && (this.active.size() == 0)) {
			return true;
		}
		return false;
	}

	public final void startAt(int index, int loopMode, int repeat, Listener listener, Object listenerData, int delay) {
		// Restarts only for a new index or a non-negative repeat. An index below zero wraps to the
		// last item, and one past the end wraps to 0.
		if ((index != this.frameIndex) || (repeat >= 0)) {
			if (index < 0) {
				index = this.items.size() - 1;
			} else if (index >= this.items.size()) {
				index = 0;
			}
			this.frameIndex = index;
			this.frameTick = -1;
			// The particles are let in again from the first.
			this.nextIndex = 0;
			this.active.removeAllElements();
		}
		this.finished = false;
		this.delay = delay;
		this.loopMode = loopMode;
		this.repeatCount = repeat;
		this.listener = listener;
		this.listenerData = listenerData;
	}

	public final void paintAt(Graphics g, int x, int y) {
		int size = this.active.size();
		for (int i = 0; i < size; i++) {
			Particle particle = (Particle) this.active.elementAt(i);
			int frame = this.frameTick - particle.startFrame;
			int px = particle.positions[frame][0] * scale + x;
			int py = particle.positions[frame][1] * scale + y;
			if (this.sheet.layout != null) {
				// The image frame cycles with age, so age 7 over a 3-frame image draws frame 1.
				int cell = frame % this.sheet.layout.frameLength(particle.imageIndex);
				this.sheet.layout.paint(g, particle.imageIndex, cell, px, py);
			}
		}
	}
}
