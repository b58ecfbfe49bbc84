import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

public class GliderTest
{
	private Glider midlet;
	
	private GliderCanvas canvas;
	
	@Before
	public void start() throws Exception
	{
		Headless.main(new String[] {"--appclassloader", "system", "Glider"});
		midlet = (Glider) MIDletBridge.getCurrentMIDlet();
		for (int i = 0; i < 100 && canvas == null; i++, Thread.sleep(50))
			canvas = (GliderCanvas) Display.getDisplay(midlet).getCurrent();
		waitFor(LgMidpCanvasA.STATE_TITLE);
	}
	
	@After
	public void exit()
	{
		if (MIDletBridge.getCurrentMIDlet() == midlet)
			canvas.commandAction(canvas.cmdExit, canvas);
	}
	
	private void waitFor(int state) throws InterruptedException
	{
		for (int i = 0; i < 200 && canvas.state != state; i++)
			Thread.sleep(50);
		assertEquals(state, canvas.state);
	}
	
	@Test
	public void loadingEndsOnTitleWithStartAndExit()
	{
		assertNotNull(canvas.imgGlider);
		assertEquals("Start", canvas.cmdCurrent1.getLabel());
		assertEquals("Exit", canvas.cmdCurrent2.getLabel());
	}
	
	@Test
	public void exitDestroysTheMidlet()
	{
		canvas.commandAction(canvas.cmdExit, canvas);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
