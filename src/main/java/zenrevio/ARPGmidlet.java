/*
 * Keeps the running MIDlet in a static field so quit can end it, and creates the game canvas on
 * the first startApp only.
 */
package zenrevio;

import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class ARPGmidlet extends MIDlet {
    public static ARPGmidlet instance;
    public GameCanvas gameEngine;

    public ARPGmidlet() {
        ARPGmidlet.instance = this;
    }

    @Override
	public final void startApp() {
        // startApp runs again after a pause, so the null check keeps one canvas.
        if (gameEngine == null) gameEngine = new GameCanvas();
    }

    @Override
	public final void pauseApp() { }
    @Override
	public final void destroyApp(boolean unconditional) { }

    public static final void quit() {
        instance.notifyDestroyed();
        instance = null;
    }
}
