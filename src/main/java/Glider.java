/*
 * MIDlet entry point that builds one GliderCanvas on first start, makes it current, starts it, and
 * forwards pause events to it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Glider extends MIDlet{

    GliderCanvas canvas;
    
	protected void destroyApp(boolean unconditional) {
	}

	protected void pauseApp() {
		if(canvas != null){
			canvas.doPause();
		}
	}

	protected void startApp() {
		if(canvas == null){
			canvas = new GliderCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startCanvas();
		}
	}

}
