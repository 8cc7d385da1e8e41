/*
 * Plays practice races and checks running, the lights, catching, winning, pause, hold, the
 * hidden-canvas prompt and the options after a race. Some tests let the real 100 ms clock run and
 * wait on it; others stop it with stopClock and step by tick() so tick counts can be asserted
 * exactly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The practice race: the lights, running, the end, pause, hold, the hidden canvas and the options. */
public class RaceTest extends Handset {
	/**
	 * The pause button sits bottom-left and the next button bottom-right, where drawGame anchors
	 * their images.
	 */
	static final int PAUSE_X = 10, MENU_X = 230, BUTTONS_Y = 310;

	@Test
	public void practiceRunsWhileFiveIsHeldOrTheScreenTouched() {
		mode(false);
		assertEquals(12, this.game.state);
		assertEquals(2, this.game.itemCount);
		assertFalse(this.game.active);
		until(() -> this.game.active && this.game.flagOn);
		press(FIVE);
		until(() -> this.game.itemCounters[0] >= 3);
		release(FIVE);
		// The wait lets a tick already under way finish; the 300 ms after it spans about three
		// ticks in which the released runner must not move.
		sleep(150);
		final int run = this.game.itemCounters[0];
		sleep(300);
		assertEquals(run, this.game.itemCounters[0]);
		// The touch waits for the next green, since a runner held on red past GRACE is caught.
		until(() -> !this.game.flagOn);
		until(() -> this.game.flagOn);
		touch(120, 160);
		assertTrue(this.game.itemFlags[0]);
		lift(120, 160);
		assertFalse(this.game.itemFlags[0]);
		// A whole green of at least 20 ticks and a whole red of at least 15 have passed, so more
		// than 30 tenths.
		assertTrue("the time runs in tenths", this.game.activeTicks > 30);
	}

	@Test
	public void cpuKeepsToTheLightsAndThePlayerIsCaughtPastTheGrace() {
		mode(false);
		stopClock();
		while (!this.game.active) {
			tick();
		}
		// One tick into green, onCounter is still below the CPU's level-0 delay of 6 to 8 ticks.
		tick();
		assertFalse("the CPU waits out its reaction delay", this.game.itemFlags[1]);
		// A green lasts at least 20 ticks, longer than any CPU delay here, so the CPU has run
		// before red comes.
		while (this.game.flagOn) {
			tick();
		}
		assertFalse("the CPU stops on red at once", this.game.itemFlags[1]);
		final int cpu = this.game.itemCounters[1];
		assertTrue(cpu > 0);
		press(FIVE);
		// Three ticks of red stay within the grace; the tick after them is the one that catches
		// the player.
		for (int i = 0; i < GameCanvas.GRACE; i++) {
			tick();
		}
		assertFalse(this.game.finished);
		tick();
		assertTrue(this.game.finished && this.game.caught && this.game.hasLost && this.game.pendingAction);
		assertEquals(cpu, this.game.itemCounters[1]);
		final int ticks = this.game.totalTicks;
		new TickTask(this.game).run();
		assertEquals("the clock stops while pendingAction", ticks, this.game.totalTicks);
	}

	@Test
	public void firstAcrossTheLineWins() {
		mode(false);
		// Holding 5 through each green and letting go on red's first tick keeps the player inside
		// the grace, while the CPU waits out its delay each green.
		raceToEnd(true);
		assertTrue(this.game.hasWon && !this.game.hasLost);
		assertTrue(this.game.itemCounters[0] >= GameCanvas.FINISH && this.game.itemCounters[1] < GameCanvas.FINISH);
	}

	@Test
	public void pauseFreezesTheRaceUntilResumed() {
		mode(false);
		until(() -> this.game.totalTicks > 5);
		key(STAR);
		assertTrue(this.game.paused && this.game.pendingAction);
		final int ticks = this.game.totalTicks;
		sleep(400);
		assertEquals(ticks, this.game.totalTicks);
		key(STAR);
		until(() -> this.game.totalTicks > ticks);
		tap(PAUSE_X, BUTTONS_Y);
		assertTrue(this.game.paused);
		final int paused = this.game.totalTicks;
		sleep(400);
		assertEquals(paused, this.game.totalTicks);
		tap(PAUSE_X, BUTTONS_Y);
		assertFalse(this.game.paused);
		until(() -> this.game.totalTicks > paused);
	}

	@Test
	public void holdReturnsToTheMenuAndContinueResumes() {
		mode(false);
		until(() -> this.game.active && this.game.flagOn);
		press(FIVE);
		until(() -> this.game.itemCounters[0] > 2);
		// POUND holds the race while 5 is still down; onPause clears the run flag because that
		// key's release no longer reaches the race.
		press(POUND);
		assertEquals(8, this.game.state);
		assertEquals("CONTINUE is highlighted", 1, this.game.menuSelection);
		assertFalse("the held run is let go", this.game.itemFlags[0]);
		final int ticks = this.game.totalTicks;
		final int run = this.game.itemCounters[0];
		sleep(300);
		assertEquals(ticks, this.game.totalTicks);
		release(FIVE);
		key(FIRE);
		until(() -> this.game.state == 12 && !this.game.pendingAction);
		until(() -> this.game.totalTicks > ticks);
		// CONTINUE resumes at the held position, and the next button in a race returns to the menu
		// with CONTINUE selected.
		assertEquals(run, this.game.itemCounters[0]);
		tap(MENU_X, BUTTONS_Y);
		assertEquals(8, this.game.state);
		assertEquals(1, this.game.menuSelection);
	}

	@Test
	public void hiddenRaceShowsTheExitPrompt() {
		mode(false);
		until(() -> this.game.totalTicks > 5);
		hideAndShow();
		assertTrue(this.game.confirmExit && this.game.pendingAction);
		final int ticks = this.game.totalTicks;
		sleep(300);
		assertEquals(ticks, this.game.totalTicks);
		key(STAR);
		assertFalse(this.game.confirmExit || this.game.pendingAction);
		until(() -> this.game.totalTicks > ticks);
		hideAndShow();
		tap(PAUSE_X, BUTTONS_Y);
		assertFalse(this.game.confirmExit || this.game.pendingAction);
		hideAndShow();
		press(POUND);
		until(this::ended);
	}

	@Test
	public void hiddenAfterTheRaceShowsThePromptOverTheResult() {
		mode(false);
		raceToEnd(false);
		hideAndShow();
		assertTrue(this.game.confirmExit && this.game.finished);
		key(FIRE);
		tap(120, 160);
		assertEquals("the prompt holds the result", 12, this.game.state);
		assertTrue(this.game.confirmExit);
		key(STAR);
		assertFalse(this.game.confirmExit);
		assertTrue(this.game.finished && this.game.pendingAction);
		key(FIRE);
		assertEquals(14, this.game.state);
		hideAndShow();
		assertEquals(12, this.game.state);
		assertTrue(this.game.confirmExit);
		tap(MENU_X, BUTTONS_Y);
		assertEquals(12, this.game.state);
		press(POUND);
		until(this::ended);
	}

	@Test
	public void optionsAfterTheRaceRetryOrGoToTheMenu() {
		mode(false);
		raceToEnd(false);
		assertTrue("the CPU first", this.game.hasLost && !this.game.caught);
		key(FIRE);
		assertEquals(14, this.game.state);
		assertEquals(0, this.game.selectedOption);
		key(DOWN);
		assertEquals(1, this.game.selectedOption);
		key(Canvas.KEY_NUM2);
		assertEquals(0, this.game.selectedOption);
		key(FIVE);
		// RETRY sets state 1 and restartRequested, so the test waits for state 12 with
		// pendingAction clear before checking initLevel reset the counters.
		until(() -> this.game.state == 12 && !this.game.pendingAction);
		assertFalse(this.game.finished || this.game.active);
		assertEquals(0, this.game.itemCounters[1]);
		until(() -> this.game.totalTicks > 2);
		raceToEnd(false);
		tap(120, 160);
		assertEquals(14, this.game.state);
		// y 200 falls in the second option: (200 - 140) / 40 = 1, the menu.
		tap(120, 200);
		assertEquals(8, this.game.state);
		assertFalse("no CONTINUE for a race that is over", this.game.pendingAction);
		assertEquals(2, this.game.menuSelection);
	}
}
