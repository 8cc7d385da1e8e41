import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

/**
 * The tournament's race results, one line a won race, kept in a record store.
 */
final class GameData {
	private static final String STORE_NAME = "results";
	private final RecordStoreHelper store = new RecordStoreHelper();

	/** A new tournament drops the lines of the last one. */
	final void clear() {
		RecordStoreHelper.deleteStore(STORE_NAME);
	}

	final void addResult(final String line) throws RecordStoreException {
		this.store.openStore(STORE_NAME);
		try {
			this.store.appendRecord(line);
		} finally {
			this.store.closeStore();
		}
	}

	final Vector getResults() throws RecordStoreException {
		this.store.openStore(STORE_NAME);
		final Vector results = this.store.getRecords();
		this.store.closeStore();
		return results;
	}
}
