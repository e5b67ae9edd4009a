package org.jallerex.utils.db;

import java.io.IOException;

/**
 * Reads the fields of one stored type. The file is positioned just after the type code.
 */
public interface DbMgrObjectLoader {
	public DObject load(DbMgr db, IRandomAccessFile file, DOffset offset) throws IOException;

	public Class<? extends IDObject> getHostClass();
}
