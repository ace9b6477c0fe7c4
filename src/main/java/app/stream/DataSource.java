/*
 * Abstract source or sink of raw bytes for a stream buffer. Four flags report whether it can be
 * read, seeked, randomly accessed or written. Reads return a count or -1 at the end; positioning,
 * length and write operations declare IOException.
 */
package app.stream;

import java.io.IOException;

/**
 * 数据源：StreamBuffer读取的原始二进制数据
 */
public abstract class DataSource {

	public abstract void close();

	public abstract boolean isReadable();

	public abstract boolean isSeekable();

	public abstract boolean isRandomAccess();

	public abstract boolean isWritable();

	public abstract void seek(long position) throws IOException;

	public abstract void setLength(long newLength) throws IOException;

	public abstract long length() throws IOException;

	/**
	 * @return 剩余可读字节数
	 */
	public abstract long remaining();

	public abstract void rewind() throws IOException;

	/**
	 * Returns how many bytes were actually skipped, which can be fewer than n.
	 */
	public abstract long skip(long n) throws IOException;

	/**
	 * @return 读取的字节数，结束时为-1
	 */
	public abstract int read(byte[] buffer);

	public abstract int read(byte[] buffer, int offset, int length);

	public abstract void write(byte[] buffer) throws IOException;

	public abstract void write(byte[] buffer, int offset, int length) throws IOException;
}
