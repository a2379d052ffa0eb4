package app.storage;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import app.directory.StorageDirStrategy;
import app.errors.StorageException;

/**
 * Store stored in files.
 */
public final class FileStore implements Store {

	public static final String[] EMPTY_KEYS = new String[0];
	public final File dir;
	public final File backupDir;

	public FileStore(StorageDirStrategy strategy) {
		this.dir = strategy.getStorageDir();
		this.backupDir = strategy.getBackupDir();
	}

	/**
	 * Save data with recoverability.
	 * <p>
	 * The process:
	 * <ol>
	 * <li>Move original file to backup store</li>
	 * <li>Write new bytes to original file</li>
	 * <li>Remove backup file</li>
	 * </ol>
	 * @param key Key
	 * @param value Value
	 */
	public final void putSafely(String key, byte[] value) {
		// Empty values are rejected before any file is touched, so the stored value stays as it
		// was.
		if (value.length == 0) {
			throw new StorageException(String.format("%s key's value is zero bytes for saving", key));
		}

		File originalFile = new File(dir, key);
		File backupFile = new File(backupDir, key + ".bak");

		// The backup must exist before the original is overwritten. If writeFile throws, the .bak
		// file survives and readBytes restores it on the next read.
		moveFile(originalFile, backupFile);

		writeFile(originalFile, value);

		// The backup is deleted only after the write has returned, so its absence marks the save
		// as complete.
		deleteFile(backupFile);
	}

	public final void deleteFile(File file) {
		if (!file.exists()) {
			return;
		}
		file.delete();
	}

	/**
	 * Read data from file recoverably.
	 * <p>
	 * The process:
	 * <ol>
	 * <li>If backup file exists, remove original file, and overwrite original file with backup file</li>
	 * <li>Read bytes from original file</li>
	 * </ol>
	 * @param key Key
	 * @return Bytes of data
	 */
	public final byte[] readBytes(String key) {
		File backupFile = new File(backupDir, key + ".bak");
		File originalFile = new File(dir, key);

		if (backupFile.exists()) {
			// A backup left behind means the last save did not finish
			deleteFile(originalFile); // Remove original file if it exists
			moveFile(backupFile, originalFile); // Move backup to original file
		}

		return readFile(originalFile);
	}

	public final byte[] readFile(File file) {
		RandomAccessFile aFile = null;
		FileChannel inChannel = null;
		try {
			aFile = new RandomAccessFile(file, "r");
			inChannel = aFile.getChannel();

			// Read bytes from file
			int size = (int) aFile.length();

			MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
			byte[] bytes = new byte[size];
			buffer.get(bytes);
			return bytes;
		} catch (Exception ex) {
			throw new StorageException(ex);
		} finally {
			try {
				if (aFile != null) { aFile.close(); }
				if (inChannel != null) { inChannel.close(); }
			} catch (Exception ex2) {}
		}
	}

	public final String[] listFiles() {
		String[] keys = dir.list();
		// File.list returns null when dir is not a readable directory. Callers get the shared
		// empty array instead.
		if (keys == null) {
			return EMPTY_KEYS;
		} else {
			return keys;
		}
	}

	/**
	 * Delete store by key
	 * @param key Key
	 */
	public final void deleteKey(String key) {
		try {
			File file = new File(dir, key);
			if (!file.exists()) {
				return;
			}
			file.delete();
		} catch (Exception e) {
			throw new StorageException(e);
		}
	}

	/**
	 * Overwrite the file with the bytes through a memory-mapped buffer.
	 *
	 * @param file File to write to
	 * @param bytes Bytes to be written
	 */
	public final void writeFile(File file, byte[] bytes) {
		RandomAccessFile aFile = null;
		FileChannel inChannel = null;
		try {
			aFile = new RandomAccessFile(file, "rw");
			// The file is truncated first, so bytes from a longer previous value never follow the
			// new data. Mapping READ_WRITE past the end then grows the file to bytes.length.
			aFile.setLength(0);
			inChannel = aFile.getChannel();

			// Write bytes
			MappedByteBuffer buffer = inChannel.map(FileChannel.MapMode.READ_WRITE, 0, bytes.length);
			buffer.put(bytes);
			inChannel.write(buffer);
			// Pushes the mapped bytes to the storage device before the file is closed.
			buffer.force();
		} catch (Exception ex) {
			throw new StorageException(ex);
		} finally {
			try {
				if (aFile != null) { aFile.close(); }
				if (inChannel != null) { inChannel.close(); }
			} catch (Exception ex2) {}
		}
	}

	public final void moveFile(File from, File to) {
		// A missing source leaves both files as they are.
		if (!from.exists()) {
			return;
		}
		// Any existing target is removed first, so the rename does not run into it.
		if (to.exists()) {
			to.delete();
		}
		if (!from.renameTo(to)) {
			throw new StorageException(String.format("%s could not be moved to %s", from, to));
		}
	}

	// #########################################################
	// ####
	// #### Store interface
	// ####
	// #########################################################

	@Override
	public void put(String key, byte[] value) {
		putSafely(key, value);
	}

	@Override
	public String[] keys() {
		return listFiles();
	}

	@Override
	public byte[] get(String key) {
		return readBytes(key);
	}

	@Override
	public void remove(String key) {
		deleteKey(key);
	}

}
