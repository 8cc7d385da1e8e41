import java.util.Vector;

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

	final void addResult(final String line) {
		this.store.openStore(STORE_NAME);
		this.store.appendRecord(line);
		this.store.closeStore();
	}

	final Vector getResults() {
		this.store.openStore(STORE_NAME);
		final Vector results = this.store.getRecords();
		this.store.closeStore();
		return results;
	}
}
