/*
 * Drives the Glider MIDlet headlessly in MicroEmulator, pressing commands and keys through the
 * display host as a device would. It then polls the canvas fields that the game thread updates.
 * Each test starts a fresh MIDlet, waits for the title screen and exits afterwards. Flights run in
 * real time, so the tests use polled waits with limits rather than counting ticks.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

public class GliderTest
{
	private Glider midlet;
	
	private GliderCanvas canvas;
	
	private DisplayAccess host;
	
	@Before
	public void start() throws Exception
	{
		Headless.main(new String[] {"--appclassloader", "system", "Glider"});
		midlet = (Glider) MIDletBridge.getCurrentMIDlet();
		host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		// The canvas appears asynchronously, so this polls up to 100 times at 50 ms.
		for (int i = 0; i < 100 && canvas == null; i++, Thread.sleep(50))
			canvas = (GliderCanvas) Display.getDisplay(midlet).getCurrent();
		waitFor(LgMidpCanvasA.STATE_TITLE);
	}
	
	@After
	public void exit()
	{
		// Skips exiting when the test has already destroyed the MIDlet.
		if (MIDletBridge.getCurrentMIDlet() == midlet)
			press(canvas.cmdExit);
	}
	
	private void press(Command cmd)
	{
		host.commandAction(cmd, canvas);
	}
	
	private void waitFor(int state) throws InterruptedException
	{
		// Polls for up to 10 s, then the assert reports the state actually reached.
		for (int i = 0; i < 200 && canvas.state != state; i++)
			Thread.sleep(50);
		assertEquals(state, canvas.state);
	}
	
	private int fly(boolean up) throws InterruptedException
	{
		press(canvas.cmdStart);
		// Holding UP climbs 2 px per tick from 40, hitting the ceiling after about 20 ticks.
		if (up)
			host.keyPressed(canvas.getKeyCode(Canvas.UP));
		waitFor(LgMidpCanvasA.STATE_SCORE);
		// Released after the crash, so the next flight starts out falling.
		host.keyReleased(canvas.getKeyCode(Canvas.UP));
		return canvas.distance;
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
		press(canvas.cmdExit);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
	
	@Test(timeout = 10000)
	public void upClimbsAndTheCrashShowsTheDistanceAsBest() throws Exception
	{
		press(canvas.cmdStart);
		assertEquals("Exit", canvas.cmdCurrent2.getLabel());
		int y = canvas.glider_y;
		host.keyPressed(canvas.getKeyCode(Canvas.FIRE));
		// Waits for a rise of more than 6 px, which shows that at least four climbing ticks ran.
		while (canvas.glider_y >= y - 6)
			Thread.sleep(20);
		host.keyReleased(canvas.getKeyCode(Canvas.FIRE));
		// Longer than one 100 ms tick, so the release takes effect before the new baseline is
		// sampled.
		Thread.sleep(150);
		y = canvas.glider_y;
		while (canvas.glider_y <= y)
			Thread.sleep(20);
		waitFor(LgMidpCanvasA.STATE_SCORE);
		assertEquals("OK", canvas.cmdCurrent1.getLabel());
		// The distance is the only score so far, so it must also be the best.
		assertEquals(String.valueOf(canvas.distance), canvas.getScoreYou(canvas.score_id));
	}
	
	@Test
	public void shorterSecondFlightKeepsTheBest() throws Exception
	{
		int best = fly(false);
		press(canvas.cmdOk);
		waitFor(LgMidpCanvasA.STATE_TITLE);
		// Climbing straight into the ceiling must end sooner than the first, falling flight.
		assertTrue(fly(true) < best);
		assertEquals(String.valueOf(best), canvas.getScoreYou(canvas.score_id));
	}
	
	@Test
	public void newBestStoresTodaysDate() throws Exception
	{
		fly(false);
		Calendar today = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1 to match the expected year/month/day text.
		assertEquals(today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1) + "/"
				+ today.get(Calendar.DAY_OF_MONTH), canvas.getScoreDate(canvas.score_id));
	}
	
	@Test
	public void pauseFreezesTheFlightUntilResume() throws Exception
	{
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		// doPause only acts in STATE_PLAY, so pausing at the title changes nothing.
		assertEquals(LgMidpCanvasA.STATE_TITLE, canvas.state);
		press(canvas.cmdStart);
		Thread.sleep(300);
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertEquals("Resume", canvas.cmdCurrent1.getLabel());
		// Lets a tick already in progress finish before the distance is sampled.
		Thread.sleep(150);
		int distance = canvas.distance;
		Thread.sleep(500);
		assertEquals(distance, canvas.distance);
		press(canvas.cmdResume);
		Thread.sleep(300);
		assertTrue(canvas.distance > distance);
	}
}
