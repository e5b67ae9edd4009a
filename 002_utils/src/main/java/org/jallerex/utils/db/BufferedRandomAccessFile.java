/*
 * Wraps a random-access file with one write-behind buffer of up to 32768 bytes and a cache of up
 * to 16 read blocks of about 512 bytes. On top of these it reads and writes big-endian primitives
 * and length-prefixed strings. Writes collect in largeWriteBuffer at logical position filePointer
 * plus writeBufferLength, and reach the inner file on overflow, a seek elsewhere, close, sync or
 * setLength. Every read first flushes pending writes, and every write or setLength drops all
 * cached read blocks so stale bytes are never served. Cached blocks are indexed twice: by end
 * offset to find the ones covering a position, and by a shared age counter to evict the least
 * recently used.
 */
package org.jallerex.utils.db;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.SyncFailedException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jallerex.utils.io.IOUtils;

public class BufferedRandomAccessFile implements IRandomAccessFile {
    private IRandomAccessFileBase inner;
    /**
     * Scratch array shared by the primitive write and read methods; eight bytes fits the widest
     * value, a long.
     */
    private byte[] writeBuffer = new byte[8];
    private final static int WRITE_BUFFER_SIZE= 32768;
    private final static int READ_BUFFER_SIZE = 512;   // 4 * 2^7
    /**
     * Most cached read blocks kept; releaseBuffers evicts the oldest beyond this count.
     */
    private final static int READ_BUFFER_COUNT = 16;
    /**
     * Holds the file bytes from getStart() inclusive to end exclusive, filled once in the
     * constructor and not refilled afterwards.
     */
    private static class ReadBuffer {
        private byte[] data;
        private long end;
        private long age;
    
        /**
         * Seeks and reads exactly length bytes, throwing EOFException if the file ends first; e.g.
         * offset 1024 and length 512 give start 1024 and end 1536.
         */
        public ReadBuffer(IRandomAccessFileBase file, long offset, int length) throws IOException {
            file.seek(offset);
            data = new byte[length];
            readFully(file, data);
            end = offset + length;
            updateAge();
        }
        
        public long getStart() {
            return end - data.length;
        }
        
        public byte[] getData() {
            return data;
        }
        
        public int getSize() {
            return data.length;
        }
        
        public long getAge() {
            return age;
        }
        
        /**
         * The counter is static and shared by all instances and guarded by a class lock, so every
         * age is unique and can key buffersByAge without collisions.
         */
        public void updateAge() {
            synchronized (ReadBuffer.class) { age= currentTime++; }
        }
        
        public long getEnd() {
            return end;
        }
    
        private static long currentTime= 0;
    }
    
    
    /**
     * Ascending ages, so firstKey is the least recently used block.
     */
    TreeMap<Long,ReadBuffer> buffersByAge= new TreeMap<Long,ReadBuffer>();
    /**
     * Same blocks keyed by end offset; readBuffered uses tailMap here to find blocks ending after
     * the current position.
     */
    TreeMap<Long,ReadBuffer> buffersByEnd= new TreeMap<Long,ReadBuffer>();
    private byte[] largeWriteBuffer = new byte[WRITE_BUFFER_SIZE];

    /**
     * Writes the pending bytes at filePointer, then moves filePointer past them, so getFilePointer
     * gives the same value before and after a flush.
     */
    private void flushWriteBuffer() throws IOException {
       if (writeBufferLength>0) {
           inner.seek(filePointer);
           totalBytesWritten += writeBufferLength;
           ++totalWriteOperations;
           inner.write(largeWriteBuffer, 0, writeBufferLength);
           filePointer += writeBufferLength;
           fileLength= Math.max(fileLength, filePointer);
           writeBufferLength = 0;
       }
    }

    /**
     * Inner-file position where the pending write buffer begins, not the logical position.
     */
    private long filePointer = 0;
    /**
     * Updated on flush, so it can lag behind bytes still held in the write buffer.
     */
    private long fileLength = 0;
    private int writeBufferLength = 0;

    /**
     * When false, write flushes after every call so each write reaches the inner file at once.
     */
    private boolean allowAggregateWrite= true;
    /**
     * These statistics count only operations that reach the inner file, not bytes served from or
     * stored into buffers.
     */
    private long totalBytesWritten;
    private int totalWriteOperations;
	private long totalBytesRead;
	private int totalReadOperations;

    @Deprecated
    public BufferedRandomAccessFile(String fileName, String mode) throws IOException {
        this(new File(fileName), mode);
    }

    public BufferedRandomAccessFile(File file, String mode) throws IOException {
        inner = new RandomAccessFile(file, mode);
        fileLength = inner.length();
    }
    
    public BufferedRandomAccessFile(IRandomAccessFileBase inner) throws IOException {
        this.inner= inner;
        fileLength = inner.length();
    }

    /**
     * The inner file is closed in finally, so it is released even if flushing throws.
     */
    public void close() throws IOException {
        try {
            flushWriteBuffer();
        } finally {
            inner.close();
        }
    }
    
    /**
     * Buffered bytes past fileLength count; e.g. fileLength 100, filePointer 100 and 20 buffered
     * bytes give 120.
     */
    public long length() {
        return Math.max(fileLength, getFilePointer());
    }
    
    /**
     * Seeking to the current logical position keeps the write buffer, so consecutive writes still
     * aggregate. Any other position flushes first because the buffer holds one contiguous run
     * starting at filePointer. Cached read blocks are kept.
     */
    public void seek(long pos) throws IOException {
        if (getFilePointer() != pos) {
            flushWriteBuffer();
            filePointer= pos;
        }
    }
    
    public long getFilePointer() {
        return filePointer + writeBufferLength;
    }
    
    /**
     * Cached blocks are dropped because they may hold bytes past the new end; filePointer is left
     * as it was.
     */
    public void setLength(long newLength) throws IOException {
        flushWriteBuffer();
        flushReadBuffer();
        inner.setLength(newLength);
        fileLength = newLength;
    }
    
    /**
     * Flushing first makes the sync cover the buffered bytes.
     */
    public void sync() throws SyncFailedException, IOException {
        flushWriteBuffer();
        inner.sync();
    }
    
    public void write(byte[] b) throws IOException {
        write(b, b.length);
    }
    
    public void write(byte[] b, int length) throws IOException {
        write(b, 0, length);
    }
    
    /**
     * Cached reads are dropped first since they could overlap the bytes being written. Writes
     * longer than the buffer flush and then go straight out. Shorter ones are appended, flushing
     * first if they would not fit: e.g. 30000 buffered plus 5000 new exceeds 32768, so the 30000
     * go out and the 5000 start a fresh buffer.
     */
    public void write(byte[] b, int offset, int length) throws IOException {
        flushReadBuffer();
        if (length > WRITE_BUFFER_SIZE) {
            flushWriteBuffer();
            inner.seek(filePointer);
            totalBytesWritten += length;
            ++totalWriteOperations;
            inner.write(b, offset, length);
            filePointer += length;
            fileLength= Math.max(fileLength, filePointer);
        } else {
            if (length + writeBufferLength > WRITE_BUFFER_SIZE) {
                flushWriteBuffer();
            }
            System.arraycopy(b, offset, largeWriteBuffer, writeBufferLength, length);
            writeBufferLength += length;
        }
        if (!allowAggregateWrite) {
            flushWriteBuffer();
        }
        
    }
    
    private void flushReadBuffer() {
        buffersByAge.clear();
        buffersByEnd.clear();
    }
    
    public void writeByte(byte v) throws IOException {
        writeBuffer[0] = v;
        write(writeBuffer, 1);
    }
    
    /**
     * Most significant byte first, the order readShort decodes.
     */
    public void writeShort(short v) throws IOException {
        writeBuffer[0] = (byte)((v >>> 8) & 0xFF);
        writeBuffer[1] = (byte)((v >>> 0) & 0xFF);
        write(writeBuffer,2);
    }
    
    public void writeInt(int v) throws IOException {
        writeBuffer[0] = (byte)((v >>> 24) & 0xFF);
        writeBuffer[1] = (byte)((v >>> 16) & 0xFF);
        writeBuffer[2] = (byte)((v >>>  8) & 0xFF);
        writeBuffer[3] = (byte)((v >>>  0) & 0xFF);
        write(writeBuffer,4);
    }
    
    public void writeLong(long v) throws IOException {
        writeBuffer[0] = (byte)((v >>> 56) & 0xFF);
        writeBuffer[1] = (byte)((v >>> 48) & 0xFF);
        writeBuffer[2] = (byte)((v >>> 40) & 0xFF);
        writeBuffer[3] = (byte)((v >>> 32) & 0xFF);
        writeBuffer[4] = (byte)((v >>> 24) & 0xFF);
        writeBuffer[5] = (byte)((v >>> 16) & 0xFF);
        writeBuffer[6] = (byte)((v >>>  8) & 0xFF);
        writeBuffer[7] = (byte)((v >>>  0) & 0xFF);
        
        write(writeBuffer,8);
    }
    
    /**
     * The encoding and its prefix come from IOUtils.toUtfSmall; readUTF reads back a two-byte
     * length.
     */
    public void writeUTF(String str) throws IOException {
        byte[] bytearr = IOUtils.toUtfSmall(str);
        write(bytearr);
    }
    
    /**
     * Counterpart of readUTFHuge, which reads a four-byte length.
     */
    public void writeUTFHuge(String str) throws IOException {
        byte[] bytearr = IOUtils.toUtfHuge(str);
        write(bytearr);
    }

    
    public void writeBoolean(boolean v) throws IOException {
        writeBuffer[0] = (byte) (v ? 1 : 0);
        write(writeBuffer,1);
    }

    private int read(byte[] buffer, int length) throws IOException {
        return read(buffer, 0, length);
    }
    /**
     * Flushing first makes reads see pending writes and makes filePointer the true position. Reads
     * over 512 bytes go straight to the inner file, and smaller ones go through the block cache.
     * Either way all length bytes are filled or EOFException is thrown, so the result is always
     * length.
     */
    public int read(byte[] buffer, int offset, int length) throws IOException {
        flushWriteBuffer();
        if (length > READ_BUFFER_SIZE) {
            inner.seek(filePointer);
            readFully(buffer, offset, length);
            ++totalReadOperations;
            totalBytesRead += length;
        } else {
            readBuffered(buffer, offset, length);
        }
        filePointer += length;
        return length;
    }
    
	public final void readFully(byte b[], int off, int len) throws IOException {
	    readFully(inner, b, off, len);
	}

    public final static void readFully(IRandomAccessFileBase file, byte[] b) throws IOException {
        readFully(file, b, 0, b.length);
    }
    
    /**
     * Loops because one inner read may return fewer bytes than asked, and a negative count means
     * end of file. The do-while issues one read even when len is 0.
     */
    public final static void readFully(IRandomAccessFileBase file, byte[] b, int off, int len) throws IOException {
        int n = 0;
        do {
            int count = file.read(b, off + n, len - n);
            if (count < 0)
                throw new EOFException();
            n += count;
        } while (n < len);
    }
    
	/**
	 * Walks cached blocks in end order from the current position. It reads a new block to fill any
	 * hole before each one, copies from the cached blocks, and reads one more block if bytes
	 * remain. New blocks are registered only after the walk, so the map being iterated is not
	 * changed.
	 */
	private void readBuffered(byte[] data, int offset, int length) throws IOException {
	    // try to join read buffers
	    int ptr= 0;
	    long startOffeset= getFilePointer();
	    // Keys are block ends, so +1 keeps only blocks ending strictly after the position, the
	    // only ones that can hold the next byte.
	    SortedMap<Long,ReadBuffer> tailMap= buffersByEnd.tailMap(new Long(getFilePointer()+1));
        ArrayList<ReadBuffer> createdBuffers= new ArrayList<ReadBuffer>();
	    for (Map.Entry<Long,ReadBuffer> entry : tailMap.entrySet()) {
            ReadBuffer buffer= entry.getValue();
	        long start= buffer.getStart();
	        
	        // if buffer is before collection startOffset, gap will be negative
	        long gap= start - (startOffeset + ptr);
	        if (gap > 0) {
	            // The hole block is at least 512 bytes or the rest of the request, but never
	            // longer than the gap, so it stops where the cached block begins.
	            ReadBuffer newBuffer= new ReadBuffer(inner, startOffeset + ptr, (int)Math.min(Math.max(length-ptr,READ_BUFFER_SIZE),gap));
	            ++totalReadOperations;
	            totalBytesRead += newBuffer.getSize();
	            createdBuffers.add(newBuffer);
                int usefulData= Math.min(length - ptr, newBuffer.getSize());
                System.arraycopy(newBuffer.getData(), 0, data, offset + ptr, usefulData);
                ptr += usefulData;
	            if (ptr == length) break;
	            gap= 0;
	        }
	    
	        // Bytes the block still holds past the position, capped by what is left; gap -100 on a
	        // 512-byte block with 8 requested copies 8.
	        int usefulData= (int)Math.min(length - ptr, buffer.getSize() + gap);
	        System.arraycopy(buffer.getData(), (int)-gap, data, offset + ptr, usefulData);
	        ptr+= usefulData;
	        markAccess(buffer);
	        if (ptr == length) break;
	    }
	    
	    
	    // extend last read buffer
	    if (ptr<length) {
            // Checked against fileLength before reading, so a request past the end fails without
            // touching the file.
            if (fileLength - (startOffeset+ptr) < length - ptr)
                throw new EOFException();
            // Reads up to 512 bytes, fewer near the end of the file, so the block can serve later
            // reads past this request.
            ReadBuffer newBuffer= new ReadBuffer(inner, startOffeset + ptr, (int)Math.min(READ_BUFFER_SIZE, fileLength - (startOffeset+ptr)));
            ++totalReadOperations;
            totalBytesRead += newBuffer.getSize();
            createdBuffers.add(newBuffer);
            int usefulData= length - ptr;
            System.arraycopy(newBuffer.getData(), 0, data, offset + ptr, usefulData);
            ptr+= usefulData;
	    }
	    
	    // register newly created buffers
        for (ReadBuffer buffer : createdBuffers) {
            buffersByAge.put(new Long(buffer.getAge()),buffer);
            buffersByEnd.put(new Long(buffer.getEnd()),buffer);
        }
        
        // release unused buffers
        releaseBuffers();
    }
    
    /**
     * Removes the least recently used blocks from both maps until at most 16 remain.
     */
    private void releaseBuffers() {
        while (buffersByAge.size() > READ_BUFFER_COUNT) {
            Long oldest= buffersByAge.firstKey();
            ReadBuffer buffer= buffersByAge.get(oldest);
            buffersByAge.remove(oldest);
            buffersByEnd.remove(new Long(buffer.getEnd()));
        }
    }

    /**
     * The block is re-keyed under a fresh age so that eviction treats it as most recent.
     */
    private void markAccess(ReadBuffer buffer) {
        buffersByAge.remove(new Long(buffer.getAge()));
        buffer.updateAge();
        buffersByAge.put(new Long(buffer.getAge()),buffer);
    }

    
    public boolean readBoolean() throws IOException {
        read(writeBuffer,1);
        
        if (writeBuffer[0] != 0)
            return true;
        else
            return false;
    }
    
    /**
     * The short is sign-extended, so lengths 32768 to 65535 come out negative and the mask
     * restores them; e.g. -32768 becomes 32768.
     */
    public String readUTF() throws IOException {
        int utflen = readShort();
        if (utflen < 0) utflen &= 0xffff;
        byte[] bytearr= new byte[utflen];
        read(bytearr, utflen);
        return IOUtils.decodeUtf(bytearr);
    }
    
    public String readUTFHuge() throws IOException {
        int utflen = readInt();
        byte[] bytearr= new byte[utflen];
        read(bytearr, utflen);
        return IOUtils.decodeUtf(bytearr);
    }
    
    public byte readByte() throws IOException {
        read(writeBuffer,1);
        return writeBuffer[0];
    }
    
    public short readShort() throws IOException {
        read(writeBuffer,2);
        return (short) ((((int)writeBuffer[0] & 0xff) << 8) + 
                        (((int)writeBuffer[1] & 0xff) << 0));
    }
    
    public int readInt() throws IOException {
        read(writeBuffer,4);
        return (((int)writeBuffer[0] & 0xff) << 24) + 
                        (((int)writeBuffer[1] & 0xff) << 16) + 
                        (((int)writeBuffer[2] & 0xff) << 8) + 
                        (((int)writeBuffer[3] & 0xff) << 0);
    }

    /**
     * Reads in chunks of 1000 ints (4000 bytes, over the cache threshold, so direct) into one
     * reused buffer; e.g. count 2500 needs 3 loops of 1000, 1000 and 500. Count 0 gives an empty
     * array with no reads.
     */
    public int[] readInts(int count) throws IOException {
        final int INTS_AT_ONCE= 1000;
        final int INT_SIZE= 4;
        byte[] buffer= new byte[Math.min(INTS_AT_ONCE,count)*4];
        int[] dest= new int[count];
        int loops= (count + INTS_AT_ONCE - 1) / INTS_AT_ONCE; // round up
        int offset= 0;
        for (int j=0; j<loops; ++j) {
            int size= Math.min(count-offset,INTS_AT_ONCE);
            read(buffer,size*INT_SIZE);
            for (int i=0; i<size; ++i) {
                int byteIndex= i*4;
                dest[offset + i] = 
                    (((int)buffer[byteIndex] & 0xff) << 24) +
                    (((int)buffer[byteIndex + 1] & 0xff) << 16) +
                    (((int)buffer[byteIndex + 2] & 0xff) << 8) +
                    (((int)buffer[byteIndex + 3] & 0xff) << 0);
            }
            offset += size;
        }
        
        return dest;
    }

    /**
     * Same chunking with 1000 shorts, 2000 bytes per read.
     */
    public short[] readShorts(int count) throws IOException {
        final int SHORTS_AT_ONCE= 1000;
        final int SHORT_SIZE= 2;
        byte[] buffer= new byte[Math.min(SHORTS_AT_ONCE,count)*2];
        short[] dest= new short[count];
        int loops= (count + SHORTS_AT_ONCE - 1) / SHORTS_AT_ONCE; // round up
        int offset= 0;
        for (int j=0; j<loops; ++j) {
            int size= Math.min(count-offset,SHORTS_AT_ONCE);
            read(buffer,size*SHORT_SIZE);
            for (int i=0; i<size; ++i) {
                int byteIndex= i*2;
                dest[offset + i] = (short) 
                    ((((int)buffer[byteIndex] & 0xff) << 8) +
                    (((int)buffer[byteIndex + 1] & 0xff)));
            }
            offset += size;
        }
        
        return dest;
    }

    /**
     * Chunks of 1000 bytes; a final chunk of 512 or fewer goes through the read cache.
     */
    public byte[] readBytes(int count) throws IOException {
        final int BYTES_AT_ONCE= 1000;
        final int BYTE_SIZE= 1;
        byte[] buffer= new byte[Math.min(BYTES_AT_ONCE,count)*1];
        byte[] dest= new byte[count];
        int loops= (count + BYTES_AT_ONCE - 1) / BYTES_AT_ONCE; // round up
        int offset= 0;
        for (int j=0; j<loops; ++j) {
            int size= Math.min(count-offset,BYTES_AT_ONCE);
            read(buffer,size*BYTE_SIZE);
            for (int i=0; i<size; ++i) {
                int byteIndex= i*1;
                dest[offset + i] = buffer[byteIndex];
            }
            offset += size;
        }
        
        return dest;
    }

    
    public long readLong() throws IOException {
        read(writeBuffer,8);
        int high= (((int)writeBuffer[0]&0xff)<<24) + 
            (((int)writeBuffer[1]&0xff)<<16) + 
            (((int)writeBuffer[2]&0xff)<<8) + 
            (((int)writeBuffer[3]&0xff)<<0);
        int low= (((int)writeBuffer[4]&0xff)<<24) + 
            (((int)writeBuffer[5]&0xff)<<16) + 
            (((int)writeBuffer[6]&0xff)<<8) + 
            (((int)writeBuffer[7]&0xff)<<0);
        // low is masked to 32 bits so its sign does not spill into the high word.
        return ((long)high << 32) + ((long)low & 0xffffffffL);
    }

	public int read(byte[] b) throws IOException {
		return read(b, b.length);
	}

	public void setAllowAggregateWrite(boolean value) {
	    allowAggregateWrite= value;
	}

    public long getTotalBytesWritten() {
        return totalBytesWritten;
    }
    
    public int getTotalWriteOperations() {
        return totalWriteOperations;
    }

	public long getTotalBytesRead() {
		return totalBytesRead;
	}

	public int getTotalReadOperations() {
		return totalReadOperations;
	}

	/**
	 * Hands out the inner channel without flushing bytes still in the write buffer.
	 */
	public FileChannel getChannel() {
		return inner.getChannel();
	}

}
