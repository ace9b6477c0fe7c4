/*
 * Reads a DataSource through a 128 KiB read-ahead chunk and decodes big-endian short, int and long
 * values. refillChunk loads the chunk once it is used up. read, skip and readUnsignedByte consume
 * from it, going straight to the source for large reads and skips, and each adds the bytes
 * consumed to position. A chunkRemaining of -1 marks the source as exhausted and ends later reads.
 * No method here changes available, which BufferInputStream keeps.
 */
package app.stream;

import core.util.common.helper.LogBuilder;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用于处理原始DataSource的二进制流
 * 
 */
public class StreamBuffer {
	/**
	 * 输入流
	 */
	public InputStream inputStream;

	/**
	 * 数据源
	 */
	public final DataSource source;

	/**
	 * 读取缓冲区
	 */
	public final byte[] chunk =new byte[128 * 1024];

	/**
	 * 缓冲区偏移
	 */
	public int chunkOffset;

	/**
	 * 剩余部分
	 */
	public int chunkRemaining;

	/**
	 * 流位置
	 */
	public long position = 0L;

	/**
	 * 用于读取int、short、long的临时存储
	 */
	public final short[] scratch = new short[8];

	/**
	 * 供BufferInputStream使用的剩余可读字节数
	 */
	public int available;

	/**
	 * @param source 数据源
	 */
	public StreamBuffer(DataSource source) {
		this.source = source;
		// Starting the offset at the end forces the first refillChunk to load data.
		this.chunkOffset = this.chunk.length;
	}

	/**
	 * @see java.io.InputStream#read(byte[])
	 */
	public int read(byte[] buffer) {
		return read(buffer, 0, buffer.length);
	}

	/**
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	public int read(final byte[] buffer, int offset, int length) {
		// -1，结束
		if (this.chunkRemaining < 0) {
			return -1;
		}
		int readOffset = 0;
		int readCount = 0;
		// Requests at least as large as the chunk copy what is left in it, then read the rest
		// straight from the source. E.g. with 100 bytes left and length 200000, it copies 100 and
		// asks the source for 199900. A source result of -1 counts as 0.
		if (length >= this.chunk.length) {
			if (this.chunkRemaining > 0) {
				readOffset = this.chunkRemaining;
				System.arraycopy(this.chunk, this.chunkOffset, buffer, offset, this.chunkRemaining);
				this.chunkOffset += this.chunkRemaining;
				offset += this.chunkRemaining;
				length -= this.chunkRemaining;
				this.chunkRemaining = 0;
			}
			readCount = Math.max(this.source.read(buffer, offset, length), 0) + readOffset;
		} else {
			// Smaller requests loop: refill when the chunk is empty, then copy the lesser of what
			// it holds and what is still wanted. E.g. with 100 left and length 300, it copies 100,
			// refills, then copies 200. Reaching the end partway returns the count so far, which
			// can be 0.
			for (; length > 0 && !refillChunk(); 
				readCount += readOffset, length -= readOffset, offset += readOffset) {
				
				readOffset = Math.min(this.chunkRemaining, length);
				
				System.arraycopy(this.chunk, this.chunkOffset, buffer, offset, readOffset);
				this.chunkOffset += readOffset;
				this.chunkRemaining -= readOffset;
			}

		}

		this.position += readCount;
		return readCount;
	}

	/**
	 * @see java.io.InputStream#skip(long)
	 */
	public long skip(long n) throws IOException {
		if (this.chunkRemaining < 0) {
			return 0;
		}
		if (this.chunkRemaining == 0) {
			n = this.source.skip(n);
		} else {
			int result;
			// Within the chunk only the offset moves; otherwise the chunk is dropped and the rest
			// skipped in the source. E.g. with 50 left and n 200, the result is 50 plus
			// source.skip(150).
			if (this.chunkRemaining > n) {
				result = (int) n;
				this.chunkRemaining -= result;
				this.chunkOffset += result;
			} else {
				n = this.chunkRemaining + this.source.skip(n - this.chunkRemaining);
				this.chunkRemaining = 0;
				this.chunkOffset = this.chunk.length;
			}
		}

		this.position += n;
		return n;
	}

	/**
	 * 读取下count个字节临时存入scratch内存中，用于读取int、short、long
	 */
	public final void readIntoScratch(int count) throws EOFException {
		// 读取
		final byte[] bytes = new byte[count];
		int actual = read(bytes, 0, count);
		if (actual != count) {
			throw new EOFException(LogBuilder.log("Truncated stream, missing ")
					.append(String.valueOf(count - actual))
					.append(" bytes")
					.toString());
		}

		// 转换
		for (int i = 0; i < count; i++) {
			// Masking stores each byte as 0 to 255 so later shifts do not sign-extend; a count
			// above 8 would overflow scratch.
			this.scratch[i] =(short)( bytes[i] & 0xff);
		}
	}

	/**
	 * @return 是否有剩余内容可以读
	 */
	public boolean hasMore() {
		return this.chunkRemaining > 0 || this.source.remaining() > 0L;
	}

	/**
	 * 重新填充缓冲区，自动补齐
	 * 
	 * @return 是否已无数据可读
	 */
	public final boolean refillChunk() {
		if (this.chunkRemaining < 0) {
			return true;
		}
		// 读取下一段
		if (this.chunkOffset >= this.chunk.length || this.chunkRemaining == 0) {
			// A read of 0 or fewer bytes sets the -1 end marker, so once this returns true it
			// stays true.
			this.chunkRemaining = this.source.read(this.chunk);
			if (this.chunkRemaining < 1) {
				this.chunkRemaining = -1;
				return true;
			}
			this.chunkOffset = 0;
		}
		return this.chunkRemaining < 1;
	}

	/**
	 * 读取流的下一个字节
	 */
	public int readUnsignedByte() {
		if (refillChunk()) {
			return -1;
		}
		this.position += 1L;
		this.chunkRemaining -= 1;
		return this.chunk[(this.chunkOffset++)] & 0xFF;
	}

	/**
	 * 读取下4个字节，并将其按大端顺序转换为int
	 */
	public int readInt() throws EOFException {
		readIntoScratch(4);
		// Big-endian: bytes 12 34 56 78 (hex) give 0x12345678.
		return (this.scratch[0] << 24) | 
			   (this.scratch[1] << 16) | 
			   (this.scratch[2] << 8) | 
			   this.scratch[3];
	}

	/**
	 * 读取下8个字节，并将其转换
	 */
	public long readLong() throws EOFException {
		readIntoScratch(8);
		// The first four bytes form the high word. Masking the low word stops a set top bit in
		// byte 4 from filling the high 32 bits with ones.
		return ((long) ((this.scratch[0] << 24) |
			    (this.scratch[1] << 16) | 
			    (this.scratch[2] << 8) | 
			    this.scratch[3])) << 32 | 
			   (((this.scratch[4] << 24) | 
			    (this.scratch[5] << 16) | 
			    (this.scratch[6] << 8) | 
			    this.scratch[7]) & 0xFFFFFFFFL);
	}

	/**
	 * 读取下2个字节，并将其转换
	 */
	public short readShort() throws EOFException {
		readIntoScratch(2);
		// The cast keeps the low 16 bits, so bytes FF FE give -2.
		return (short) ((this.scratch[0] << 8) | this.scratch[1]);
	}

}
