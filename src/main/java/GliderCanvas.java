/*
 * Runs a one-button side-scrolling glider game on a MIDP canvas. A background thread loads four
 * images, then ticks every 100 ms, advancing the flight only while playing and repainting on each
 * tick. Key events set a shared climb flag that the tick reads, and commands move the game between
 * title, play, pause and score states. A crash records the distance as the score, and each
 * lifecycle, command and paint call first offers the base-class chain a chance to handle it.
 */
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GliderCanvas extends LgMidpCanvasA implements CommandListener, Runnable
{
	public static final int STATE_PLAY = 2;
	
	public static final int STATE_PAUSE = 3;
	
	private Glider midlet;
	
	private Thread thread;
	
	/**
	 * Read by the game thread and by the command and paint callbacks; in this class only setState
	 * writes it, so the commands change with every state change.
	 */
	protected int state;
	
	protected int glider_y;
	
	protected int distance;
	
	private boolean key_up;
	
	/**
	 * Left edges of three ridges, 45 px apart at the start; ridge_h holds their heights, from 10
	 * to 59 px.
	 */
	private int[] ridge_x = new int[3];
	
	private int[] ridge_h = new int[3];
	
	private Random random = new Random();
	
	protected Command cmdStart;
	
	protected Command cmdOk;
	
	protected Command cmdResume;
	
	protected Image imgTitle;
	
	protected Image imgGlider;
	
	
	public GliderCanvas(Glider midlet)
	{
		this.midlet = midlet;
		
		score_type = SCORE_TYPE_DESC;
		
		score_num = 1;
		
		score_id = 0;
		
		total_resource_cnt = 4;
		
		cmdStart = new Command("Start", Command.OK, 1);
		
		cmdOk = new Command("OK", Command.OK, 1);
		
		cmdResume = new Command("Resume", Command.OK, 1);
		
		setCommandListener(this);
	}
	
	protected void startCanvas()
	{
		startCanvasChain();
		// Set before the loader thread starts, so the state is STATE_LOAD while the images load.
		setState(STATE_LOAD);
		thread = new Thread(this);
		thread.start();
	}
	
	protected void doPause()
	{
		if (state == STATE_PLAY)
			setState(STATE_PAUSE);
	}
	
	public void run()
	{
		imgLoad1 = getImage("/load1.png");
		imgLoad2 = getImage("/load2.png");
		imgTitle = getImage("/title.png");
		imgGlider = getImage("/glider.png");
		setState(STATE_TITLE);
		// Clearing thread on Exit ends this loop at its next check.
		while (thread != null)
		{
			// Ticks are skipped outside STATE_PLAY, which is how pause freezes both distance and
			// position.
			if (state == STATE_PLAY)
				moveGame();
			repaint();
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException ex) { }
		}
	}
	
	protected void startGame()
	{
		glider_y = 40;
		distance = 0;
		for (int i = 0; i < 3; i++)
		{
			ridge_x[i] = SCREEN_WIDTH + i * 45;
			ridge_h[i] = 10 + random.nextInt(50);
		}
		setState(STATE_PLAY);
	}
	
	private void moveGame()
	{
		// Each tick moves the glider 2 px; falling from the start height of 40, it reaches the
		// ground at y 112 after 36 ticks, giving distance 36 if no ridge is hit.
		glider_y += key_up ? -2 : 2;
		distance++;
		// Ceiling and ground (y 120) crashes, with 8 taken as the glider's height.
		boolean crash = glider_y <= 0 || glider_y + 8 >= 120;
		for (int i = 0; i < 3; i++)
		{
			ridge_x[i] -= 2;
			// Once fully off the left edge, a ridge jumps ahead by 135, which is three spacings of
			// 45, so order and gaps are kept: x -11 becomes 124 and gets a new height.
			if (ridge_x[i] < -10)
			{
				ridge_x[i] += 135;
				ridge_h[i] = 10 + random.nextInt(50);
			}
			// Crashes when the ridge's 10 px span overlaps the glider's columns 16 to 27 and the
			// glider's bottom reaches the ridge top.
			if (ridge_x[i] < 28 && ridge_x[i] + 10 > 16 && glider_y + 8 >= 120 - ridge_h[i])
				crash = true;
		}
		if (crash)
		{
			// Stored before the state change, so the score screen reads the updated best.
			putScoreYou(score_id, distance);
			setState(STATE_SCORE);
		}
	}
	
	protected void keyPressed(int key)
	{
		int action = getGameAction(key);
		// UP and FIRE both mean climb, and releasing either drops the glider back to falling.
		if (action == UP || action == FIRE)
			key_up = true;
	}
	
	protected void keyReleased(int key)
	{
		int action = getGameAction(key);
		if (action == UP || action == FIRE)
			key_up = false;
	}
	
	protected void setState(int newState)
	{
		state = newState;
		updateCommands(newState);
		repaint();
	}
	
	protected void updateCommands(int state)
	{
		// A true result means the chain has already set the commands.
		if (updateCommandsChain(state))
			return;
		switch (state)
		{
		case STATE_TITLE:
			addCommandWrap(cmdStart, cmdExit);
			break;

		case STATE_SCORE:
			addCommandWrap(cmdOk, cmdExit);
			break;

		case STATE_PAUSE:
			addCommandWrap(cmdResume, cmdExit);
			break;

		default:
			addCommandWrap(null, cmdExit);
			break;
		}
	}
	
	public void commandAction(Command cmd, Displayable disp)
	{
		if (commandActionChain(cmd, disp, state))
			return;
		if (cmd == cmdExit)
		{
			thread = null;
			destroyCanvas();
			midlet.notifyDestroyed();
		} else if (cmd == cmdStart)
			startGame();
		else if (cmd == cmdOk)
			setState(STATE_TITLE);
		else if (cmd == cmdResume)
			setState(STATE_PLAY);
	}
	
	protected void paint(Graphics g)
	{
		if (paintChain(g, state))
			return;
		switch (state)
		{
		case STATE_TITLE:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			// 16 | 4 is TOP | LEFT, and 16 | 1 below is TOP | HCENTER.
			g.drawImage(imgTitle, 0, 0, 16 | 4);
			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(0, 1, 16));
			g.drawString("GLIDER", 60, 75, 16 | 1);
			break;

		case STATE_PLAY:
		case STATE_PAUSE:
			g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.setColor(153, 204, 255);
			g.fillRect(0, 0, SCREEN_WIDTH, 120);
			g.setColor(153, 102, 51);
			g.fillRect(0, 120, SCREEN_WIDTH, 10);
			g.setColor(51, 102, 0);
			for (int i = 0; i < 3; i++)
				g.fillRect(ridge_x[i], 120 - ridge_h[i], 10, ridge_h[i]);
			g.drawImage(imgGlider, 16, glider_y, 16 | 4);
			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(0, 0, 8));
			// The TOP | RIGHT anchor keeps the counter right-aligned at x 118 as its digits grow.
			g.drawString(String.valueOf(distance), 118, 2, 16 | 8);
			if (state == STATE_PAUSE)
				g.drawString("PAUSED", 60, 55, 16 | 1);
			break;

		case STATE_SCORE:
			drawMsgBack(g);
			g.drawString("Distance " + distance, 60, 30, 16 | 1);
			g.drawString("Best " + getScoreYou(score_id), 60, 50, 16 | 1);
			g.drawString(getScoreDate(score_id), 60, 70, 16 | 1);
			break;
		}
	}
}
