import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

/**
 * Red light, green light: the race that GameScreen frames. Runner 0 is the player, who runs while
 * 5/FIRE is held or the screen is touched; the CPU runners run on green after their reaction delay
 * and stop on red at once.
 */
public final class GameCanvas extends SessionTimer {
	/** Ticks of running from the start to the line: ten seconds. */
	static final int FINISH = 100;
	/** Ticks into red that the player may still run before being caught. */
	static final int GRACE = 3;
	/** Ticks of countdown before the first green light: three seconds. */
	static final int COUNTDOWN = 30;
	static final int MAX_RUNNERS = 4;
	/** The tournament's third race. */
	static final int LAST_LEVEL = 2;

	private static final int[] COLORS = {0x3080FF, 0xFF8030, 0xC040C0, 0x40C0C0};
	private static final int TRACK_X = 20;
	private static final int TRACK_TOP = 80;
	private static final int TRACK_HEIGHT = 180;
	private static final int OPTIONS_Y = 140;
	private static final int OPTION_HEIGHT = 40;

	private final EMidlet midlet;
	private final Random random = new Random();
	final int[] delays = new int[MAX_RUNNERS];
	private int greenTicks;
	private int redTicks;
	boolean caught;

	public GameCanvas(final EMidlet midlet) {
		this.midlet = midlet;
	}

	final void loadAssets() {
		this.playBgm("menu.mid");
		this.playSfx("whistle.wav");
		this.playVoice("start.wav");
	}

	final void updateMenu() {
		this.resumeBgm();
	}

	final void onExit() {
		this.midlet.destroyApp(true);
	}

	final void onPause() {
		// the key release never comes once the race is held
		this.itemFlags[0] = false;
	}

	final void onReturnToMenu() {
		this.menuSelection = 1;
	}

	private int runners() {
		return Math.min(2 + this.levelIndex, MAX_RUNNERS);
	}

	final void initLevel() {
		this.itemCount = this.runners();
		this.itemFlags = new boolean[this.itemCount];
		this.itemCounters = new int[this.itemCount];
		for (int i = 1; i < this.itemCount; i++) {
			// CPU reaction delay in ticks: shorter at each level
			this.delays[i] = 6 - 2 * this.levelIndex + this.random.nextInt(3);
		}
		this.totalTicks = 0;
		this.activeTicks = 0;
		this.onCounter = 0;
		this.offCounter = 0;
		this.active = false;
		this.flagOn = false;
		this.finished = false;
		this.hasWon = false;
		this.hasLost = false;
		this.caught = false;
	}

	public final void startGame() {
		this.resumeGame();
		this.resumeVoice();
	}

	final void resumeGame() {
		this.resetState();
		this.timer = new Timer();
		this.timer.schedule(this.timerTask = new TickTask(this), 100, 100);
	}

	final void resetState() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	final void prepareGame() {
		if (this.restartRequested) {
			this.initLevel();
		}
	}

	final void updateGame() {
		// frames of play; RETRY rewinds it
		this.tick++;
		if (!this.active) {
			if (this.totalTicks >= COUNTDOWN) {
				this.active = true;
				this.switchLight(true);
			}
			return;
		}
		if (this.flagOn && this.onCounter >= this.greenTicks) {
			this.switchLight(false);
		} else if (!this.flagOn && this.offCounter >= this.redTicks) {
			this.switchLight(true);
		}
		for (int i = 1; i < this.itemCount; i++) {
			this.itemFlags[i] = this.flagOn && this.onCounter > this.delays[i];
		}
		this.onLevelEnd();
	}

	private void switchLight(final boolean green) {
		// green lasts 2 to 4 s, red 1.5 to 3 s, each counted from zero
		if (green) {
			this.greenTicks = 20 + this.random.nextInt(21);
			this.onCounter = 0;
		} else {
			this.redTicks = 15 + this.random.nextInt(16);
			this.offCounter = 0;
		}
		this.flagOn = green;
		this.resumeSfx();
	}

	final void onLevelEnd() {
		if (this.finished) {
			return;
		}
		final boolean caughtNow = this.active && !this.flagOn && this.itemFlags[0] && this.offCounter > GRACE;
		int first = -1;
		for (int i = this.itemCount - 1; i >= 0; i--) {
			if (this.itemCounters[i] >= FINISH) {
				first = i;
			}
		}
		if (!caughtNow && first < 0) {
			return;
		}
		this.caught = caughtNow;
		this.hasWon = !caughtNow && first == 0;
		this.hasLost = !this.hasWon;
		this.finished = true;
		this.pendingAction = true;
		this.resetState();
		if (this.hasWon && this.gameMode == 2) {
			try {
				this.gameData.addResult(texts[16] + " " + (this.levelIndex + 1) + " " + this.time());
			} catch (RecordStoreException e) {
				// the win stands; the scores list only what the handset kept
			}
		}
	}

	/** TIME and the active ticks as seconds and tenths. */
	private String time() {
		return texts[11] + " " + this.activeTicks / 10 + "." + this.activeTicks % 10;
	}

	/** FIRE or a tap on the result: options after practice, scores or the final screen in a tournament. */
	private void leaveRace() {
		if (this.gameMode != 2) {
			this.selectedOption = 0;
			this.state = 14;
			return;
		}
		// the state goes first: the game thread updates a race in state 12 once pendingAction clears
		if (this.hasWon && this.levelIndex < LAST_LEVEL) {
			this.state = 13;
			this.levelIndex++;
			try {
				this.itemList = this.gameData.getResults();
			} catch (RecordStoreException e) {
				// a store that won't open has no scores to show
				this.itemList = new Vector();
			}
		} else {
			this.state = 15;
			this.levelIndex = 0;
		}
		this.pendingAction = false;
		this.finished = false;
	}

	private void startRace() {
		if (this.levelIndex == 0) {
			this.gameData.clear();
		}
		this.stopBgm();
		this.initLevel();
		this.startGame();
		this.pendingAction = false;
		this.state = 12;
	}

	private void chooseOption() {
		if (this.selectedOption == 0) {
			// paint state 1 sets the level up afresh and starts the clock
			this.restartRequested = true;
			this.pendingAction = true;
			this.state = 1;
		} else {
			this.state = 8;
			this.menuSelection = 2;
			this.pendingAction = false;
			this.finished = false;
		}
		this.repaint();
	}

	final void handleKeyAction(final int key) {
		final int action = this.getGameAction(key);
		final boolean fire = action == Canvas.FIRE || key == Canvas.KEY_NUM5;
		if (this.state == 12 && !this.finished && fire) {
			this.itemFlags[0] = true;
		} else if (this.state == 12 && fire && !this.confirmExit) {
			this.leaveRace();
		} else if (this.state == 10 && fire) {
			this.startRace();
		} else if (this.state == 13 && fire) {
			this.state = 10;
		} else if (this.state == 14 && (action == Canvas.UP || action == Canvas.DOWN || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8)) {
			this.selectedOption = 1 - this.selectedOption;
		} else if (this.state == 14 && fire) {
			this.chooseOption();
		}
	}

	final void handlePointerAction(final int mx, final int my) {
		if (this.state == 12 && !this.finished) {
			this.itemFlags[0] = true;
		} else if (this.state == 12 && !this.confirmExit) {
			this.leaveRace();
		} else if (this.state == 10 && !(mx > this.getWidth() - 2 * this.nextButtonImage.getWidth() && my > this.getHeight() - 2 * this.nextButtonImage.getHeight())) {
			// GameScreen takes the next button back to the mode screen
			this.startRace();
		} else if (this.state == 14 && my >= OPTIONS_Y && my < OPTIONS_Y + 2 * OPTION_HEIGHT) {
			this.selectedOption = (my - OPTIONS_Y) / OPTION_HEIGHT;
			this.chooseOption();
		}
	}

	final void handleKeyRelease(final int key) {
		if (this.getGameAction(key) == Canvas.FIRE || key == Canvas.KEY_NUM5) {
			this.itemFlags[0] = false;
		}
	}

	final void handlePointerRelease(final int mx, final int my) {
		this.itemFlags[0] = false;
	}

	/** The race without its buttons: under the PAUSED and exit prompts and the result. */
	final void drawBackdrop(final Graphics g) {
		final int w = this.getWidth();
		final int h = this.getHeight();
		g.setColor(0x204020);
		g.fillRect(0, 0, w, h);
		g.setColor(!this.active ? 0x808080 : this.flagOn ? 0x00E000 : 0xE00000);
		g.fillArc(w / 2 - 20, 8, 40, 40, 0, 360);
		this.smallFont.drawString(g, this.time(), 4, 4, Graphics.TOP | Graphics.LEFT);
		final int finishX = w - TRACK_X;
		final int lane = TRACK_HEIGHT / this.itemCount;
		g.setColor(0xFFFFFF);
		g.drawLine(finishX, TRACK_TOP, finishX, TRACK_TOP + TRACK_HEIGHT);
		for (int i = 0; i < this.itemCount; i++) {
			final int y = TRACK_TOP + i * lane;
			g.setColor(0x608060);
			g.drawLine(0, y + lane, w, y + lane);
			g.setColor(COLORS[i]);
			// a running runner bobs every fourth frame
			final int bob = this.itemFlags[i] && this.animFrame / 4 % 2 == 1 ? 2 : 0;
			g.fillRect(TRACK_X - 12 + this.itemCounters[i] * (finishX - TRACK_X) / FINISH, y + lane / 2 - 10 - bob, 12, 20);
		}
		if (!this.active) {
			this.bigFont.drawString(g, String.valueOf(3 - this.totalTicks / 10), w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
			this.smallFont.drawString(g, texts[13], w / 2, TRACK_TOP + TRACK_HEIGHT + 6, Graphics.HCENTER | Graphics.TOP);
			this.smallFont.drawString(g, texts[14], w / 2, TRACK_TOP + TRACK_HEIGHT + 22, Graphics.HCENTER | Graphics.TOP);
		} else {
			this.smallFont.drawString(g, texts[this.flagOn ? 21 : 20], w / 2, 54, Graphics.HCENTER | Graphics.TOP);
			if (this.activeTicks < 10) {
				this.bigFont.drawString(g, texts[12], w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	final void drawGame(final Graphics g) {
		this.animFrame++;
		this.drawBackdrop(g);
		g.drawImage(this.pauseButtonImage, 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(this.nextButtonImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
	}

	final void drawOverlay(final Graphics g) {
		this.drawBackdrop(g);
		final int w = this.getWidth();
		final int h = this.getHeight();
		this.bigFont.drawString(g, texts[this.caught ? 6 : this.hasWon ? 4 : 5], w / 2, h / 2 - 24, Graphics.HCENTER | Graphics.TOP);
		this.smallFont.drawString(g, this.time(), w / 2, h / 2, Graphics.HCENTER | Graphics.TOP);
		this.smallFont.drawString(g, texts[19], w / 2, h / 2 + 20, Graphics.HCENTER | Graphics.TOP);
	}

	final void drawOptions(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		for (int i = 0; i < 2; i++) {
			final int y = OPTIONS_Y + i * OPTION_HEIGHT;
			if (i == this.selectedOption) {
				g.setColor(0x404080);
				g.fillRect(0, y, this.getWidth(), OPTION_HEIGHT);
			}
			this.bigFont.drawString(g, texts[2 + i], this.getWidth() / 2, y + 12, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** State 10, the tournament's screen: the next race and its runners. */
	final void drawLoading(final Graphics g) {
		final int w = this.getWidth();
		g.setColor(0);
		g.fillRect(0, 0, w, this.getHeight());
		this.bigFont.drawString(g, texts[18], w / 2, 40, Graphics.HCENTER | Graphics.TOP);
		this.bigFont.drawString(g, texts[0] + " " + (this.levelIndex + 1), w / 2, 100, Graphics.HCENTER | Graphics.TOP);
		final int n = this.runners();
		for (int i = 0; i < n; i++) {
			g.setColor(COLORS[i]);
			g.fillRect(w / 2 - 12 * n + 24 * i + 6, 150, 12, 20);
		}
		this.smallFont.drawString(g, texts[19], w / 2, 220, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(this.nextButtonImage, w, this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
	}

	final void drawScores(final Graphics g) {
		final int w = this.getWidth();
		g.setColor(0);
		g.fillRect(0, 0, w, this.getHeight());
		this.bigFont.drawString(g, texts[1], w / 2, 30, Graphics.HCENTER | Graphics.TOP);
		if (this.itemList.isEmpty()) {
			this.smallFont.drawString(g, texts[15], w / 2, 80, Graphics.HCENTER | Graphics.TOP);
		}
		for (int i = 0; i < this.itemList.size(); i++) {
			this.smallFont.drawString(g, (String) this.itemList.elementAt(i), w / 2, 80 + 20 * i, Graphics.HCENTER | Graphics.TOP);
		}
		g.drawImage(this.nextButtonImage, w, this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** State 15, the tournament's end. */
	final void drawIntro(final Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		this.bigFont.drawString(g, texts[this.hasWon ? 9 : 10], this.getWidth() / 2, this.getHeight() / 3, Graphics.HCENTER | Graphics.TOP);
	}

	final void drawGameOver(final Graphics g) {
		this.drawIntro(g);
		this.drawExitPrompt(g);
	}
}
