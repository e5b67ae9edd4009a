/*
 * Stores a byte array as a database object. save writes the superclass header, a four-byte length
 * and the bytes, binarySize counts that same layout, and Load reads the length and bytes back
 * after the header.
 */
package org.jallerex.utils.db;

import java.io.IOException;

import org.jallerex.utils.lang.HexEncoder;

public class DBinary extends DObject {
    private byte[] data;

    private DBinary(DOffset offset) {
        super(offset);
    }

    private DBinary(DbMgr db, byte[] data) {
        this.data= data;
        createObject(db);
    }
    
    /**
     * Returns a copy so callers cannot change the stored bytes.
     */
    public byte[] getData() {
        return (byte[])data.clone();
    }

    @Override
    public IRandomAccessFile save() throws IOException {
        IRandomAccessFile stream = super.save();
        stream.writeInt(data.length);
        stream.write(data);
        return stream;
    }

    @Override
    public int binarySize() {
        // E.g. 10 data bytes add 14 to the header size.
        return super._binarySize() + 4 + data.length;
    }
    
    public static DBinary createNew(DbMgr db, byte[] data) {
        return new DBinary(db, data);
    }

    static class Load implements DbMgrObjectLoader {
        public DObject load(DbMgr db, IRandomAccessFile f, DOffset offset) throws IOException {
            DBinary binary = new DBinary(offset);
            int size= f.readInt();
            binary.data= new byte[size];
            f.read(binary.data);
            return binary;
        }
        public Class<? extends IDObject> getHostClass() {
            return DBinary.class;
        }
    }

    public String toString() {
    	byte[] data= getData();
        return "binary data (" + data.length + "): " + HexEncoder.encode(data);
    }

}
