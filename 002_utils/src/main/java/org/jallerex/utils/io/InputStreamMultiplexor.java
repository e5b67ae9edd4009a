/*
 * Lets a fixed number of consumers each read all the bytes of one inner stream through their own
 * InputStream, sharing one buffer instead of reading the inner stream once per consumer. Each stub
 * keeps its own position in the shared buffer. When a stub has used up all valid bytes, it refills
 * the buffer from the inner stream. If the buffer is full, it first shifts out the bytes every
 * stub has already passed. The accessLock guards all buffer state, while modifyLock lets only one
 * stub refill at a time. Every consumer has to keep reading, because a stub that stays below
 * minShift holds up the shift that makes room.
 */
package org.jallerex.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jallerex.utils.concurrent.Concurrents;
import org.jallerex.utils.lang.Exceptions;

/**
 * Stream multiplexor - allows concurrent InputStream access for many consumers.
 */
public class InputStreamMultiplexor {

	private InputStream innerStream;
	private byte[] buffer;
	/**
	 * Number of stubs created, and also the count of finished readers at which the inner stream is
	 * closed.
	 */
	private int consumers;
	private int minShift;
	
	public InputStreamMultiplexor(InputStream innerStream, int consumers) {
		this(innerStream, consumers, 32768);
	}

	public InputStreamMultiplexor(InputStream innerStream, int consumers, int bufSize) {
		this.innerStream = innerStream;
		this.consumers = consumers;
		buffer = new byte[bufSize];
		// A quarter of the buffer but at least 1, so the default 32768 gives 8192; a full buffer
		// is shifted only once every stub has read that far.
		minShift = Math.max(1, buffer.length / 4);
	}
	
	/** Number of consumers who already finished reading stream. */
	private int finished = 0;

	/** Number of valid bytes in the buffer. */
	private int bufLength;

	/**
	 * Lock structure for all operations on buffer
	 * and other operations.
	 */
	private Lock accessLock = new ReentrantLock(false);
	private Condition canShift = accessLock.newCondition();
	private Condition canModify = accessLock.newCondition();
	/**
	 * True while one stub is refilling; taken by compareAndSet so only one refill runs, even while
	 * the access lock is released during the inner read.
	 */
	private AtomicBoolean modifyLock = new AtomicBoolean();

	/** True if the inner stream has reached its end. */
	private volatile boolean endOfFile;
	/**
	 * Built lazily by getStream, one per consumer; shift and canShift go over all of them.
	 */
	InputStreamStub[] stubs;

	private class InputStreamStub extends InputStream {

		/** Position in the buffer from which we return the data. */
		private volatile int bufPos;
		private boolean isUnregistered;

		@Override
		public int read() throws IOException {
			if(isUnregistered)  {
				return -1;
			}
			accessLock.lock();
			try {
				if(finished())  {
					return -1;
				}
				if(needsData()) {
					fillBuffer();
				}
				// Checked again after the refill because the inner read may have hit end of
				// stream, leaving no new byte for this stub.
				if(finished())  {
					return -1;
				}
				byte b = buffer[bufPos ++];
				canShift.signalAll();
				// Turns the signed byte into 0..255 as InputStream.read requires, so -1 becomes
				// 255, and leaves -1 free for end of stream.
				return b < 0 ? b+256 : b;
			}
			finally {
				accessLock.unlock();
			}
		}

		/**
		 * A stub is done once the inner stream has ended and it has consumed every valid byte;
		 * with 3 consumers the third such finish closes the inner stream.
		 */
		private boolean finished() throws IOException {
			if(endOfFile && needsData()) {
				canShift.signalAll();
				if(++finished == consumers) {
					innerStream.close();
				}
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return bufPos + ": " + super.toString();
		}

		@Override
		public int read(byte b[], int off, int len) throws IOException {
			if(isUnregistered)  {
				return -1;
			}
			if(len == 0) {
				return 0;
			}
			accessLock.lock();
			try {
				if(finished())  {
					return -1;
				}
				if(needsData()) {
					fillBuffer();
				}
				if(finished())  {
					return -1;
				}
				// Copies only what is left for this stub, so bufLength 100, bufPos 60 and len 50
				// give 40, fewer than asked.
				int read = Math.min(len, bufLength - bufPos);
				try {
					System.arraycopy(buffer, bufPos, b, off, read);
				}
				catch(ArrayIndexOutOfBoundsException e) {
					System.err.println("bufPos=" + bufPos + ", " +
							"b.length="+b.length+", " +
							"off="+off+", " +
							"read="+read);
					throw e;
				}
				bufPos += read;
				canShift.signalAll();
				return read;
			}
			finally {
				accessLock.unlock();
			}
		}

		private boolean needsData() {
			if(bufLength == bufPos) {
				return true;
			}
			return false;
		}

		private void fillBuffer() throws IOException {
			// Waits while another stub holds modifyLock; if that refill already brought new bytes
			// for this stub, the loop ends without this stub reading.
			while(needsData() && !finished() && !modifyLock.compareAndSet(false, true)) {
				Concurrents.await(canModify);
			}
			// Reached with needsData true only after this thread's compareAndSet succeeded, so
			// only the holder clears modifyLock in the finally below.
			if(needsData() && !finished()) {
				try {
					if(bufLength == buffer.length) {
						shift();
					}
					if(endOfFile) {
						return;
					}
					// Read from the inner stream without holding the access lock
					accessLock.unlock();
					int read = 0;
					try {
						read = innerStream.read(buffer, bufLength, buffer.length - bufLength);
					}
					catch(IOException e) {
						throw e;
					}
					catch(Throwable e) {
						System.err.println("bufLength=" + bufLength + ", " +
								"buffer.length-bufLength=" + (buffer.length - bufLength));
						throw Exceptions.wrap(e);
					}
					finally {
						accessLock.lock();
					}
					// End of stream is only recorded here; the caller's second finished check then
					// returns -1.
					if(read == -1) {
						endOfFile = true;
					}
					else {
						assert bufLength + read <= buffer.length: read + " added to " + bufLength + ", " +
								buffer.length + " exceeded by " + (bufLength + read - buffer.length);
						bufLength += read;
					}
				}
				finally {
					modifyLock.set(false);
					canModify.signalAll();
				}
			}
		}

		/**
		 * Drops the prefix every stub has passed: with a 32768 buffer and positions 9000 and
		 * 20000, shift is 9000, positions become 0 and 11000, and bufLength falls to 23768.
		 */
		private void shift() {
			while(!endOfFile && !canShift()) {
				Concurrents.await(canShift);
			}
			int shift = buffer.length;
			for(InputStreamStub s: stubs) {
				shift = Math.min(s.bufPos, shift);
			}
			assert shift > 0;
			for(InputStreamStub s: stubs) {
				s.bufPos -= shift;
			}
			System.arraycopy(buffer, shift, buffer, 0, bufLength - shift);
			bufLength -= shift;
		}

		private boolean canShift() {
			for(InputStreamStub s: stubs) {
				if(s.bufPos < minShift) {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * Synchronized so the stub array is built once; index must be 0 to consumers-1, and the same
	 * index always returns the same stub.
	 */
	public synchronized InputStream getStream(int index) {
		if(stubs == null) {
			stubs = new InputStreamStub[consumers];
			for(int i = 0; i < consumers; i++) {
				stubs[i] = new InputStreamStub();
			}
		}
		return stubs[index];
	}
	
	public static void main(String[] args) {
	}
	
}
