/*
 * Abstract full-screen MIDP canvas that runs the front end of a game as a numeric state machine:
 * language choice, logo and splash, main menu, mode select, help, sound, about, pause and exit
 * prompts and the final screen, with game drawing and logic left to subclass hooks. The
 * constructor probes the language resources, loads images and bitmap fonts, calls loadAssets and
 * starts a thread on run(). That thread times the logo (7) and splash (9) screens and, in state 12
 * with no pending action, calls updateGame and repaints in a loop. paint() draws by state, while
 * keyPressed and pointerPressed change state, menuSelection, gameMode and the pause flags that
 * run() and paint() read. Three lazily created players share one volume level from 0 to 5, scaled
 * by 20 to VolumeControl's 0–100 range.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Subclasses provide the game itself through the abstract hooks; this class only decides when each
 * hook is called.
 */
public abstract class GameScreen extends GameCanvas implements Runnable {

	private Image rightArrowImage = null;
	private Image leftArrowImage = null;
	Image nextButtonImage = null;
	Image pauseButtonImage = null;
	/**
	 * Order matters because the menu keeps a 1-based selection and FIRE sets state to it, so entry
	 * i leads to state i+1; for example SOUND at index 3 gives state 4, the volume screen, and
	 * EXIT gives state 6, which quits.
	 */
	private String[] menuItems = new String[]{"CONTINUE", "NEW GAME", "HELP", "SOUND", "ABOUT", "EXIT"};
	/**
	 * Filled in order by loadStrings from the chosen language file; this class reads entries 7
	 * (exit prompt), 8 (pause text), 17 and 18 (mode labels).
	 */
	protected static final String[] texts;
	/**
	 * One resource path per language slot; the slot index also selects the display name in
	 * drawLanguageMenu, so both lists must keep the same order.
	 */
	private static String[] languageFiles;
	/**
	 * Compacted list of the slots whose files opened; only the first languageCount entries are
	 * valid, and the length of 5 matches the five display names.
	 */
	private int[] languageIndexes = new int[]{-1, -1, -1, -1, -1};
	private int languageCount = 0;
	private int screenWidth;
	BitmapFont smallFont;
	BitmapFont bigFont;
	private Thread gameThread;
	int tick = 0;
	// state, pendingAction and running are polled by run() on the game thread
	public volatile int state;
	private Player bgmPlayer = null;
	private Player sfxPlayer = null;
	private Player voicePlayer = null;
	GameData gameData;
	Vector itemList;
	Vector objectList;
	Timer timer;
	TimerTask timerTask;
	private Image volumeBarEmpty;
	private Image volumeBarFull;
	int animFrame = 0;
	int selectedOption = 0;
	/**
	 * 1-based main-menu row; 1 (CONTINUE) is reachable only while pendingAction is set, otherwise
	 * the range is 2 to 6.
	 */
	int menuSelection;
	int levelIndex;
	/**
	 * Steps from 0 to 5; times 20 gives the VolumeControl level, and times 16 gives the pixel
	 * width of the filled volume bar.
	 */
	private int volumeLevel = 5;
	/**
	 * 1 and 2 are the two mode rows; a tap that misses both rows sets 0, which means no choice.
	 */
	int gameMode = 1;

	/**
	 * Like the layout fields set at the start of the constructor, this uses the width reported
	 * before setFullScreenMode(true) is called.
	 */
	private int menuX = (this.getWidth() / 2) + 30;
	private int menuWidth;
	private int menuY;
	private int rowHeight;
	private int centerY;
	private int leftX;
	private int optionWidth;

	private boolean soundEnabled = true;
	boolean paused;
	/**
	 * While set, run() stops calling updateGame; in play it marks a pause, an exit prompt or an
	 * overlay, and in the menu it makes CONTINUE appear.
	 */
	volatile boolean pendingAction;
	/**
	 * Marks that the YES/NO exit prompt is showing, which changes what the star and pound keys and
	 * the bottom corners do.
	 */
	boolean confirmExit;
	private volatile boolean running = true;
	boolean finished = false;
	boolean hasWon = false;
	boolean hasLost = false;
	boolean returnRequested = false;
	boolean restartRequested = false;
	/**
	 * Records whether the last menu paint included CONTINUE, so a tap on the first row counts only
	 * when that row was visible.
	 */
	private boolean menuOpened = false;
	public Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private Font menuFont;
	private VolumeControl bgmVolume;
	private VolumeControl sfxVolume;
	private VolumeControl voiceVolume;
	private int languageChoice;
	private int scrollOffset;

	public GameScreen() {
		super(false);
		this.menuWidth = this.getWidth() - this.menuX;
		this.menuY = this.getHeight() / 2 - 10;
		this.rowHeight = 30;
		this.centerY = this.getHeight() / 2;
		this.leftX = this.getWidth() / 2 - 20;
		this.optionWidth = this.getWidth() - this.leftX;
		this.menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		this.setFullScreenMode(true);
		this.screenWidth = this.getWidth();
		this.loadLanguages();
		// With exactly one language its strings are already loaded, so the language menu is
		// skipped and the logo comes first; run() repeats this same choice.
		if (this.languageCount == 1) {
			this.state = 7;
		} else {
			this.state = 11;
		}

		this.gameData = new GameData();
		this.itemList = new Vector();
		this.objectList = new Vector();

		// A failure here is only printed, and any image not yet loaded stays null.
		try {
			this.volumeBarEmpty = Image.createImage("/vol0.png");
			this.volumeBarFull = Image.createImage("/vol1.png");
			this.rightArrowImage = Image.createImage("/right.png");
			this.leftArrowImage = Image.createImage("/left.png");
			this.nextButtonImage = Image.createImage("/fire1.png");
			this.pauseButtonImage = Image.createImage("/pause1.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The character string gives the order of glyphs in the font image; if loading fails,
			// the failure is swallowed and the font field stays null.
			this.smallFont = new BitmapFont(Image.createImage("/lan/font_small.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
			this.bigFont = new BitmapFont(Image.createImage("/lan/font_big.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&\'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);
		} catch (Exception ex) {
		}

		// Starts the highlight on NEW GAME, since CONTINUE is hidden until a game is pending.
		this.menuSelection = 2;
		this.loadAssets();
		// The thread starts at the end of this constructor, before any subclass constructor body
		// runs.
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	/**
	 * Reads exactly texts.length strings with DataInputStream.readUTF, each a 2-byte length
	 * followed by modified UTF-8. A read failure stops the loop, so earlier entries keep their new
	 * values and later ones keep their old values.
	 */
	private void loadStrings(final String filename) {
		InputStream is = null;
		try {
			is = this.getClass().getResourceAsStream(filename);
			final DataInputStream dis = new DataInputStream(is);
			for (int i = 0; i < GameScreen.texts.length; ++i) {
				GameScreen.texts[i] = dis.readUTF();
			}
		} catch (Exception ignored) {
		} finally {
			try {
				// For a missing resource the stream is null, and the exception from close is
				// caught here.
				is.close();
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Opens each slot and reads one byte. A missing resource gives a null stream and a slot past
	 * the end of languageFiles throws, and either failure lands in the catch and skips the slot.
	 */
	private void loadLanguages() {
		// probe each language slot; missing files throw and are skipped
		for (int i = 0; i < this.languageIndexes.length; ++i) {
			try {
				final InputStream is = this.getClass().getResourceAsStream(GameScreen.languageFiles[i]);
				is.read();
				is.close();
			} catch (Exception ign) {
				continue;
			}
			// Only slots whose probe succeeded reach this line, so the list stays packed from
			// index 0.
			this.languageIndexes[this.languageCount++] = i;
		}
		// With a single language, its strings are loaded now because the language menu that would
		// load them is skipped.
		if (this.languageCount == 1) {
			this.loadStrings(GameScreen.languageFiles[this.languageIndexes[0]]);
		}
	}

	/**
	 * Draws the names of the available slots in rows 30 pixels apart, starting a quarter of the
	 * way down, and places the highlight image on row languageChoice.
	 */
	private void drawLanguageMenu(final Graphics g) {
		try {
			final String[] lang = {
				"English",
				"Deutsch",
				"Espa\u00f1ol",
				"Italiano",
				"Fran\u00E7ais"
			};
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			g.setColor(0);
			g.drawImage(Image.createImage("/helpscreen.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
			for (int i = 0; i < this.languageCount; ++i) {
				g.drawString(lang[this.languageIndexes[i]], this.screenWidth / 2, this.getHeight() / 4 + 30 * i, Graphics.HCENTER | Graphics.TOP);
			}
			g.drawImage(Image.createImage("/menuRect.png"), 0, this.getHeight() / 4 + 30 * this.languageChoice - this.menuFont.getHeight() / 2 + 5, 0);
			// Requests another paint at once, so this screen keeps redrawing while state 11 lasts.
			this.repaint();
		} catch (Exception ex) {
		}
	}

	/**
	 * Creates and realizes the MIDI player only on the first call; later calls do nothing while it
	 * exists, even with another resource. Playback begins only when resumeBgm starts it, and the
	 * volume is set from volumeLevel, so level 3 gives 60.
	 */
	public final void playBgm(final String resource) {
		try {
			if (null == this.bgmPlayer) {
				this.bgmPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/" + resource), "audio/midi");
				this.bgmPlayer.realize();
				this.bgmVolume = (VolumeControl) this.bgmPlayer.getControl("VolumeControl");
				this.bgmVolume.setLevel(this.volumeLevel * 20);
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lazy pattern as playBgm for a WAV effect; only the first resource passed is ever
	 * loaded.
	 */
	public final void playSfx(final String resource) {
		try {
			if (null == this.sfxPlayer) {
				this.sfxPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/" + resource), "audio/x-wav");
				this.sfxPlayer.realize();
				this.sfxVolume = (VolumeControl) this.sfxPlayer.getControl("VolumeControl");
				this.sfxVolume.setLevel(this.volumeLevel * 20);
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same lazy pattern as playBgm for the voice WAV player.
	 */
	public final void playVoice(final String path) {
		try {
			if (null == this.voicePlayer) {
				this.voicePlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/sound/" + path), "audio/x-wav");
				this.voicePlayer.realize();
				this.voiceVolume = (VolumeControl) this.voicePlayer.getControl("VolumeControl");
				this.voiceVolume.setLevel(this.volumeLevel * 20);
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With sound disabled this stops the music instead of starting it; with no player yet it does
	 * nothing.
	 */
	public final void resumeBgm() {
		try {
			if (!this.soundEnabled) {
				if (this.bgmPlayer != null) {
					this.bgmPlayer.stop();
				}
			} else {
				if (this.bgmPlayer == null) {
					return;
				}
				this.bgmPlayer.start();
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same rule as resumeBgm, applied to the effects player.
	 */
	public final void resumeSfx() {
		try {
			if (!this.soundEnabled) {
				if (this.sfxPlayer != null) {
					this.sfxPlayer.stop();
				}
			} else {
				if (this.sfxPlayer == null) {
					return;
				}
				this.sfxPlayer.start();
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Same rule as resumeBgm, applied to the voice player.
	 */
	public final void resumeVoice() {
		try {
			if (!this.soundEnabled) {
				if (this.voicePlayer != null) {
					this.voicePlayer.stop();
				}
			} else {
				if (this.voicePlayer == null) {
					return;
				}
				this.voicePlayer.start();
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
	}

	public final void stopBgm() {
		try {
			if (this.bgmPlayer != null) {
				this.bgmPlayer.stop();
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stopSfx() {
		try {
			if (this.sfxPlayer != null) {
				this.sfxPlayer.stop();
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopVoice() {
		try {
			if (this.voicePlayer != null) {
				this.voicePlayer.stop();
			}
		} catch (MediaException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public abstract void startGame();

	abstract void initLevel();

	/**
	 * Draws according to state. Some branches also change state or call repaint() themselves, so
	 * they keep redrawing without any input.
	 */
	public void paint(final Graphics g) {
		switch (this.state) {
			// CONTINUE from the menu. When a game is pending, this calls prepareGame, onLevelEnd
			// and resumeGame in that order, then clears the restart counters if a restart was
			// requested.
			case 1: {
				this.stopBgm();
				this.returnRequested = false;
				this.state = 12;
				if (this.pendingAction) {
					this.prepareGame();
					this.onLevelEnd();
					this.pendingAction = false;
					this.resumeGame();
					if (this.restartRequested) {
						this.restartRequested = false;
						this.tick = 0;
						this.animFrame = 0;
					}
				}
				this.repaint();
				break;
			}
			case 8: {
				try {
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, this.getWidth(), this.getHeight());
					g.drawImage(Image.createImage("/helpscreen.png"), 0, 0, 0);
					System.out.println("menu count==========" + this.menuSelection);
					// A pointer miss leaves menuSelection at 0; this puts it back on the first
					// visible row, 1 with CONTINUE shown and 2 without.
					if (this.menuOpened) {
						if (this.menuSelection == 0) {
							this.menuSelection = 1;
						}
					} else if (this.menuSelection == 0) {
						this.menuSelection = 2;
					}

					if (this.pendingAction) {
						this.menuOpened = true;
						// Row i is drawn at menuY + i*rowHeight, the same bands pointerPressed
						// tests for selection i+1. The loop without CONTINUE starts at 1, so the
						// other rows keep their positions.
						for (int i = 0; i < this.menuItems.length; ++i) {
							this.bigFont.drawString(g, this.menuItems[i], this.menuX, this.menuY + i * this.rowHeight, 0);
						}
					} else {
						this.menuOpened = false;
						for (int i = 1; i < this.menuItems.length; ++i) {
							this.bigFont.drawString(g, this.menuItems[i], this.menuX, this.menuY + i * this.rowHeight, 0);
						}
					}
					System.out.println("menucount=======" + this.menuSelection);
					this.updateMenu();
					this.repaint();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			case 11: {
				this.drawLanguageMenu(g);
				break;
			}
			// Logo screen; run() moves on to the splash after 3.5 seconds.
			case 7: {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				try {
					g.drawImage(Image.createImage("/logo.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case 9: {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				try {
					g.drawImage(Image.createImage("/splash.png"), 0, 0, 0);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				break;
			}
			case 10: {
				this.drawLoading(g);
				break;
			}
			// Mode select; the two labels come from the loaded language strings.
			case 2: {
				try {
					final String[] menuOptions = {
						texts[17],
						texts[18]
					};
					g.setColor(0, 0, 0);
					g.fillRect(0, 0, this.getWidth(), this.getHeight());
					g.drawImage(Image.createImage("/menu.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					this.bigFont.drawString(g, "SELECT MODE", this.getWidth() / 2 + 30, 100, Graphics.HCENTER | Graphics.VCENTER);
					for (int j = 0; j < menuOptions.length; ++j) {
						this.smallFont.drawString(g, menuOptions[j], this.leftX, this.centerY + j * this.rowHeight, Graphics.TOP | Graphics.LEFT);
					}
					g.drawImage(this.nextButtonImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
					break;
				} catch (Exception e3) {
					e3.printStackTrace();
					break;
				}
			}
			case 3: {
				try {
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, this.getWidth(), this.getHeight());
					g.setColor(0);
					g.drawImage(Image.createImage("/bg03.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(Image.createImage("/help.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(this.nextButtonImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
					break;
				} catch (Exception e3) {
					break;
				}
			}
			// The clip starts one fifth of the empty bar's width left of centre and is
			// 16*volumeLevel wide, so only part of the full bar shows; level 3 reveals 48 pixels.
			case 4: {
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, this.getWidth(), this.getHeight());
				try {
					g.setColor(0);
					g.drawImage(Image.createImage("/bg03.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(Image.createImage("/sound.png"), this.getWidth() / 2, 0, Graphics.TOP | Graphics.HCENTER);
					g.drawImage(Image.createImage("/vol.png"), this.getWidth() / 2 - this.volumeBarEmpty.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(this.volumeBarEmpty, this.getWidth() / 2 + this.volumeBarEmpty.getWidth() / 3, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(this.nextButtonImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
					g.drawImage(Image.createImage("/right.png"), this.getWidth(), this.getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
					g.drawImage(Image.createImage("/left.png"), 0, this.getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);
					g.setClip(this.getWidth() / 2 - this.volumeBarEmpty.getWidth() / 5, this.getHeight() / 2 - 25, 16 * this.volumeLevel, 55);
					g.drawImage(this.volumeBarFull, this.getWidth() / 2 + this.volumeBarEmpty.getWidth() / 3, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					this.repaint();
					break;
				} catch (Exception e3) {
					e3.printStackTrace();
					break;
				}
			}
			case 5: {
				try {
					g.drawImage(Image.createImage("/bg03.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(Image.createImage("/about.png"), this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					g.drawImage(this.nextButtonImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
					break;
				} catch (Exception e3) {
					e3.printStackTrace();
					break;
				}
			}
			// In-play screen with sub-states: no pending action draws the game, a pause draws the
			// pause text, confirmExit draws the YES/NO prompt, and any other pending action draws
			// the subclass overlay.
			case 12: {
				if (!this.pendingAction) {
					this.drawGame(g);
				} else if (this.paused && this.pendingAction & !this.confirmExit) {
					try {
						this.drawBackdrop(g);
						this.bigFont.drawString(g, GameScreen.texts[8], this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
					} catch (Exception e4) {
					}
				} else if (this.confirmExit) {
					try {
						if (this.paused || this.confirmExit) {
							this.drawBackdrop(g);
						}
						this.drawExitPrompt(g);
						this.repaint();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				} else if (this.pendingAction) {
					this.drawOverlay(g);
				}
				break;
			}
			// The final screen; confirmExit picks drawGameOver over drawIntro.
			case 15: {
				if (this.confirmExit) {
					this.drawGameOver(g);
				} else {
					this.drawIntro(g);
				}
				break;
			}
			// Reached by choosing EXIT, which is the sixth menu row.
			case 6: {
				this.quitGame();
				break;
			}
			case 13: {
				this.drawScores(g);
				break;
			}
			case 14: {
				this.drawOptions(g);
				break;
			}
		}
	}

	/**
	 * The exit prompt, drawn over the race (state 12) and over the final screen (state 15).
	 */
	final void drawExitPrompt(final Graphics g) {
		this.bigFont.drawString(g, GameScreen.texts[7], this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		// NO sits bottom-left and YES bottom-right, matching the star key and bottom-left tap that
		// resume, and the pound key and bottom-right tap that quit.
		this.bigFont.drawString(g, "NO", 0, this.getHeight() - this.bigFont.getLineHeight(), Graphics.TOP | Graphics.LEFT);
		this.bigFont.drawString(g, "YES", this.getWidth(), this.getHeight() - this.bigFont.getLineHeight(), Graphics.TOP | Graphics.RIGHT);
	}

	abstract void drawOverlay(final Graphics g);

	abstract void resumeGame();

	abstract void prepareGame();

	abstract void drawIntro(final Graphics g);

	abstract void drawOptions(final Graphics g);

	abstract void drawLoading(final Graphics g);

	abstract void drawScores(final Graphics g);

	abstract void drawBackdrop(final Graphics g);

	abstract void updateMenu();

	abstract void loadAssets();

	abstract void resetState();

	abstract void drawGame(final Graphics g);

	/**
	 * Stops all three players, then calls resetState and clears running so run() leaves its loop.
	 * If resetState throws, running stays true, yet onExit is still called.
	 */
	private void quitGame() {
		this.stopBgm();
		this.stopSfx();
		this.stopVoice();
		this.paused = false;
		try {
			this.resetState();
			this.running = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.onExit();
	}

	abstract void drawGameOver(final Graphics g);

	abstract void onExit();

	abstract void onPause();

	abstract void onReturnToMenu();

	abstract void onLevelEnd();

	/**
	 * Music resumes on return only for menu-type screens (8, 2, 10, 13, 4, 3, 5); during play it
	 * stays stopped until the game is resumed.
	 */
	public void showNotify() {
		try {
			if (this.state != 8 && this.state != 2 && this.state != 10 && this.state != 13 && this.state != 4 && this.state != 3 && this.state != 5) {
				return;
			}
			this.resumeBgm();
		} catch (Exception ignored) {
		}
	}

	/**
	 * When the canvas is hidden during play, finished or not, this sets pendingAction and
	 * confirmExit, so run() stops updating and the player comes back to the exit prompt. All
	 * existing players are then stopped.
	 */
	public void hideNotify() {
		try {
			if (this.state == 14) {
				this.state = 12;
			}
			if (this.state == 15) {
				this.confirmExit = true;
			}
			if (this.state == 12 && !this.finished) {
				this.pendingAction = true;
				this.confirmExit = true;
				this.resetState();
			}
			if (this.state == 12 && this.finished) {
				this.drawBackdrop(this.getGraphics());
				this.pendingAction = true;
				this.confirmExit = true;
				this.resetState();
			}
			if (this.bgmPlayer != null) {
				this.stopBgm();
			}
			if (this.sfxPlayer != null) {
				this.stopSfx();
			}
			if (this.voicePlayer != null) {
				this.stopVoice();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hit-tests the tap against the regions of the current screen.
	 */
	public void pointerPressed(final int mx, final int my) {
		System.out.println("c=============" + mx);
		switch (this.state) {
			case 8: {
				System.out.println("x===========" + mx);
				// A first-row hit sets state 1 directly. The band chain below then sets
				// menuSelection to 0, which the later check ignores, so state stays 1.
				if (this.menuOpened && mx >= this.menuX && mx < this.menuX + this.menuWidth && my >= this.menuY && my < this.menuY + this.rowHeight) {
					this.menuSelection = 1;
					this.state = this.menuSelection;
				}
				// Rows are rowHeight tall from menuY. For example, with menuY 150, a tap at y 215
				// falls in [210, 240), giving selection 3 and then state 3, the help screen.
				if (mx >= this.menuX && mx < this.menuX + this.menuWidth && my >= this.menuY + this.rowHeight && my < this.menuY + 2 * this.rowHeight) {
					this.menuSelection = 2;
				} else if (mx >= this.menuX && mx < this.menuX + this.menuWidth && my >= this.menuY + 2 * this.rowHeight && my < this.menuY + 3 * this.rowHeight) {
					this.menuSelection = 3;
				} else if (mx >= this.menuX && mx < this.menuX + this.menuWidth && my >= this.menuY + 3 * this.rowHeight && my < this.menuY + 4 * this.rowHeight) {
					this.menuSelection = 4;
				} else if (mx >= this.menuX && mx < this.menuX + this.menuWidth && my >= this.menuY + 4 * this.rowHeight && my < this.menuY + 5 * this.rowHeight) {
					this.menuSelection = 5;
				} else if (mx >= this.menuX && mx < this.menuX + this.menuWidth && my >= this.menuY + 5 * this.rowHeight && my < this.menuY + 6 * this.rowHeight) {
					this.menuSelection = 6;
				} else {
					this.menuSelection = 0;
				}
				System.out.println("state==================" + this.state);
				if (this.menuSelection > 0) {
					this.state = this.menuSelection;
					System.out.println("state==================" + this.state);
				}
				this.repaint();
				return;
			}
			case 4: {
				// The arrow hit zones are 40 pixels wider than the arrow images and 80 pixels tall
				// around the middle. They reuse the key path through KEY_NUM4 and KEY_NUM6,
				// relying on getGameAction to map those to LEFT and RIGHT.
				if (mx > 0 && mx < this.leftArrowImage.getWidth() + 40 && my > this.getHeight() / 2 - 40 && my < this.getHeight() / 2 + 40) {
					this.keyPressed(Canvas.KEY_NUM4);
				}
				if (mx > this.getWidth() - this.rightArrowImage.getWidth() - 40 && mx < this.getWidth() && my > this.getHeight() / 2 - 40 && my < this.getHeight() / 2 + 40) {
					this.keyPressed(Canvas.KEY_NUM6);
					return;
				}
				// The next-button zone is twice the button image's width and height, measured from
				// the bottom-right corner.
				if (mx > this.getWidth() - 2 * this.nextButtonImage.getWidth() && mx < this.getWidth() && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight()) {
					this.state = 8;
					return;
				}
				break;
			}
			case 3:
			case 5: {
				if (mx > this.getWidth() - 2 * this.nextButtonImage.getWidth() && mx < this.getWidth() && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight()) {
					this.state = 8;
					return;
				}
				break;
			}
			case 2: {
				this.handlePointerAction(mx, my);
				if (mx >= this.leftX && mx < this.leftX + this.optionWidth && my >= this.menuY && my < this.menuY + this.rowHeight) {
					System.out.println("practise============");
					this.gameMode = 1;
				} else if (mx >= this.leftX && mx < this.leftX + this.optionWidth && my >= this.menuY + this.rowHeight && my < this.menuY + 2 * this.rowHeight) {
					System.out.println("tournament============");
					this.gameMode = 2;
				} else {
					this.gameMode = 0;
				}
				if (mx > this.getWidth() - 2 * this.nextButtonImage.getWidth() && mx < this.getWidth() && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight()) {
					this.state = 8;
				}
				// A tap on a mode row starts at once: mode 1 starts at level 0 in state 12, and
				// mode 2 goes to state 10.
				if (this.gameMode > 0) {
					if (this.gameMode == 1) {
						this.levelIndex = 0;
						this.stopBgm();
						this.initLevel();
						this.startGame();
						if (this.pendingAction) {
							this.pendingAction = false;
						}
						this.state = 12;
					} else {
						this.selectedOption = 0;
						this.state = 10;
					}
				}
				this.repaint();
				return;
			}
			case 10: {
				this.handlePointerAction(mx, my);
				if (mx > this.getWidth() - 2 * this.nextButtonImage.getWidth() && mx < this.getWidth() && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight()) {
					this.state = 2;
				}
				this.repaint();
				return;
			}
			case 15: {
				// Any tap inside the screen returns to the menu with NEW GAME selected; the corner
				// checks below still run afterwards in the same call.
				if (mx > 0 && mx < this.getWidth() && my > 0 && my < this.getHeight()) {
					this.menuSelection = 2;
					this.stopSfx();
					this.stopVoice();
					this.state = 8;
					this.repaint();
				}
				if (mx > this.getWidth() - 3 * this.nextButtonImage.getWidth() / 2 && mx < this.getWidth() && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight() && this.confirmExit) {
					this.quitGame();
					this.repaint();
				}
				if (mx < 3 * this.nextButtonImage.getWidth() / 2 && mx > 0 && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight() && this.confirmExit) {
					this.confirmExit = false;
					this.state = 15;
					this.repaint();
					return;
				}
				break;
			}
			case 12: {
				if (!this.finished) {
					// The bottom-left zone, 1.5 button widths by 2 heights, does what the star key
					// does: it resumes from the exit prompt, or toggles pause.
					if (mx < 3 * this.nextButtonImage.getWidth() / 2 && mx > 0 && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight()) {
						if (this.confirmExit) {
							this.resumeGame();
							this.pendingAction = false;
							this.paused = false;
							this.confirmExit = false;
							this.repaint();
						} else if (!this.paused) {
							this.paused = true;
							this.pendingAction = true;
							this.stopBgm();
							this.stopSfx();
							this.stopVoice();
							this.resetState();
							this.repaint();
						} else if (this.paused) {
							this.paused = false;
							this.pendingAction = false;
							this.resumeGame();
							this.repaint();
						}
					}
					// The bottom-right zone does what the pound key does: it quits from the exit
					// prompt, or otherwise suspends the game and returns to the menu with
					// pendingAction set so CONTINUE appears.
					if (mx > this.getWidth() - 3 * this.nextButtonImage.getWidth() / 2 && mx < this.getWidth() && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight()) {
						if (this.confirmExit) {
							System.out.println("hide pound=------------");
							this.quitGame();
							this.repaint();
						} else if (!this.finished) {
							this.onPause();
							this.pendingAction = true;
							this.resetState();
							this.stopSfx();
							this.stopVoice();
							this.stopBgm();
							this.returnRequested = true;
							this.onReturnToMenu();
							this.state = 8;
							this.repaint();
						}
					}
				}
				// While an unfinished game is paused or prompting, the tap is not passed on to the
				// subclass.
				if (this.pendingAction && !this.finished) {
					break;
				}
				this.handlePointerAction(mx, my);
				this.repaint();
				return;
			}
			case 13: {
				this.handlePointerAction(mx, my);
				if (mx > this.getWidth() - 2 * this.nextButtonImage.getWidth() && mx < this.getWidth() && my > this.getHeight() - 2 * this.nextButtonImage.getHeight() && my < this.getHeight()) {
					this.state = 10;
				}
				this.repaint();
				return;
			}
			case 14: {
				this.handlePointerAction(mx, my);
				this.repaint();
				break;
			}
		}
	}

	/**
	 * First handles the language menu and the in-play star and pound keys, then runs the per-state
	 * switch. That switch sees any state set by the first block, so one key can act in the new
	 * state.
	 */
	public void keyPressed(final int key) {
		final int action = this.getGameAction(key);
		try {
			if (this.state == 11) {
				if (action == Canvas.DOWN) {
					if (this.languageChoice > GameScreen.languageFiles.length - 2) {
						this.languageChoice = 0;
					} else {
						++this.languageChoice;
					}
				}
				if (action == Canvas.UP) {
					if (--this.languageChoice < 0) {
						this.languageChoice = GameScreen.languageFiles.length - 1;
					}
				}
				if (action == Canvas.FIRE) {
					// languageChoice indexes the compacted list, so it maps a visible row back to
					// its slot and file.
					this.loadStrings(GameScreen.languageFiles[this.languageIndexes[this.languageChoice]]);
					this.state = 7;
				}
			}
			if (this.state == 12) {
				if (!this.finished) {
					if (key == Canvas.KEY_STAR) {
						try {
							if (this.confirmExit) {
								this.resumeGame();
								this.pendingAction = false;
								this.paused = false;
								this.confirmExit = false;
								this.repaint();
							} else if (!this.paused) {
								this.paused = true;
								this.pendingAction = true;
								this.stopBgm();
								this.stopSfx();
								this.stopVoice();
								this.resetState();
								this.repaint();
							} else if (this.paused) {
								this.paused = false;
								this.pendingAction = false;
								this.resumeGame();
								this.repaint();
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					if (key == Canvas.KEY_POUND) {
						if (this.confirmExit) {
							this.quitGame();
							this.repaint();
						} else if (!this.finished) {
							this.onPause();
							this.pendingAction = true;
							this.resetState();
							this.stopSfx();
							this.stopVoice();
							this.stopBgm();
							this.returnRequested = true;
							this.onReturnToMenu();
							this.state = 8;
							this.repaint();
						}
					}
				} else {
					if (key == Canvas.KEY_STAR && this.confirmExit) {
						this.pendingAction = true;
						this.finished = true;
						this.confirmExit = false;
						this.repaint();
					}
					if (key == Canvas.KEY_POUND && this.confirmExit) {
						this.quitGame();
						this.repaint();
					}
				}
			}
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		switch (this.state) {
			case 8: {
				// DOWN wraps from 6 back to the first visible row, which is 1 with CONTINUE shown
				// and 2 without.
				if (action == Canvas.DOWN || key == Canvas.KEY_NUM8) {
					if (this.pendingAction) {
						if (this.menuSelection > this.menuItems.length - 1) {
							this.menuSelection = 1;
						} else {
							++this.menuSelection;
						}
					} else if (this.menuSelection > this.menuItems.length - 1) {
						this.menuSelection = 2;
					} else {
						++this.menuSelection;
					}
				}
				// UP wraps from the first visible row back to 6, the EXIT row.
				if (action == Canvas.UP || key == Canvas.KEY_NUM2) {
					--this.menuSelection;
					if (this.pendingAction) {
						if (this.menuSelection <= 0) {
							this.menuSelection = this.menuItems.length;
						}
					} else if (this.menuSelection < 2) {
						this.menuSelection = this.menuItems.length;
					}
				}
				// Selecting NEW GAME also resets gameMode to 1, so the mode screen starts on its
				// first row.
				if (action == Canvas.FIRE || key == Canvas.KEY_NUM5) {
					if (this.menuSelection == 2) {
						this.gameMode = 1;
					}
					this.state = this.menuSelection;
				}
				this.repaint();
				return;
			}
			case 10: {
				this.handleKeyAction(key);
				return;
			}
			case 2: {
				this.handleKeyAction(key);
				// gameMode cycles between 1 and 2 in both directions.
				if (action == Canvas.DOWN || key == Canvas.KEY_NUM8) {
					if (this.gameMode < 2) {
						++this.gameMode;
					} else {
						this.gameMode = 1;
					}
				}
				if (action == Canvas.UP || key == Canvas.KEY_NUM2) {
					if (this.gameMode > 1) {
						--this.gameMode;
					} else {
						this.gameMode = 2;
					}
				}
				if (action == Canvas.FIRE || key == Canvas.KEY_NUM5) {
					if (this.gameMode == 1) {
						this.levelIndex = 0;
						this.stopBgm();
						this.initLevel();
						this.startGame();
						if (this.pendingAction) {
							this.pendingAction = false;
						}
						this.state = 12;
					} else {
						this.selectedOption = 0;
						this.state = 10;
					}
				}
				this.repaint();
				return;
			}
			case 13: {
				this.handleKeyAction(key);
				this.repaint();
				return;
			}
			case 3: {
				if (action == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == Canvas.KEY_POUND) {
					this.state = 8;
					this.repaint();
				}
				if (action == Canvas.UP) {
					++this.scrollOffset;
					return;
				}
				if (action == Canvas.DOWN) {
					return;
				}
				break;
			}
			case 15: {
				if (action == Canvas.FIRE) {
					this.menuSelection = 2;
					this.stopSfx();
					this.stopVoice();
					this.state = 8;
					this.repaint();
				}
				if (key == Canvas.KEY_POUND && this.confirmExit) {
					this.quitGame();
					this.repaint();
				}
				if (key == Canvas.KEY_STAR && this.confirmExit) {
					this.confirmExit = false;
					this.state = 15;
					this.repaint();
					return;
				}
				break;
			}
			case 12: {
				if (!this.pendingAction || this.finished) {
					this.handleKeyAction(key);
				}
				this.repaint();
				return;
			}
			case 14: {
				this.handleKeyAction(key);
				this.repaint();
				break;
			}
			case 4: {
				if (action == Canvas.FIRE || key == Canvas.KEY_POUND) {
					this.state = 8;
					this.repaint();
				}
				// Each step changes all existing players by 20. Reaching 0 turns sound off and
				// stops every player.
				if (action == Canvas.LEFT) {
					if (this.volumeLevel > 0) {
						--this.volumeLevel;
						if (this.bgmPlayer != null) {
							this.bgmVolume.setLevel(this.volumeLevel * 20);
						}
						if (this.sfxPlayer != null) {
							this.sfxVolume.setLevel(this.volumeLevel * 20);
						}
						if (this.voicePlayer != null) {
							this.voiceVolume.setLevel(this.volumeLevel * 20);
						}
					}
					if (this.volumeLevel == 0) {
						try {
							this.soundEnabled = false;
							this.stopBgm();
							this.stopSfx();
							this.stopVoice();
						} catch (Exception e3) {
							e3.printStackTrace();
						}
					}
					this.state = 4;
					this.repaint();
					return;
				}
				// Raising the level turns sound back on and restarts the music before the step, so
				// going from 0 to 1 plays at level 20.
				if (action == Canvas.RIGHT) {
					if (this.volumeLevel < 5) {
						this.soundEnabled = true;
						this.resumeBgm();
						++this.volumeLevel;
						if (this.bgmPlayer != null) {
							this.bgmVolume.setLevel(this.volumeLevel * 20);
						}
						if (this.sfxPlayer != null) {
							this.sfxVolume.setLevel(this.volumeLevel * 20);
						}
						if (this.voicePlayer != null) {
							this.voiceVolume.setLevel(this.volumeLevel * 20);
						}
					}
					this.state = 4;
					this.repaint();
					return;
				}
				break;
			}
			case 5: {
				if (action == Canvas.FIRE || key == Canvas.KEY_NUM5 || key == Canvas.KEY_POUND) {
					this.state = 8;
					this.repaint();
				}
				if (action == Canvas.UP && 0 * this.scrollOffset > 0) {
					--this.scrollOffset;
					return;
				}
				if (action == Canvas.DOWN) {
					if (0 * this.scrollOffset < 0) {
						++this.scrollOffset;
						return;
					}
					break;
				} else {
					break;
				}
			}
		}
	}

	abstract void handleKeyAction(final int key);

	abstract void handlePointerAction(final int mx, final int my);

	/**
	 * An interrupt is printed and the method returns early.
	 */
	public void sleepMs(final int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Game-thread loop that runs until quitGame clears running; while pendingAction is set the
	 * loop body does nothing.
	 */
	public void run() {
		if (this.languageCount == 1) {
			this.state = 7;
		} else {
			this.state = 11;
		}
		while (this.running) {
			if (!this.pendingAction) {
				// These are separate ifs, so after the logo wait sets state 9, the splash wait
				// follows in the same pass and leads to the menu.
				if (this.state == 7) {
					this.sleepMs(3500);
					this.state = 9;
					this.repaint();
				}
				if (this.state == 9) {
					this.sleepMs(2500);
					this.state = 8;
					this.repaint();
				}
				// sleepMs(0) adds no delay, so the frame rate depends on how long updateGame and
				// the repaint request take.
				if (this.state == 12 && !this.pendingAction) {
					this.updateGame();
					this.repaint();
					this.sleepMs(0);
				}
			}
		}
	}

	abstract void updateGame();

	/**
	 * Releases reach the subclass only during active, unpaused play.
	 */
	protected void keyReleased(final int key) {
		if (this.state == 12 && !this.pendingAction) {
			this.handleKeyRelease(key);
			this.repaint();
		}
	}

	public void pointerReleased(final int mx, final int my) {
		if (this.state == 12 && !this.pendingAction) {
			this.handlePointerRelease(mx, my);
			this.repaint();
		}
	}

	abstract void handleKeyRelease(final int key);

	abstract void handlePointerRelease(final int mx, final int my);

	static {
		// loadStrings reads exactly this many strings from the language file.
		texts = new String[22];
		// Only one slot exists here. loadLanguages' probes of slots 1 to 4 throw and are skipped,
		// so with this file present languageCount is 1 and the language menu is bypassed.
		GameScreen.languageFiles = new String[]{
			"/lan/lang.en"
		};
	}
}
