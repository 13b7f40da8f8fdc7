package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Writes a record by its id, adding empty records up to it in a new store
 */
final class RecordStoreUtil
{
	public static void setString(RecordStore store, int id, String value) throws RecordStoreException
	{
		setBytes(store, id, value == null ? null : value.getBytes());
	}


	public static void setBytes(RecordStore store, int id, byte[] data) throws RecordStoreException
	{
		while (store.getNextRecordID() <= id)
		{
			store.addRecord(null, 0, 0);
		}
		store.setRecord(id, data, 0, data == null ? 0 : data.length);
	}
}
