package org.jallerex.utils.db;

/**
 * A stored record made of named fields.
 */
public interface DCompoundObject extends IDObject {
}
