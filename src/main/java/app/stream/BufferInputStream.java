/*
 * Exposes a StreamBuffer as an InputStream limited to the byte count in the buffer's available
 * field, so a stream ends after that many bytes. Each read or skip goes to the buffer and lowers
 * available by what it consumed.
 */
package app.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流实现，基于流缓冲区
 */
public class BufferInputStream extends InputStream {
	/**
	 * 流缓冲区
	 */
	public final StreamBuffer buffer;

	/**
	 * @param buffer StreamBuffer
	 */
	public BufferInputStream(StreamBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() {
		return this.buffer.available;
	}

	/**
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() {
		// Only zeroes the shared counter, making later reads return -1; the buffer and its data
		// source stay open.
		this.buffer.available = 0;
	}

	/**
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return false;
	}

	/**
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() {
		if (this.buffer.available < 1) {
			return -1;
		} else {
			int result = this.buffer.readUnsignedByte();
			if (result >= 0)
				this.buffer.available--;
			return result;
		}
	}

	/**
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] buffer) {
		return read(buffer, 0, buffer.length);
	}

	/**
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] buffer, final int offset, int length) {
		if (this.buffer.available < 1) {
			return -1;
		} else {
			// 最大读取的数量限制
			length = Math.min(this.buffer.available, length);
			int result = this.buffer.read(buffer, offset, length);
			this.buffer.available -= result;
			return result;
		}
	}

	/**
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long n) throws IOException {
		if (this.buffer.available < 1) {
			return 0;
		} else {
			// 最大读取的数量限制
			n = Math.min(this.buffer.available, n);
			int result = (int) this.buffer.skip(n);
			this.buffer.available -= result;
			return result;
		}
	}
}
