/*
 * Manages the game's pictures: three built-in tiles cut from one resource image, plus user
 * pictures saved as paired records in the fullImg and tbImg stores. Ids 0 to 2 are the tiles;
 * higher ids map by position to user records. Separate stores keep the selected id and the list of
 * won ids, and deleting a picture shifts both so later ids stay aligned.
 */
package com.galsavan;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MMG_Image {
	/**
	 * Number of built-in pictures; user picture id n is stored at record position n - (tileCount -
	 * 1).
	 */
	public static int tileCount = 3;

	/**
	 * Stores the selection as a single byte in record 1 of selImgID, adding that record on the
	 * first save.
	 */
	public static final void setSelectedId(int id) throws RecordStoreException {
		byte[] ss = { (byte) id };
		RecordStore rs = RecordStore.openRecordStore("selImgID", true);
		if (rs.getNumRecords() == 0) {
			
			rs.addRecord(ss, 0, 1);
		}else{
			rs.setRecord(1, ss, 0, 1);
		}
		rs.closeRecordStore();
	}

	/**
	 * An empty store gets a zero record, so the first read returns 0, the first built-in picture.
	 */
	public static final int getSelectedId() throws RecordStoreException {
		RecordStore rs = null;
		int result = 0;
			rs = RecordStore.openRecordStore("selImgID", true);
			if (rs.getNumRecords() == 0) {
				byte[] temp = new byte[1];
				rs.addRecord(temp, 0, 1);
				result = 0;
			} else {
				result = rs.getRecord(1)[0];
			}
			rs.closeRecordStore();
		return result;
	}

	private static final int findRecordId(final String name, final int pos)
			throws RecordStoreException {
		final RecordStore rs = RecordStore.openRecordStore(name, true);
		final int id = findRecordIdInStore(rs, pos);
		rs.closeRecordStore();
		return id;
	}

	/**
	 * Returns the id of the pos-th record in enumeration order, counting from 1, or 0 when the
	 * store is empty or has fewer than pos records; record ids start at 1, so 0 never names a
	 * record.
	 */
	private static final int findRecordIdInStore(final RecordStore rs,
			final int pos) throws RecordStoreException {
		if (rs.getNumRecords() < 1) {
			return 0;
		}

		RecordEnumeration recordEnum = rs.enumerateRecords(null, null, false);

		int id = 0;
		int i = 1;

		while (recordEnum.hasNextElement()) {
			id = recordEnum.nextRecordId();
			if (pos == i) {
				return id;
			}

			i++;
		}

		return 0;
	}

	public static final Image loadFullImage(int id) throws RecordStoreException {
		if (id < tileCount) {
			return null;
		}
		// Id 3 becomes position 1 and id 4 position 2; a position past the end yields 0 and a null
		// result.
		id = findRecordId("fullImg", id - (tileCount - 1));
		if (id < 1) {
			return null;
		}
		final RecordStore rs = RecordStore.openRecordStore("fullImg", true);

		byte[] raw = rs.getRecord(id);
		rs.closeRecordStore();

		return Image.createImage(raw, 0, raw.length);
	}

	public static final Image[] loadTiles(final String resImageName)
			throws RecordStoreException, IOException {
		RecordStore rsTile = null;
		byte[] raw;
		int imageCount;
		rsTile = RecordStore.openRecordStore("tbImg", true);
		try {
			// The returned array holds the three cut tiles followed by one picture per tbImg
			// record, in enumeration order.
			imageCount = rsTile.getNumRecords() + tileCount;
			final Image result[] = new Image[imageCount];
			final Image source = Image.createImage(resImageName);
			// Cuts the strip into equal columns: a 180-pixel-wide source gives 60-pixel tiles, and
			// tile 1 is drawn at x = -60 so its column lands in the new image.
			final int tileWidth = source.getWidth() / tileCount;

			for (int tile = 0; tile < tileCount; tile++) {
				result[tile] = Image.createImage(tileWidth, source.getHeight());
				result[tile].getGraphics().drawImage(source, -(tileWidth * tile),
						0, Graphics.LEFT | Graphics.TOP);
			}

			for (int i = tileCount; i < imageCount; i++) {
				raw = rsTile.getRecord(findRecordIdInStore(rsTile, i
						- (tileCount - 1)));
				result[i] = Image.createImage(raw, 0, raw.length);
			}
			return result;
		} finally {
			// The store is closed on every way out, a picture that fails to decode included.
			rsTile.closeRecordStore();
		}
	}

	/**
	 * Adds one record to each store in the same call so a picture's fullImg and tbImg records get
	 * matching ids, which deleteRecords relies on when it deletes one id from both.
	 */
	public static final void saveImages(byte[] data, byte[] tbData)
			throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore("fullImg", true);
		rs.addRecord(data, 0, data.length);
		rs.closeRecordStore();

		rs = RecordStore.openRecordStore("tbImg", true);
		rs.addRecord(tbData, 0, tbData.length);
		rs.closeRecordStore();
	}

	public static final void deleteImage(int id) throws RecordStoreException {
		if (id < tileCount) {
			return;
		}
		int recId = findRecordId("fullImg", id - (tileCount - 1));
		log("Num Recs = " + getImageCount());
		deleteRecords(recId);
		// If the deleted image was selected, the selection falls back to the first built-in tile; a
		// selection above it moves down by one, as the won ids do.
		final int selectedId = getSelectedId();
		if (id == selectedId) {
			setSelectedId(0);
		} else if (id < selectedId) {
			setSelectedId(selectedId - 1);
		}
		removeWinImage(id);

	}

	public static final void deleteRecords(int id) throws RecordStoreException {
		RecordStore rs;
		rs = RecordStore.openRecordStore("fullImg", true);
		rs.deleteRecord(id);
		rs.closeRecordStore();
		rs = RecordStore.openRecordStore("tbImg", true);
		rs.deleteRecord(id);
		rs.closeRecordStore();
	}

	public static final int getImageCount() throws RecordStoreException {
		final RecordStore rs = RecordStore.openRecordStore("fullImg", true);
		final int count = rs.getNumRecords();
		rs.closeRecordStore();
		return count;
	}

	/**
	 * Won ids live as bytes in the first record of winImgID; a list holding only this id is
	 * deleted outright.
	 */
	private static final void removeWinImage(int id) throws RecordStoreException {
		final RecordStore rs = RecordStore.openRecordStore("winImgID", true);
		if (rs.getNumRecords() == 0) {
			rs.closeRecordStore();
			return;
		}
		int recId = findRecordIdInStore(rs, 1);
		byte[] data = rs.getRecord(recId);
		if (data.length == 1 && data[0] == id) {
			rs.deleteRecord(recId);
			rs.closeRecordStore();
			return;
		}

		// drop the removed id and shift the ids above it down by one
		byte[] data1 = new byte[data.length];
		int j = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == id) {
				continue;
			}

			// For id 5, the list {3, 5, 7} becomes {3, 6}, and only the first j bytes are written
			// back.
			data1[j++] = (byte) (data[i] > id ? (data[i] - 1) : data[i]);

		}
		rs.setRecord(recId, data1, 0, j);
		rs.closeRecordStore();
	}

	/**
	 * Returns 1 when it creates the list, 0 when id is already listed and nothing changes,
	 * otherwise the id of the updated record.
	 */
	public static final int addWinImage(int id) throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore("winImgID", true);
		// Looked up before the emptiness check; on an empty store it is 0 and goes unused.
		int recId = findRecordIdInStore(rs, 1);
		if (rs.getNumRecords() == 0) {
			log("Add new win Image " + id);
			byte[] data = { (byte) id };
			rs.addRecord(data, 0, 1);
			rs.closeRecordStore();
			return 1;
		}
		byte[] data = rs.getRecord(recId);

		byte[] newData = new byte[data.length + 1];

		for (int i = 0; i < data.length; i++) {
			if (data[i] == id) {
				rs.closeRecordStore();
				return 0;
			}
			newData[i] = data[i];
		}

		newData[newData.length - 1] = (byte) id;

		rs.setRecord(recId, newData, 0, newData.length);
		rs.closeRecordStore();

		return recId;
	}

	/**
	 * Returns the won ids in stored order, or null when winImgID has no record.
	 */
	public static final int[] getWinImages() throws RecordStoreException {
		RecordStore rs = RecordStore.openRecordStore("winImgID", true);
		int[] result = null;
		int recId = findRecordIdInStore(rs, 1);

		if (rs.getNumRecords() > 0) {
			log("geting win Image ResID = " + recId);
			byte[] data = rs.getRecord(recId);
			result = new int[data.length];

			for (int i = 0; i < data.length; i++) {
				result[i] = data[i];
			}
			log("data =" + result);
			rs.closeRecordStore();
			return result;
		}

		log("Can't get data win Image");
		rs.closeRecordStore();

		return result;
	}

	/**
	 * Reads a resource through Connector one byte at a time into an MMG_ByteArray and returns a
	 * copy sized to what was read, or null on any exception.
	 */
	public static final byte[] loadData(final String resName) {
		InputStream in = null;
		final MMG_ByteArray result = new MMG_ByteArray();
		int data = 0;
		log("Begin Loading:" + resName);
		try {
			in = Connector.openInputStream(resName);
			while ((data = in.read()) != -1) {
				result.write((byte) data);
			}
			log("Loading Done:" + resName);
			return result.toByteArray();
		} catch (Exception e) {
			log("err in load data");
			return null;
		} finally {
			// Also absorbs the exception from closing when the open failed and in is still null.
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	private static final void log(String str) {
		System.out.println(str);
	}
}
