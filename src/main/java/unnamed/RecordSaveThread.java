package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * 
 * A thread that saves a URL, five string values and a block of data
 * as records 1 to 7 of a record store.
 *
 */

final class RecordSaveThread
extends Thread {

//
// Fields
//
 String value1;
 String value2;
 String value3;
 String value4;
 String value5;
 byte[] data;
    private String storeName;
private  String url;
    private Exception error;
    
    /**
     * Create a thread to save the given values to the named record store.
     * @param storeName the name of the record store
     * @param url corresponds to the first record
     * @param value1 corresponds to the second record
     * @param value2 corresponds to the third record
     * @param value3 corresponds to the fourth record; nothing is saved if it is "0"
     * @param value4 corresponds to the fifth record
     * @param value5 corresponds to the sixth record
     * @param data corresponds to the seventh record
     *
     */

public RecordSaveThread(String storeName, String url, String value1, String value2, String value3, String value4, String value5, byte[] data) {
    this.storeName = storeName;
    this.url = url;
    this.value1 = value1;
    this.value2 = value2;
    this.value3 = value3;
    this.value4 = value4;
    this.value5 = value5;
    this.data =   data;
}

  public final void run() {
      // A value3 of "0" skips all writing and never opens the store, so getError stays null.
      if ("0".equals(value3)) {
          return;
      }
    RecordStore store = null;
    try {
        store = RecordStore.openRecordStore(storeName, true);
        Thread.yield();
        // Records are written in order; an exception part way leaves the earlier ones written and
        // the later ones unchanged.
        RecordStoreUtil.setString(store, 1, url);
        RecordStoreUtil.setString(store, 2, value1);
        RecordStoreUtil.setString(store, 3, value2);
        RecordStoreUtil.setString(store, 4, value3);
        RecordStoreUtil.setString(store, 5, value4);
        RecordStoreUtil.setString(store, 6, value5);
        Thread.yield();
        RecordStoreUtil.setBytes(store, 7, data);
        // This is reached only after a successful write; on failure the block stays referenced.
        data = null;
    } catch (Exception e) {
        // The failure is kept for the caller, since run cannot throw checked exceptions.
        error = e;
    } finally {
          NetUtil.closeStore(store);
    }
  }
  
  
  /**
   * This is null unless run caught an exception. Check it after the thread has ended.
   */
  public final Exception getError() {
      return error;
  }
  
 
}
