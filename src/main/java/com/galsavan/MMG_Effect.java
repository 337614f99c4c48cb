/*
 * Keeps small numeric settings in a record store named Setting, one byte per record, addressed by
 * record id; each get or set opens the shared static store, seeding it on first use, and closes it
 * again.
 */
package com.galsavan;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MMG_Effect {
	protected static int recordCount = 4;

	protected static final byte[] recordValues = { 0, 1, 2 };

	protected static RecordStore store;

	protected static final void openStore() throws RecordStoreException {
		if (store == null) {
			store = RecordStore.openRecordStore("Setting", true);
		}

		// An empty store gets three records, ids 1 to 3, each holding the byte 1 from
		// recordValues, so getSetting returns 1 for them until changed.
		if (store.getNumRecords() == 0) {
			for (int i = 1; i < recordCount; i++) {
				store.addRecord(recordValues, 1, 1);
			}
		}
	}

	protected static final void closeStore() throws RecordStoreException {
		if (store != null) {
			store.closeRecordStore();
			store = null;
		}
	}

	public static final int getSetting(final int id)
			throws RecordStoreException {
		openStore();
		final int result = store.getRecord(id)[0];
		closeStore();
		return result;
	}

	public static final void setSetting(final int id, final int value)
			throws RecordStoreException {
		openStore();
		// value is used as offset into recordValues, storing 0, 1 or 2
		store.setRecord(id, recordValues, value, 1);
		closeStore();
	}
}
