/*
 * Saves strings as records in a MIDP record store and reads them back. openStore must run before
 * appendRecord, getRecords or closeStore, because all of them use the recordStore field it sets.
 * appendRecord stores each string's bytes in the default encoding, and getRecords decodes them the
 * same way. The static deleteStore works by name and needs no open store.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHelper {
    private RecordStore recordStore;

    public final void openStore(String storeName) throws RecordStoreException {
    	try {
    		// Passing true creates the store if it does not exist yet.
    		recordStore = RecordStore.openRecordStore(storeName, true);
    	}
    	catch(Exception theException) {
    		theException.printStackTrace();
    		throw theException;
    	}
    }

    public final void closeStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception theException) {
			theException.printStackTrace();
		}
    }

    public final void appendRecord(String aStringToStore) throws RecordStoreException {
    	byte[] bytesToStore = aStringToStore.getBytes();

    	try {
			recordStore.addRecord(bytesToStore, 0, bytesToStore.length);
		} catch (Exception theException) {
			theException.printStackTrace();
			throw theException;
		}
    }

	public final Vector getRecords() {
		Vector records = new Vector();
		
		try {
			byte[] bytes = new byte[4];
			// Reads record IDs 1 through getNumRecords in order, so the vector follows append
			// order.
			for (int i = 1; i <= recordStore.getNumRecords(); i++) {
				// One buffer is reused and only grows for a larger record; records of 3, 10 and 6
				// bytes use buffers of 4, 10 and 10 bytes. recordLength keeps leftover bytes out
				// of each string.
				if(recordStore.getRecordSize(i) > bytes.length) {
				    bytes = new byte[recordStore.getRecordSize(i)];
				}
				int recordLength = recordStore.getRecord(i, bytes, 0);
				records.addElement(new String(bytes,0,recordLength));
			}
		} catch (Exception theException) {
			// On error the records read so far are still returned.
			theException.printStackTrace();
		}
		
		return records;
	}
	
    public static void deleteStore(String storeName) {
    	// Deletion is only attempted when the device lists at least one store.
    	if (RecordStore.listRecordStores() != null) {
    	    try {
    		        RecordStore.deleteRecordStore(storeName);
    		} catch (Exception theException) {
    		        theException.printStackTrace();
    		}
    	}    	
    }
}
