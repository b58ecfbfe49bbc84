import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GliderCanvas extends LgMidpCanvasA implements CommandListener, Runnable
{
	public static final int STATE_PLAY = 2;
	
	private Glider midlet;
	
	private Thread thread;
	
	protected int state;
	
	protected Command cmdStart;
	
	protected Image imgTitle;
	
	protected Image imgGlider;
	
	
	public GliderCanvas(Glider midlet)
	{
		this.midlet = midlet;
		
		score_type = SCORE_TYPE_DESC;
		
		score_num = 1;
		
		score_id = 0;
		
		total_resource_cnt = 4;
		
		cmdStart = new Command("Start", 4, 1);
		
		setCommandListener(this);
	}
	
	protected void startCanvas()
	{
		startCanvasChain();
		setState(STATE_LOAD);
		thread = new Thread(this);
		thread.start();
	}
	
	protected void doPause()
	{
	}
	
	public void run()
	{
		imgLoad1 = getImage("/load1.png");
		imgLoad2 = getImage("/load2.png");
		imgTitle = getImage("/title.png");
		imgGlider = getImage("/glider.png");
		setState(STATE_TITLE);
		while (thread != null)
		{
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
		setState(STATE_PLAY);
	}
	
	protected void setState(int i)
	{
		state = i;
		updateCommands(i);
		repaint();
	}
	
	protected void updateCommands(int i)
	{
		if (updateCommandsChain(i))
			return;
		switch (i)
		{
		case STATE_TITLE:
			addCommandWrap(cmdStart, cmdExit);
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
		} else
		if (cmd == cmdStart)
			startGame();
	}
	
	protected void paint(Graphics g)
	{
		if (paintChain(g, state))
			return;
		switch (state)
		{
		case STATE_TITLE:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, 120, 130);
			g.drawImage(imgTitle, 0, 0, 16 | 4);
			g.setColor(0, 0, 0);
			g.setFont(Font.getFont(0, 1, 16));
			g.drawString("GLIDER", 60, 75, 16 | 1);
			break;
		}
	}
}
