import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The settings kept in the phone's record stores: numbered stores of numbered records of int
 * fields. begin(store) reads a store, end(store) writes it back; the calls nest, and the values
 * stay readable until the outermost end. A value never stored reads as 0.
 */
public final class Alarm
{
  /** Records of each open store: record, then field. */
  private static int[][][] records = new int[8][][];

  /** How many begin calls of each store wait for their end. */
  private static int[] openCount = new int[8];

  /**
   * Tells that no settings were stored yet, as on the first start.
   */
  public static final boolean isReady()
  {
    // MIDP's listRecordStores gives null, not an empty array, when this suite owns no record
    // stores.
    return RecordStore.listRecordStores() == null;
  }

  public static final void begin(int store)
  {
    // Only the outermost begin reads the store, and nested calls share what it loaded. Every begin
    // needs its end, or the store is never written back.
    if (openCount[store]++ > 0)
    {
      return;
    }

    // This stays empty when the store does not exist yet, since openRecordStore with false throws
    // then, so every value reads as 0.
    records[store] = new int[0][];

    try
    {
      RecordStore recordStore = RecordStore.openRecordStore(String.valueOf(store), false);

      records[store] = new int[recordStore.getNumRecords()][];

      for (int i = 0; i < records[store].length; ++i)
      {
        // Record ids start at 1, so record i is read from id i + 1.
        byte[] data = recordStore.getRecord(i + 1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));

        // Each field takes four bytes, and bytes short of a whole int are dropped: a 10-byte
        // record gives 2 fields.
        records[store][i] = new int[data.length / 4];
        for (int j = 0; j < records[store][i].length; ++j)
        {
          records[store][i][j] = in.readInt();
        }
      }

      recordStore.closeRecordStore();
    }
    catch (Exception ex)
    {
      // Nothing stored yet.
    }
  }

  public static final void end(int store)
  {
    // Only the last end writes. Inner ends keep the values readable for the outer caller.
    if (--openCount[store] > 0)
    {
      return;
    }

    try
    {
      // true creates the store on its first write.
      RecordStore recordStore = RecordStore.openRecordStore(String.valueOf(store), true);

      for (int i = 0; i < records[store].length; ++i)
      {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        for (int j = 0; j < records[store][i].length; ++j)
        {
          out.writeInt(records[store][i][j]);
        }

        byte[] data = bytes.toByteArray();

        // Record ids start at 1, in the order the records were added.
        if (i < recordStore.getNumRecords())
        {
          recordStore.setRecord(i + 1, data, 0, data.length);
        }
        else
        {
          recordStore.addRecord(data, 0, data.length);
        }
      }

      recordStore.closeRecordStore();
    }
    catch (Exception ex)
    {
      // A failed write is only printed, and the values are dropped below all the same.
      System.out.println(ex);
    }

    // From here until the next begin, getValue and setValue have no records to use.
    records[store] = null;
  }

  public static final int getValue(int store, int record, int field)
  {
    int[][] values = records[store];

    if (record < values.length && field < values[record].length)
    {
      return values[record][field];
    }

    return 0;
  }

  public static final void setValue(int store, int record, int field, int value)
  {
    // This grows the store to record + 1 records, the new ones empty: setting record 3 of a
    // one-record store adds records 1 to 3.
    if (record >= records[store].length)
    {
      int[][] grown = new int[record + 1][];
      System.arraycopy(records[store], 0, grown, 0, records[store].length);

      for (int i = records[store].length; i < grown.length; ++i)
      {
        grown[i] = new int[0];
      }

      records[store] = grown;
    }

    if (field >= records[store][record].length)
    {
      // New fields below field read as 0.
      int[] grown = new int[field + 1];
      System.arraycopy(records[store][record], 0, grown, 0, records[store][record].length);
      records[store][record] = grown;
    }

    records[store][record][field] = value;
  }

  /**
   * Opening and closing around a single read also writes the store back when no outer begin is
   * open.
   */
  public static final int readValue(int store, int record, int field)
  {
    begin(store);
    int value = getValue(store, record, field);
    end(store);

    return value;
  }

  /**
   * Inside an open begin, the value only reaches the phone at the outermost end.
   */
  public static final void writeValue(int store, int record, int field, int value)
  {
    begin(store);
    setValue(store, record, field, value);
    end(store);
  }

  public static final boolean isEnabled(int store, int record, int field)
  {
    // Only a stored 1 counts as on, so never stored reads as off.
    return readValue(store, record, field) == 1;
  }
}
