/*
 * Keeps message history in a record store whose name ends with the account character, one record
 * per message holding an int id, a direction byte, a millisecond timestamp and a UTF string. Each
 * public operation opens the store, works on it and closes it, so r is used only between openStore
 * and closeStore within one call. listEntries and countEntries filter on the leading int, where 0
 * selects every record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HistoryStore
{
  private RecordStore r = null;
  public String storeName = "IM_HISTORY_";

  /**
   * Opening with create set and closing again makes sure the store exists; any failure is ignored.
   */
  public HistoryStore(Character account)
  {
    try
    {
      storeName += account;
      r = RecordStore.openRecordStore(storeName, true);
      r.closeRecordStore();
    }
    catch(Exception e)
    {
    }
  }

  /**
   * Returns the new record id, or -1 when writing the buffer fails.
   */
  public final synchronized int addEntry(int qbId, byte direction, String message) throws RecordStoreException
  {
    ByteArrayOutputStream byteout = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(byteout);

    try
    {
      openStore();
      out.writeInt(qbId);
      out.writeByte(direction);
      out.writeLong(System.currentTimeMillis());
      out.writeUTF(message);

      int i = r.addRecord(byteout.toByteArray(), 0, byteout.size());
      closeStore();

      return i;
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      r.closeRecordStore();
    }
    catch (RecordStoreException ex)
    {
      // A full store is reported to the caller, with the store closed as on success.
      r.closeRecordStore();
      throw ex;
    }

    return -1;
  }

  /**
   * Deletes the records one by one; the store itself is kept.
   */
  public final void clearAll() throws RecordStoreException
  {
    openStore();
    RecordEnumeration re = r.enumerateRecords(null, null, false);

    while(re.hasNextElement())
    {
      int recordId = 0;

      try
      {
        recordId = re.nextRecordId();
      }
      catch(Exception e)
      {
      }

      r.deleteRecord(recordId);
    }
    re.destroy();
    closeStore();
  }

  public final synchronized Vector listEntries(final int qbId) throws RecordStoreException
  {
    openStore();

    Vector v = new Vector();
    RecordEnumeration re;

    if(qbId == 0)
    {
      re = r.enumerateRecords(null, null, false);
    }
    else
    {
      re = r.enumerateRecords(new RecordFilter()
      {
        private int wantedId = qbId;

        public final boolean matches(byte[] data)
        {
          if (this.wantedId == 0)
          {
            return true;
          }

          // Reads the first four bytes as the big-endian int that writeInt put there, e.g. bytes
          // 00 00 01 2C give 300.
          int storedId = (data[0] << 24) + ((data[1] & 0xff) << 16) + ((data[2] & 0xff) << 8) + (data[3] & 0xff);

          if(storedId == this.wantedId)
          {
            return true;
          }

          return false;
        }
      }, null, false);
    }

    while(re.hasNextElement())
    {
      int id = 0;
      byte[] data = null;

      try{id = re.nextRecordId();}catch(Exception e){}
      try{data = r.getRecord(id);}catch(Exception e){}

      // A record that cannot be read is left out, since it has no time to sort by.
      if (data != null) v.addElement(new HistoryRecord(id, data));
    }

    sortByTime(v);

    re.destroy();
    closeStore();

    return v;
  }

  /**
   * After pass i, position i holds the latest of the remaining entries, so the vector ends newest
   * first, e.g. times 5, 9, 7 become 9, 5, 7 and then 9, 7, 5.
   */
  private static void sortByTime(Vector v)
  {
    for(int i = 0; i < v.size() - 1; i++)
    {
      for(int j = i; j < v.size() - 1; j++)
      {
        HistoryRecord entry1 = (HistoryRecord) v.elementAt(i);
        HistoryRecord entry2 = (HistoryRecord) v.elementAt(j + 1);

        if(entry1.date.getTime() < entry2.date.getTime())
        {
          v.setElementAt(entry2, i);
          v.setElementAt(entry1, j + 1);
        }
      }
    }
  }

  /**
   * Counts records with the given leading id, 0 for all; a store error gives 0.
   */
  public final int countEntries(final int qbId)
  {
    try
    {
      openStore();
      RecordEnumeration re = r.enumerateRecords(
              new RecordFilter()
              {
                private int wantedId = qbId;

                public final boolean matches(byte[] data)
                {
                  if (this.wantedId == 0)
                  {
                    return true;
                  }

                  int storedId = (data[0] << 24) + ((data[1] & 0xff) << 16) + ((data[2] & 0xff) << 8) + (data[3] & 0xff);

                  if(storedId == this.wantedId)
                  {
                    return true;
                  }

                  return false;
                }
              }, null, true);
      int recordsCount = re.numRecords();
      this.closeStore();
      
      return recordsCount;
    }
    catch (RecordStoreException rs_e)
    {
    }

    return 0;
  }

  public final synchronized void deleteEntry(int recordId)
          throws RecordStoreException
  {
    openStore();
    r.deleteRecord(recordId);
    closeStore();
  }

  private void closeStore()
          throws RecordStoreException
  {
    r.closeRecordStore();
  }

  /**
   * Create is set, so a store that is missing is made anew.
   */
  private void openStore()
          throws RecordStoreException
  {
    r = RecordStore.openRecordStore(storeName, true);
  }
}
