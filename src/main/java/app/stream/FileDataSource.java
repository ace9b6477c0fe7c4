/*
 * Implements DataSource over a RandomAccessFile opened read-write, so reads, writes, seeks and
 * length changes all act on one shared file pointer. Every capability query returns true. After
 * close the file field is null, so any call other than close fails.
 */
package app.stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件数据源
 * 
 */
public class FileDataSource extends DataSource {
	/**
	 * 随机读取文件
	 */
	public RandomAccessFile file;

	/**
	 * @param file 文件
	 * @throws FileNotFoundException 文件未找到
	 */
	public FileDataSource(File file) throws FileNotFoundException {
		// 随机文件，可读可写
		this.file = new RandomAccessFile(file, "rw");
	}

	/**
	 * @see DataSource#close()
	 */
	@Override
	public void close() {
		if (this.file == null) {
			return;
		}
		try {
			this.file.close();
		} catch (IOException e) {
			// 忽略关闭异常
		}
		// Clearing the field makes a second close return at once.
		this.file = null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReadable() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isSeekable() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isRandomAccess() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isWritable() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void seek(long position) throws IOException {
		this.file.seek(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setLength(long newLength) throws IOException {
		this.file.setLength(newLength);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long length() throws IOException {
		return this.file.length();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long remaining() {
		try {
			// Bytes from the file pointer to the end, e.g. length 1000 with the pointer at 400
			// gives 600; an I/O error reports 0.
			return this.file.length() - this.file.getFilePointer();
		} catch (IOException e) {
			return 0L;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void rewind() throws IOException {
		this.file.seek(0L);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long skip(long n) throws IOException {
		// n is cast to int, so it must fit in int range; skipBytes stops at end of file and
		// returns the bytes actually passed.
		return this.file.skipBytes((int) n);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read(byte[] buffer) {
		try {
			return this.file.read(buffer);
		} catch (IOException e) {
			// These read overrides declare no checked exception, so the IOException is rethrown
			// unchecked through sneakyThrow.
			throw sneakyThrow(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) {
		try {
			return this.file.read(buffer, offset, length);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(byte[] buffer) throws IOException {
		this.file.write(buffer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		this.file.write(buffer, offset, length);
	}

	/**
	 * 不经声明地抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so the compiler accepts throwing the
		// checked exception; the RuntimeException return type only lets callers write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}

}
