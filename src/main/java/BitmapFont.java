import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private Image image;
	private String charset;
	private int charHeight;
	private int charWidth;
	private int spacing = 2;
	private int offsetY;
	
	/**
	 * Create a new Bitmap font.
	 *
	 * @param image The image which should be a single line of characters.
	 * @param charset The characters in the image.
	 * All characters must have the same width.
	 * @param offsetY The vertical offset of the glyphs.
	 */
	public BitmapFont(Image image, String charset, int offsetY){
		// Glyph width is image width divided by the number of characters, using integer division:
		// a 95-pixel image with 10 characters gives 9-pixel glyphs, and the 5 leftover pixels are
		// never shown.
		charWidth = image.getWidth() / charset.length();
		charHeight = image.getHeight();
		this.image = image;
		this.charset = charset;
		this.offsetY = offsetY;
	}
	
	public final int getLineHeight() {
		return charHeight + spacing;
	}
	
	public final void drawString(Graphics g, String aText, int anX, int anY, int anAnchor) {
		char[] chars = aText.toCharArray();
		int xo = anX;
		int yo = anY;
		// determine where to draw text based on the anchoring supplied
		int sw = aText.length() * charWidth;
		if ((anAnchor & Graphics.LEFT) != Graphics.LEFT) {
			if ((anAnchor & Graphics.RIGHT) == Graphics.RIGHT) {
				xo = anX - sw;
			}
			else if ((anAnchor & Graphics.HCENTER) == Graphics.HCENTER) {
				xo = anX - (sw / 2);
			}
		}

		if ((anAnchor & Graphics.TOP) != Graphics.TOP && (anAnchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
			// BOTTOM lifts by line height, which includes the spacing below the glyphs.
			yo = anY - getLineHeight();
		}
		
		// save the previous clip rect
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		// loop through and print each character of the specified string
		for (int i = 0; i < chars.length; i++) {
			// A character missing from charset gives -1, which shifts the image right and draws
			// whatever the clip exposes there.
			int px = charset.indexOf(chars[i]);
			// Text width counts chars, not glyphs: a 5-char string with 8-pixel glyphs is 40
			// pixels, so HCENTER shifts left by 20.
			int sx = xo + (i * charWidth);

			// set the clip rect to prevent other pixels from drawing
			g.clipRect(sx, yo, charWidth, charHeight); 

			// draw the character
			g.drawImage(image, sx - (px * charWidth), yo, Graphics.TOP | Graphics.LEFT);

			// restore the old clip rect
			g.setClip(cx, cy, cw, ch);
		}
	}
}
