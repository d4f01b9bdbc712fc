/*
 * Decodes one stored history entry from a byte record and formats it for display, keeping the
 * record slot it was read from.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * One stored history entry: contact id, kind, time and text.
 */
public final class HistoryRecord {
	
	private int contactId;
	
	public Date date;
	
	public String text;
	
	public int slot;
	
	public byte kind;
	
	public HistoryRecord(int slot, byte[] data)
	{
		// With null data every field keeps its default: slot 0, kind 0, and null date and text.
		if (data == null) return;
		this.slot = slot;
		ByteArrayInputStream baos = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(baos);
		// Record layout is an int contact id, a byte kind, a long of epoch milliseconds, then a
		// modified-UTF string; a read error leaves the fields read so far set and the rest at
		// defaults.
		try {
			contactId = dis.readInt();
			kind = dis.readByte();
			date = new Date(dis.readLong());
			text = dis.readUTF();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int getSize()
	{
		return 13 + text.getBytes().length; // 4+1+8+length;
	}
	
	public final String formatDate()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String s;
		
		int year = cal.get(Calendar.YEAR);
		int m = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// Time parts below 10 get a leading zero, e.g. hour 9 becomes "09", while day and month
		// stay unpadded and a trailing space is kept.
		s = day + "." + m + "." + year + " " + ((hour < 10) ? "0" + hour : "" + hour) + ":" + ((minute < 10) ? "0" + minute : "" + minute) + ":"
				+ ((second < 10) ? "0" + second : "" + second) + " ";
		return s;
	}
		
	public final String toString()
	{
		return "" + slot + "|" + contactId + "|" + kind + "|" + formatDate() + "|" + text + " (size: " + getSize() + ")";
	}
}
