/*
 * Drives start-up, the menu and the help, sound and mode screens through Handset's emulator
 * events, and checks GameScreen fields, private fields read by reflection, and pixels from
 * screen(). The last test draws with BitmapFont alone on a small image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Start, the menu and the screens GameScreen drives, on a 240x320 touch handset. */
public class MenuTest extends Handset {
	// inside the menu's rows on a 240x320 screen: x from 150, y from 150 + 30 a row
	static final int ROW_X = 160, NEW_GAME_Y = 185, SOUND_Y = 245;

	@Test
	public void startShowsLogoSplashThenTheMenuInTheBigFont() {
		// Each distinct state seen before the menu, in the order seen, then the menu's state 8
		// that ended the wait.
		assertEquals(" 7 9 8", this.startStates.toString());
		assertEquals("PRACTICE", GameScreen.texts[17]);
		assertEquals("GREEN LIGHT", GameScreen.texts[21]);
		assertEquals(2, this.game.menuSelection);
		// NEW GAME's first letter, light on the black menu
		final int[] screen = screen();
		// Counts pixels in an 11 by 16 box whose blue channel is above 0x80, a cheap check for
		// light text.
		int light = 0;
		for (int y = 180; y < 196; y++) {
			for (int x = 150; x < 161; x++) {
				light += (screen[y * 240 + x] & 0xFF) > 0x80 ? 1 : 0;
			}
		}
		assertTrue(light > 10);
	}

	@Test
	public void menuMovesByKeysAndTaps() {
		key(DOWN);
		assertEquals(3, this.game.menuSelection);
		// Four steps down from row 3 wrap round: 3, 4, 5, 6, then 2.
		key(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8);
		assertEquals(2, this.game.menuSelection);
		key(UP);
		assertEquals("no CONTINUE row without a held race", 6, this.game.menuSelection);
		key(Canvas.KEY_NUM2, FIRE);
		assertEquals(5, this.game.state);
		key(FIRE);
		tap(ROW_X, SOUND_Y);
		assertEquals(4, this.game.state);
		tap(230, 310);
		tap(ROW_X, 20);
		assertEquals("a tap off the rows opens nothing", 8, this.game.state);
	}

	@Test
	public void helpAndAboutGoBackToTheMenu() {
		key(DOWN, FIRE);
		assertEquals(3, this.game.state);
		key(FIVE);
		assertEquals(8, this.game.state);
		tap(ROW_X, NEW_GAME_Y + 30);
		key(POUND);
		assertEquals(8, this.game.state);
		key(DOWN, DOWN, FIRE);
		assertEquals(5, this.game.state);
		tap(230, 310);
		assertEquals(8, this.game.state);
	}

	@Test
	public void soundStepsTheVolumeAndTurnsSoundOffAtZero() throws Exception {
		tap(ROW_X, SOUND_Y);
		assertEquals(4, this.game.state);
		// The bar is 16 pixels a level less 2, so level 5 gives 78 and level 1 gives 14; level 0
		// draws none.
		assertEquals(78, greenBar());
		for (int level = 4; level >= 0; level--) {
			key(LEFT);
			assertEquals(level, field("volumeLevel"));
			assertEquals(level == 0 ? 0 : 16 * level - 2, greenBar());
		}
		// Level 0 turns sound off, LEFT cannot go below it, and RIGHT turns sound on again.
		assertEquals(false, field("soundEnabled"));
		key(LEFT);
		assertEquals(0, field("volumeLevel"));
		key(RIGHT);
		assertEquals(true, field("soundEnabled"));
		key(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(5, field("volumeLevel"));
		tap(230, 310);
		assertEquals(8, this.game.state);
	}

	private Object field(final String name) throws Exception {
		final Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(this.game);
	}

	/** The pixels of the full volume bar that the sound screen shows. */
	private int greenBar() {
		final int[] screen = screen();
		int n = 0;
		for (int x = 0; x < 240; x++) {
			n += (screen[160 * 240 + x] & 0xFFFFFF) == 0x30C030 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void newGameOpensTheModeScreenAndItsNextButtonGoesBack() {
		// gameMode 1 is the first mode row and 2 the second; the bottom-right tap leaves the mode
		// screen.
		tap(ROW_X, NEW_GAME_Y);
		assertEquals(2, this.game.state);
		assertEquals("TOURNAMENT", GameScreen.texts[18]);
		key(DOWN);
		assertEquals(2, this.game.gameMode);
		key(UP);
		assertEquals(1, this.game.gameMode);
		tap(230, 310);
		assertEquals(8, this.game.state);
	}

	@Test
	public void exitEndsTheMidlet() {
		// UP from row 2 wraps to row 6; only the press is sent, since FIRE there ends the MIDlet.
		key(UP);
		press(FIRE);
		until(this::ended);
	}

	@Test
	public void bitmapFontPlacesTextByItsAnchor() {
		// glyph A red, glyph B blue, 10x4 each
		final int[] glyphs = new int[20 * 4];
		// Glyph A is the left 10 columns in red and glyph B the right 10 in blue, so a run's
		// colour names the glyph and its start gives its x.
		for (int i = 0; i < glyphs.length; i++) {
			glyphs[i] = i % 20 < 10 ? 0xFFFF0000 : 0xFF0000FF;
		}
		final BitmapFont font = new BitmapFont(Image.createRGBImage(glyphs, 20, 4, true), "AB", 0);
		assertEquals(6, font.getLineHeight());
		assertEquals("R@30 B@40", draw(font, "AB", 30, 10, Graphics.TOP | Graphics.LEFT, 10));
		// RIGHT ends the 20-pixel string at x 30, so it starts at 10; HCENTER puts its middle at
		// 30, so it starts at 20.
		assertEquals("R@10 B@20", draw(font, "AB", 30, 10, Graphics.TOP | Graphics.RIGHT, 10));
		assertEquals("R@20 B@30", draw(font, "AB", 30, 10, Graphics.TOP | Graphics.HCENTER, 10));
		// With BOTTOM at y 10 the glyphs sit above that line, so row 4 is sampled instead of row
		// 10.
		assertEquals("R@30 B@40", draw(font, "AB", 30, 10, Graphics.BOTTOM | Graphics.LEFT, 4));
		// Anchor 0 draws as TOP LEFT at x 0; the space still advances 10 pixels, which puts B at
		// 20.
		assertEquals("a character not in the charset draws nothing", "R@0 B@20", draw(font, "A B", 0, 0, 0, 0));
	}

	/** Where runs of red and blue start on row y after drawing the text on white. */
	private static String draw(final BitmapFont font, final String text, final int x, final int y, final int anchor, final int row) {
		final Image image = Image.createImage(60, 20);
		font.drawString(image.getGraphics(), text, x, y, anchor);
		final int[] line = new int[60];
		image.getRGB(line, 0, 60, 0, row, 60, 1);
		final StringBuilder runs = new StringBuilder();
		for (int i = 0; i < 60; i++) {
			final int c = line[i] & 0xFFFFFF;
			if ((c == 0xFF0000 || c == 0x0000FF) && (i == 0 || (line[i - 1] & 0xFFFFFF) != c)) {
				runs.append(runs.length() > 0 ? " " : "").append(c == 0xFF0000 ? "R@" : "B@").append(i);
			}
		}
		assertFalse(runs.length() == 0);
		return runs.toString();
	}
}
