/*
 * A MIDlet whose constructor hands itself to a new GameCanvas and shows it; start and pause do
 * nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class EMidlet extends MIDlet {

    private Display display = null;
    private GameCanvas canvas;

    protected final void destroyApp(boolean unconditional) {
        // Tells the application manager the MIDlet has entered the destroyed state.
        notifyDestroyed();
    }

    protected final void pauseApp() {
    }

    protected final void startApp() {
    }

    public EMidlet() {
        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
        display.setCurrent(canvas);
    }
}
