/*
 * Abstract base for game canvases that draws a loading screen with a progress bar while images
 * load, swaps a pair of commands, and keeps scores in an RMS record store named "score".
 * Subclasses must call startCanvasChain before any score access, because getRecord and setRecord
 * use rsScore directly, and destroyCanvas to close the store. Each score slot uses three
 * consecutive records (top score, player score, packed date), stored as big-endian four-byte ints.
 * score_type decides how putScoreYou merges new values and how getScore formats stored ones. The
 * Chain hooks default to reporting nothing handled.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public abstract class LgMidpCanvasA extends Canvas 
{
	protected int game_id;
	
	protected String game_ver = "2_0";
	
	/**
	 * Selects one of the SCORE_TYPE_ rules used by putScoreYou and getScore.
	 */
	protected int score_type;
	
	/**
	 * Number of score slots; openScoreRecord makes sure the store holds at least three records per
	 * slot.
	 */
	protected int score_num;
	
	protected int score_id;
	
	/**
	 * Expected number of getImage calls and the divisor of the progress bar, so it must be nonzero
	 * before STATE_LOAD is painted.
	 */
	protected int total_resource_cnt;
	
	protected boolean sound_on = true;
	
	/**
	 * Images loaded so far, clamped to total_resource_cnt by getImage.
	 */
	private int current_resource_inx;
	
	/**
	 * Four-byte scratch buffer shared by every record write.
	 */
	protected byte[] score_buffer;
	
	private RecordStore rsScore;
	
	protected static final int SCREEN_CLASS = 120130;
	
	protected static final int SCREEN_WIDTH = 120;
	
	protected static final int SCREEN_HEIGHT = 130;

	public static final int SCORE_TYPE_DESC = 1;
	
	public static final int SCORE_TYPE_ASC = 2;
	
	public static final int SCORE_TYPE_COIN = 3;
	
	public static final int SCORE_TYPE_PAIR = 4;
	
	public static final int STATE_TITLE = 1;
	
	public static final int STATE_LOAD = 11;
	
	public static final int STATE_EXPIRED = 1016;
	
	public static final int STATE_SCORE =1100;
	
	protected Command cmdExit;
	
	/**
	 * The commands now on the canvas, kept so addCommandWrap can remove them before adding the
	 * next pair.
	 */
	protected Command cmdCurrent1;

	protected Command cmdCurrent2;
	
	protected Image imgLoad1;
	 
	protected Image imgLoad2;
	
	
	public LgMidpCanvasA()
	{
		current_resource_inx = 0;
		
		score_buffer = new byte[4];
		
		rsScore = null;
		
		cmdExit = new Command("Exit", Command.OK, 11);
		
		imgLoad1 = null;
		
		imgLoad2 = null;
	}
	
	protected void startCanvasChain()
	{
        openScoreRecord(score_num);
	}
	
	protected void destroyCanvas()
	{
		closeScoreRecord();
	}
	
	protected abstract void startCanvas();
	
	protected abstract void startGame();
	
	protected boolean updateCommandsChain(int state)
	{
		return false;
	}
	
	protected abstract void updateCommands(int state);
	
	public boolean commandActionChain(Command cmd, Displayable disp, int state)
	{
		return false;
	}
	
	public abstract void commandAction(Command cmd, Displayable disp);
	
	protected boolean paintChain(Graphics g, int state)
	{
		if (state == STATE_LOAD)
        {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.setColor(0xffcc00);
            g.fillRect(0, 0, SCREEN_WIDTH, 55);
            g.setFont(Font.getFont(0, 1, 16));
            g.setColor(0, 0, 0);
            // The animation starts after the third image, and the count modulo 6 picks a frame:
            // remainders 1 and 4 draw imgLoad1, 2 and 3 draw imgLoad2, and 0 and 5 refill the
            // yellow band to blank it.
            if (current_resource_inx > 2)
                if ((current_resource_inx % 6 == 1) || (current_resource_inx % 6 == 4))
                {
                    if (imgLoad1 != null)
                        g.drawImage(imgLoad1, 27, 43, 16 | 4);
                } else
                if ((current_resource_inx % 6 == 2) || (current_resource_inx % 6 == 3))
                {
                    if (imgLoad2 != null)
                        g.drawImage(imgLoad2, 27, 43, 16 | 4);
                } else
                {
                    g.setColor(0xffcc00);
                    g.fillRect(0, 0, SCREEN_WIDTH, 55);
                }
            g.setColor(153, 153, 153);
            g.drawLine(9, 58, 110, 58);
            g.drawLine(9, 63, 110, 63);
            g.drawLine(8, 59, 8, 62);
            g.drawLine(111, 59, 111, 62);
            g.setColor(0, 0, 0);
            g.drawRect(9, 59, 101, 3);
            g.setColor(255, 102, 0);
            // Width scales the count to 100 pixels, e.g. 5 of 20 images gives 25 pixels inside the
            // 101-pixel frame.
            g.fillRect(10, 60, (current_resource_inx * 100) / total_resource_cnt, 1);
            g.setColor(255, 51, 0);
            g.fillRect(10, 61, (current_resource_inx * 100) / total_resource_cnt, 1);
            drawExpiredDate(g);
        }
		return false;
	}
	
	/**
	 * Removes the previous pair first; cmd2 is added before cmd1, and either may be null.
	 */
	protected void addCommandWrap(Command cmd1, Command cmd2)
	{
		if (cmdCurrent1 != null)
			removeCommand(cmdCurrent1);
		if (cmdCurrent2 != null)
			removeCommand(cmdCurrent2);
		if (cmd2 != null)
			addCommand(cmd2);
		if (cmd1 != null)
			addCommand(cmd1);
		cmdCurrent1 = cmd1;
		cmdCurrent2 = cmd2;
	}
	
	/**
	 * index2 1 is the top score record and 2 the player score record of the slot.
	 */
	protected String getScoreTop(int index) {
		return getScore(index, 1);
	}

	protected String getScoreTop(String prefix, int index) {
		return getScore(prefix, index, 1);
	}

	protected String getScoreTop(int index, String suffix) {
		return getScore(index, 1, suffix);
	}

	protected String getScoreYou(int index) {
		return getScore(index, 2);
	}

	protected String getScoreYou(String prefix, int index) {
		return getScore(prefix, index, 2);
	}

	protected String getScoreYou(int index, String suffix) {
		return getScore(index, 2, suffix);
	}

	protected String getScoreDate(int index) {
		int date = getRecord(index, 3);
		if (date == 0) {
			return " ";
		} else {
			// Unpacks the getDate layout: year from bit 9 up, month in bits 5 to 8, day in bits 0
			// to 4; 0 means no date was written and gives a blank.
			return String.valueOf(date >> 9) + "/" + (date >> 5 & 0x0000000f)
					+ "/" + (date & 0x0000001f);
		}
	}

	/**
	 * DESC keeps the larger value, ASC keeps the smaller with 0 treated as empty, COIN overwrites,
	 * and PAIR counts a win for 1 and a loss for -1 and ignores other values.
	 */
	protected void putScoreYou(int index, int newValue)
	{
		int oldValue = getRecord(index, 2);
		switch (score_type)
		{
		case SCORE_TYPE_DESC:
			if (getRecord(index, 2) < newValue)
				setRecord(index, 2, newValue);
			break;

		case SCORE_TYPE_ASC:
			if (getRecord(index, 2) > newValue || getRecord(index, 2) == 0)
				setRecord(index, 2, newValue);
			break;

		case SCORE_TYPE_COIN:
			setRecord(index, 2, newValue);
			break;

		case SCORE_TYPE_PAIR:
			// wins are kept in the upper 16 bits, losses in the lower 16 bits
			if (newValue == 1)
				setRecord(index, 2, getRecord(index, 2) + 0x10000);
			else if (newValue == -1)
				setRecord(index, 2, getRecord(index, 2) + 1);
			break;
		}
		// The date is rewritten only if the stored value actually changed.
		if (getRecord(index, 2) != oldValue)
			setRecord(index, 3, getDate());
	}
	
	protected int getCustomInt(long num)
	{
		 // Larger values are divided by 10000 and flagged with bit 30, e.g. 5,000,000,000 becomes
		 // 500,000 with 0x40000000 set.
		 if (num > 0x3fffffff)
	        {
	            return 0x40000000 | (int)((num / 10000) & 0x3fffffffL);
	        }else
	            return (int)num;
	}
	
	/**
	 * Reads the player record of slot score_id; when bit 30 is set, the low 30 bits are multiplied
	 * by 1000.
	 */
	protected long getScoreLong(int index)
	{
		long num;
		int record = getRecord(score_id, 2);
		if ((record & 0x40000000) != 0)
            num = (record & 0x3fffffff) * 1000;
        else
            num = record;
		return num;
	}
	
	/**
	 * Wins are the high 16 bits of the PAIR layout written by putScoreYou, and getLose returns the
	 * low 16.
	 */
	protected int getWin(int data)
	{
		return data >> 16 & 0x0000ffff;
	}

	protected int getLose(int data)
	{
		return data & 0x0000ffff;
	}

	protected int getPair(int data)
	{
		// Zero data returns 0 before dividing; any other value has a win or loss bit set, so the
		// divisor is positive.
		return data == 0 ? 0 : (data >> 16 & 0x0000ffff) * (data >> 16 & 0x0000ffff) * 100 / ((data >> 16 & 0x0000ffff) + (data & 0x0000ffff));
	}
	
	protected void drawExpiredDate(Graphics g)
	{
		g.setColor(0, 0, 0);
	}
	
	/**
	 * Resets the clip to the full screen and leaves black and a small plain font set for the
	 * caller's text.
	 */
	protected void drawMsgBack(Graphics g)
	{
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	    g.setColor(157, 207, 255);
	    g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	    g.setColor(0, 0, 0);
	    g.setFont(Font.getFont(0, 0, 8));
	}
	
	/**
	 * Creates the store if absent and pads it with zero records up to num*3. RMS ids start at 1,
	 * which matches index*3+index2 with index2 from 1 to 3. If the open fails, rsScore stays null
	 * and false is returned.
	 */
	private boolean openScoreRecord(int num)
	{
		try
        {
            rsScore = RecordStore.openRecordStore("score", true);
            int records = rsScore.getNumRecords();
            if (records < num * 3)
            {
                // Zero marks an empty slot for every reader.
                putInt(score_buffer, 0);
                for (; records < num * 3; records++)
                    rsScore.addRecord(score_buffer, 0, score_buffer.length);
            }
        }
        catch (RecordStoreException exception) { }
        if (rsScore == null)
            return false;
        else
            return true;
	}

	private void closeScoreRecord()
	{
		try
        {
            if (rsScore != null)
                rsScore.closeRecordStore();
        }
        catch (RecordStoreException exception) { }
	}
	
	/**
	 * Any RecordStoreException reads as 0, the same as an empty slot.
	 */
	protected int getRecord(int index, int index2)
	{
		try
        {
            byte record[] = rsScore.getRecord(index * 3 + index2);
            return getInt(record);
        }
        catch (RecordStoreException exception) {}
        return 0;
	}
	
	/**
	 * A failed write is dropped without notice.
	 */
	protected void setRecord(int index, int index2, int data)
	{
	    try
        {
	    	putInt(score_buffer, data);
            rsScore.setRecord(index * 3 + index2, score_buffer, 0, score_buffer.length);

        }
        catch (RecordStoreException exception) { }
	}


	/**
	 * An empty slot gives "NONE" with no prefix; the overload below likewise omits the suffix.
	 */
	protected String getScore(String prefix, int index, int index2) 
	{
		if (getRecord(index, index2) == 0)
			return "NONE";
		else
			return prefix + getScore(index, index2);
	}

	protected String getScore(int index, int index2, String suffix) 
	{
		if (getRecord(index, index2) == 0)
			return "NONE";
		else
			return getScore(index, index2) + suffix;
	}
	
	protected String getScore(int index, int index2)
	{
		int record = getRecord(index, index2);
		if (record == 0)
			return "NONE";
		
		// PAIR shows wins and losses, each padded to four digits; COIN with bit 30 set shows the
		// low 30 bits under a different unit label, matching getCustomInt's scaling.
		if (score_type == SCORE_TYPE_PAIR)
			return getFormatNumber(getWin(record)) + "\ub8e6" 
					+ getFormatNumber(getLose(record)) + "\ubd32";
		else if (score_type == SCORE_TYPE_COIN)
		{
			if((record & 0x40000000) != 0)
				return String.valueOf(record & 0x3fffffff) + "\ubf14\uae24\uae51";
			return String.valueOf(record) + "\uae24\uae51";
		}
		else if (score_type == SCORE_TYPE_ASC && record == 0)
			return "NONE";
		else
			return String.valueOf(record);
	}
	
	/**
	 * Pads to at least four digits, e.g. 7 becomes 0007 and 12345 stays as is.
	 */
	protected String getFormatNumber(int data)
	{
		if (data < 10)
			return "000" + data;
		if (data < 100)
			return "00" + data;
		if (data < 1000)
			return "0" + data;
		return String.valueOf(data);
	}
	
	private int getInt(byte buffer[])
	{
		// Masking each byte with 0xff stops sign extension when rebuilding the big-endian int.
		return (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
	}

	private void putInt(byte buffer[], int data)
	{
		buffer[0] = (byte)(data >> 24 & 0xff);
		buffer[1] = (byte)(data >> 16 & 0xff);
		buffer[2] = (byte)(data >> 8 & 0xff);
		buffer[3] = (byte)(data >> 0 & 0xff);
	}
	
	private int getDate()
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; e.g. day 7 of month 3 adds 96 + 7 to year*512.
		return calendar.get(Calendar.YEAR) << 9 | (calendar.get(Calendar.MONTH) + 1) << 5 | calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Each load advances the progress count, and serviceRepaints blocks until the loading screen
	 * has been painted. Any exception, including a missing resource, calls System.exit(1).
	 */
	protected Image getImage(String s)
	{
		Image image = null;
		try
        {
            image = Image.createImage(s);
            current_resource_inx++;
            if (current_resource_inx > total_resource_cnt)
                current_resource_inx = total_resource_cnt;
            repaint();
            serviceRepaints();
            // Keeps each loading frame on screen for at least 100 ms.
            Thread.sleep(100L);
        }
        catch (Exception ex) 
        {
            System.exit(1);
        }
        return image;
	}
}
