/*
 * Holds a file's bytes in memory as a list of 1 MiB chunks. They are loaded when the object is
 * opened, unless overwrite is asked for, and written back in one pass by close, unless it was
 * opened read-only. A single position pos and a logical length are shared by every read and write.
 * write appends chunks on demand and moves length forward, while read refuses to cross length. The
 * typed readers and writers encode values big-endian through one scratch buffer and forward to the
 * byte-range read and write.
 */
package org.jallerex.utils.db;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import org.jallerex.utils.io.IOUtils;

public class MemoryRandomAccessFile implements IRandomAccessFile {
	/**
	 * Every position maps to chunk pos / CHUNK_SIZE at offset pos % CHUNK_SIZE.
	 */
	private static final int CHUNK_SIZE = 1024*1024;
	
	private ArrayList<byte[]> chunks = new ArrayList<byte[]>();
	
	/**
	 * pos may be set past length by seek; length is the logical size, not the chunk capacity.
	 */
	private long pos, length;
	private String fileName;
	private boolean readOnly;
	
	/**
	 * Starts empty and turns any IOException from loading into an InternalError, so this
	 * constructor declares none.
	 */
	public MemoryRandomAccessFile(String fileName) {
		try {
			init(fileName, false, true);
		} catch (IOException e) {
			throw new InternalError(e.getMessage());
		}
	}
	
	public MemoryRandomAccessFile(String fileName, boolean readOnly, boolean overwrite) throws IOException {
		init(fileName, readOnly, overwrite);
	}
	
	private void init(String fileName, boolean readOnly, boolean overwrite) throws IOException {
		this.readOnly = readOnly;
		this.fileName = fileName;
		// With overwrite the old content is ignored and close will replace it; otherwise the
		// current file size decides how much to load.
		length = overwrite ? -1 : new File(fileName).length();
		
		if (length == -1) {
			length = 0;
		} else {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(fileName);			
				// Ceiling of length / CHUNK_SIZE: length 3145728 gives 3 chunks and 3145729 gives
				// 4. Length 0 still gives one chunk, into which zero bytes are read.
				int chunks = (int) ((length -1) / CHUNK_SIZE) + 1;
				for (int i = 0; i < chunks; i++) {
					// bytes used in the last chunk; a full chunk when length is a multiple of CHUNK_SIZE
					int relTo = i == chunks -1 ? (int) ((length -1) % CHUNK_SIZE) + 1 : CHUNK_SIZE;
					// Read-only chunks are trimmed to the bytes actually loaded; writable ones get
					// full size so later writes can fill them.
					byte[] chunk = new byte[readOnly ? relTo : CHUNK_SIZE];
					this.chunks.add(chunk);
					// A short read means fewer bytes than the recorded length could be loaded,
					// which raises EOFException.
					if (stream.readNBytes(chunk, 0, relTo) < relTo)
						throw new EOFException();
				}
			} finally {
				if (stream != null)
					stream.close();
			}
		}
	}

	/**
	 * Any value is accepted; a position beyond length makes the next read fail and the next write
	 * extend the content.
	 */
	@Override
	public void seek(long pos) {
		this.pos = pos;
	}

	@Override
	public void write(byte[] b, int off, int len) {
		// Splits the range over the chunks it touches: pos 1048570 with len 10 covers chunk 0
		// bytes 1048570..1048575 (6 bytes) and chunk 1 bytes 0..3 (4 bytes).
		int chunkFrom = (int) (pos / CHUNK_SIZE);
		int chunkTo = (int) ((pos +len -1) / CHUNK_SIZE);
		
		for (int i = chunkFrom; i <= chunkTo; i++) {
			// Missing chunks up to i are appended zero-filled, so whole chunks skipped by a write
			// past the end read back as zeros.
			while (i >= chunks.size()) {
				chunks.add(new byte[CHUNK_SIZE]);
			}
			
			byte[] chunk = chunks.get(i);
			int relFrom = i == chunkFrom ? (int) (pos % CHUNK_SIZE) : 0;
			int relTo = i == chunkTo ? (int) ((pos +len -1) % CHUNK_SIZE) : CHUNK_SIZE -1;
			int chunkLen = relTo - relFrom +1;
			try {
				System.arraycopy(b, off, chunk, relFrom, chunkLen);
			} catch (ArrayIndexOutOfBoundsException e) {
				System.err.println("index out of bounds");
				System.err.println("pos=" + pos);
				System.err.println("len=" + len);
				System.err.println("b.length=" + b.length);
				System.err.println("off=" + off);
				System.err.println("relFrom=" + relFrom);
				System.err.println("relTo=" + relTo);
				System.err.println("chunkLen=" + chunkLen);
				throw e;
			}
			off += chunkLen;
		}
		pos += len;
		// Writing inside the current content leaves length unchanged; only writing past it grows
		// length.
		length = Math.max(pos, length);
	}

	@Override
	public int read(byte[] b, int off, int len) throws EOFException {
		// The whole range must lie within length: no partial read happens, and on success len is
		// always returned.
		if (pos + len > length)
			throw new EOFException();
		
		int chunkFrom = (int) (pos / CHUNK_SIZE);
		int chunkTo = (int) ((pos +len -1) / CHUNK_SIZE);
		
		for (int i = chunkFrom; i <= chunkTo; i++) {
			if (i >= chunks.size())
				throw new EOFException();
			
			byte[] chunk = chunks.get(i);
			int relFrom = i == chunkFrom ? (int) (pos % CHUNK_SIZE) : 0;
			int relTo = i == chunkTo ? (int) ((pos +len -1) % CHUNK_SIZE) : CHUNK_SIZE -1;
			int chunkLen = relTo - relFrom +1;
			System.arraycopy(chunk, relFrom, b, off, chunkLen);
			off += chunkLen;
		}
		pos += len;
		return len;
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public void close() throws IOException {
		if (readOnly)
			return;
		
		BufferedOutputStream stream = null;
		try {
			// FileOutputStream truncates the file first, so the saved file is exactly length
			// bytes, and length 0 leaves it empty.
			stream = new BufferedOutputStream(new FileOutputStream(fileName));
			int chunkTo = (int) ((length -1) / CHUNK_SIZE);
			
			if (length > 0) {
				for (int i = 0; i <= chunkTo; i++) {
					byte[] chunk = chunks.get(i);
					// The last chunk contributes ((length - 1) % CHUNK_SIZE) + 1 bytes, so a
					// length that is an exact multiple writes that chunk in full.
					int relTo = i == chunkTo ? (int) ((length -1) % CHUNK_SIZE) + 1 : CHUNK_SIZE;
					stream.write(chunk, 0, relTo);
				}
			}
		} finally {
			if (stream != null)
				stream.close();
		}
	}

	@Override
	public void setLength(long newLength) {
		// Keeps chunks.size() above newLength / CHUNK_SIZE: newLength 2097152 needs 3 chunks even
		// though only 2 hold data.
		int reqChunkCount = (int) (newLength / CHUNK_SIZE);
		while (reqChunkCount >= chunks.size())
			chunks.add(new byte[CHUNK_SIZE]);
		
		// Bytes cut off by shrinking are zeroed, so they read back as zeros if the length grows again.
		for (long p = newLength; p < length; ) {
			byte[] chunk = chunks.get((int) (p / CHUNK_SIZE));
			int rel = (int) (p % CHUNK_SIZE);
			// Each pass clears up to the end of one chunk: shrinking length 10 to 4 zeroes bytes
			// 4..9 of chunk 0 in a single pass.
			int end = (int) Math.min(chunk.length, rel + (length - p));
			Arrays.fill(chunk, rel, end, (byte) 0);
			p += end - rel;
		}
		
		length = newLength;
	}

	/**
	 * Nothing is flushed here; content reaches the file only in close.
	 */
	@Override
	public void sync() {
	}
	
	public void write(byte[] data){
		write(data, 0, data.length);
	}
	
	public void write(byte[] data, int length){
		write(data, 0, length);
	}
	
	/**
	 * Scratch space shared by every typed writer and reader; calls from several threads on one
	 * instance would overwrite each other's bytes.
	 */
	private byte[] writeBuffer = new byte[8];

	
	public void writeBoolean(boolean v) {
		writeBuffer[0] = (byte) (v ? 1 : 0);
        write(writeBuffer, 1);
    }

	public void writeByte(byte v) {
		writeBuffer[0] = (byte) v;
        write(writeBuffer, 1);
    }
	
    public void writeShort(short v) {
        writeBuffer[0] = (byte)((v >>> 8) & 0xFF);
        writeBuffer[1] = (byte)((v >>> 0) & 0xFF);
        write(writeBuffer, 2);
    }
    
    public void writeInt(int v) {
        writeBuffer[0] = (byte)((v >>> 24) & 0xFF);
        writeBuffer[1] = (byte)((v >>> 16) & 0xFF);
        writeBuffer[2] = (byte)((v >>>  8) & 0xFF);
        writeBuffer[3] = (byte)((v >>>  0) & 0xFF);
        write(writeBuffer, 4);
    }
    
    public void writeLong(long v) {
        writeBuffer[0] = (byte)(v >>> 56);
        writeBuffer[1] = (byte)(v >>> 48);
        writeBuffer[2] = (byte)(v >>> 40);
        writeBuffer[3] = (byte)(v >>> 32);
        writeBuffer[4] = (byte)(v >>> 24);
        writeBuffer[5] = (byte)(v >>> 16);
        writeBuffer[6] = (byte)(v >>>  8);
        writeBuffer[7] = (byte)(v >>>  0);
        write(writeBuffer, 8);
    }

	/**
	 * The bytes from IOUtils.toUtfSmall are written as they are; readUTF expects a two-byte
	 * unsigned length before the text bytes.
	 */
	public void writeUTF(String v) throws UTFDataFormatException {
		write(IOUtils.toUtfSmall(v));
	}
	
	public void writeUTFHuge(String v) throws UTFDataFormatException {
		write(IOUtils.toUtfHuge(v));
	}
	
	public int read(byte[] data) throws EOFException{
		return read(data, 0, data.length);
	}
	
	public int read(byte[] data, int length) throws EOFException{
		return read(data, 0, length);
	}	
	
	
	/**
	 * Any non-zero byte reads as true, not only the 1 that writeBoolean stores.
	 */
	public boolean readBoolean() throws EOFException {
		read(writeBuffer, 1);
		if (writeBuffer[0] != 0)
            return true;
        else
            return false;
    }
	
	/**
	 * Turns a signed byte into 0..255: -1 becomes 255, so shifted bytes do not sign-extend over
	 * the higher ones.
	 */
	private int ubyte(byte b){
		return b < 0 ? 256 + b : (int) b;
	}

	public byte readByte() throws EOFException {
		read(writeBuffer, 1);
        return writeBuffer[0];
    }
	
    public short readShort() throws EOFException {
    	read(writeBuffer, 2);
    	return (short) ((ubyte(writeBuffer[0]) << 8) + (ubyte(writeBuffer[1]) << 0));
    }
    
    public int readInt() throws EOFException{
    	read(writeBuffer, 4);
        return ((ubyte(writeBuffer[0]) << 24) + (ubyte(writeBuffer[1]) << 16) + (ubyte(writeBuffer[2]) << 8) + (ubyte(writeBuffer[3]) << 0));
    }
    
    public int[] readInts(int count) throws EOFException{
    	final int INTS_AT_ONCE = 1000;
		final int INT_SIZE = 4;
    	
    	// Decodes in batches of at most 1000 ints through one reused buffer: count 2500 reads
    	// 4000, 4000 and 2000 bytes. Count 0 reads nothing and returns an empty array.
    	byte[] buffer = new byte[Math.min(INTS_AT_ONCE, count) * INT_SIZE];
    	int[] dest = new int[count];
    	int loops = (count + INTS_AT_ONCE -1) / INTS_AT_ONCE;
    	int offset = 0;
    	
    	for (int j = 0; j < loops; j ++){
    		int size = Math.min(count - offset, INTS_AT_ONCE);
    		read(buffer, size * INT_SIZE);
    		
    		for (int i = 0; i < size; i++){
    			int i4 = i * INT_SIZE; 
    			dest[offset + i] = (
    					(ubyte(buffer[i4]) << 24)
    					+ (ubyte(buffer[i4+1]) << 16) 
    					+ (ubyte(buffer[i4+2]) << 8) 
    					+ (ubyte(buffer[i4+3]) << 0)
    			);
    		}
    		offset += size;
    	}
    	return dest;
    }
    
	public short[] readShorts(int count) throws IOException{
		final int SHORTS_AT_ONCE = 1000;
		final int SHORT_SIZE = 2;
    	
    	byte[] buffer = new byte[Math.min(SHORTS_AT_ONCE, count) * SHORT_SIZE];
    	short[] dest = new short[count];
    	int loops = (count + SHORTS_AT_ONCE -1) / SHORTS_AT_ONCE;
    	int offset = 0;
    	
    	for (int j = 0; j < loops; j ++){
    		int size = Math.min(count - offset, SHORTS_AT_ONCE);
    		read(buffer, size * SHORT_SIZE);
    		
    		for (int i = 0; i < size; i++){
    			int i4 = i * SHORT_SIZE; 
    			dest[offset + i] = (short) (
    					((buffer[i4] & 0xFF) << 8)
    					+ ((buffer[i4+1] & 0xFF)) 
    			);
    		}
    		offset += size;
    	}
    	return dest;
	}
	
	public byte[] readBytes(int count) throws IOException{
		final int BYTES_AT_ONCE = 1000;
		final int BYTE_SIZE = 1;
    	
    	byte[] buffer = new byte[Math.min(BYTES_AT_ONCE, count) * BYTE_SIZE];
    	byte[] dest = new byte[count];
    	int loops = (count + BYTES_AT_ONCE -1) / BYTES_AT_ONCE;
    	int offset = 0;
    	
    	for (int j = 0; j < loops; j ++){
    		int size = Math.min(count - offset, BYTES_AT_ONCE);
    		read(buffer, size * BYTE_SIZE);
    		
    		for (int i = 0; i < size; i++){
    			int i4 = i * BYTE_SIZE; 
    			dest[offset + i] = buffer[i4];
    			//TODO try to use System.arraycopy?
    		}
    		offset += size;
    	}
    	return dest;
	}
	
    public long readLong() throws EOFException {
    	read(writeBuffer, 8);
    	int i1 = (ubyte(writeBuffer[0]) << 24) + (ubyte(writeBuffer[1]) << 16) + (ubyte(writeBuffer[2]) << 8) + (ubyte(writeBuffer[3]) << 0);
     	int i2 = (ubyte(writeBuffer[4]) << 24) + (ubyte(writeBuffer[5]) << 16) + (ubyte(writeBuffer[6]) << 8) + (ubyte(writeBuffer[7]) << 0);
     	// The low half is masked so its sign does not spill into the high half: bytes 00 00 00 00
     	// FF FF FF FF give i2 = -1 but a result of 4294967295.
     	return (long) (((long) i1 << 32) + ((long) i2 & 0xFFFFFFFFL));
    }

	public String readUTF() throws UTFDataFormatException, EOFException {
		// The length prefix is taken as unsigned, so 0xFFFF means 65535 bytes rather than -1.
		int utflen = readShort() & 0xffff;
    	byte[] bytearr = new byte[utflen];
        read(bytearr, utflen);
		return IOUtils.decodeUtf(bytearr);
	}
	
	public String readUTFHuge() throws IOException {
		int utflen = readInt();
    	byte[] bytearr = new byte[utflen];
        read(bytearr, utflen);
		return IOUtils.decodeUtf(bytearr);
	}
	
	//statistical functions - incomplete implementation
	public int getTotalWriteOperations(){
        return 0;
    }
    
    public long getTotalBytesWritten(){
    	return 0;
    }
    
    public int getTotalReadOperations(){
        return 0;
    }
    
    public long getTotalBytesRead(){
        return 0;
    }

	public long getFilePointer() {
		return pos;
	}
	
	/**
	 * No FileChannel backs the in-memory content, so callers get null.
	 */
	public FileChannel getChannel(){
    	return null;
    }
}
