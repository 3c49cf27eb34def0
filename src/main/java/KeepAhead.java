/*
 * Wires the MIDlet lifecycle: the view is built first and loads all resources, then the engine is
 * built; start shows the canvas and starts the engine, pause requests a stop, and destroy stops
 * it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KeepAhead extends MIDlet
{
    private Display display = Display.getDisplay(this);
    private GameEngine logic;
    private GameView view;
    
	static {
		System.gc();
	}
    
	public KeepAhead()
	{
		view = new GameView(this);
		logic = new GameEngine(this, view);
	}
	
	public void startApp()
	{
		display.setCurrent(view);
		logic.start();
	}
	
	public void pauseApp()
	{
		logic.requestStop();
	}
	
	public void destroyApp(boolean unconditional)
	{
		logic.stop();
	}
}
