import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts EMidlet in MicroEmulator's Headless host, as a 240x320 touch handset, waits for the menu,
 * and plays it through the emulator's own key and pointer events.
 */
public abstract class Handset {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, FIVE = Canvas.KEY_NUM5, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

	GameCanvas game;
	MIDlet midlet;
	/** The states the game went through before the menu. */
	final StringBuilder startStates = new StringBuilder();

	@Before
	public final void start() throws Exception {
		Headless.main(new String[] {"--device", "handset/device.xml", "--appclassloader", "system", "EMidlet"});
		until(() -> MIDletBridge.getCurrentMIDlet() instanceof EMidlet
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
		this.midlet = MIDletBridge.getCurrentMIDlet();
		this.game = (GameCanvas) Display.getDisplay(this.midlet).getCurrent();
		for (long end = System.currentTimeMillis() + 10000; this.game.state != 8 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			if (this.startStates.indexOf(" " + this.game.state) < 0) {
				this.startStates.append(" " + this.game.state);
			}
		}
		this.startStates.append(" " + this.game.state);
	}

	@After
	public final void stop() {
		if (!ended()) {
			// EXIT's own path: paint state 6 quits the game thread and destroys the MIDlet
			this.game.state = 6;
			this.game.repaint();
			until(this::ended);
		}
	}

	final boolean ended() {
		return MIDletBridge.getCurrentMIDlet() != this.midlet;
	}

	static void until(final BooleanSupplier condition) {
		final long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(final long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
	}

	/** Runs on the emulator's event thread, after every event put before it. */
	final void onEvents(final Runnable r) {
		final CountDownLatch done = new CountDownLatch(1);
		try {
			Display.getDisplay(this.midlet).callSerially(() -> {
				r.run();
				done.countDown();
			});
		} catch (NullPointerException e) {
			// the emulator has no display left for a MIDlet that ended
			assertTrue(ended());
		}
		// a MIDlet that ends runs no more events
		until(() -> done.getCount() == 0 || ended());
	}

	final void press(final int key) {
		display().keyPressed(key);
		onEvents(() -> { });
	}

	final void release(final int key) {
		display().keyReleased(key);
		onEvents(() -> { });
	}

	final void key(final int... keys) {
		for (int k : keys) {
			press(k);
			release(k);
		}
	}

	final void touch(final int x, final int y) {
		display().pointerPressed(x, y);
		onEvents(() -> { });
	}

	final void lift(final int x, final int y) {
		display().pointerReleased(x, y);
		onEvents(() -> { });
	}

	final void tap(final int x, final int y) {
		touch(x, y);
		if (!ended()) {
			lift(x, y);
		}
	}

	/** The canvas hidden, as by a call, and shown again. */
	final void hideAndShow() {
		Display.getDisplay(this.midlet).setCurrent(new Form("call"));
		until(() -> !this.game.isShown());
		Display.getDisplay(this.midlet).setCurrent(this.game);
		until(this.game::isShown);
		onEvents(() -> { });
	}

	/** The screen as the game paints it now. */
	final int[] screen() {
		final Image image = Image.createImage(240, 320);
		onEvents(() -> this.game.paint(image.getGraphics()));
		final int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

	/** NEW GAME, then the mode on the mode screen: practice starts a race, tournament opens state 10. */
	final void mode(final boolean tournament) {
		key(FIRE);
		if (tournament) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Stops the real clock: from here on ticks come from tick(). */
	final void stopClock() {
		this.game.resetState();
	}

	/** One tick of the session clock, and a whole pass of the game thread's update after it. */
	final void tick() {
		final int pass = this.game.tick;
		new TickTask(this.game).run();
		final long end = System.currentTimeMillis() + 5000;
		while (this.game.tick < pass + 2 && !this.game.pendingAction) {
			assertTrue("no update", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	/** Ticks the race to its end; the player holds 5 on green and lets go on red when running. */
	final void raceToEnd(final boolean running) {
		stopClock();
		for (int i = 0; i < 2000 && !this.game.finished; i++) {
			if (running && this.game.active && this.game.flagOn != this.game.itemFlags[0]) {
				if (this.game.flagOn) {
					press(FIVE);
				} else {
					release(FIVE);
				}
			}
			tick();
		}
		assertTrue(this.game.finished);
	}
}
