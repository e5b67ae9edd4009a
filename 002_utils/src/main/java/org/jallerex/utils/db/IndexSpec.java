package org.jallerex.utils.db;

/**
 * Names one field of a record class. As an index, it maps the field's values to the records in the
 * root map entry named by getMapName().
 */
public class IndexSpec {
    private Class<? extends DSimpleCompoundObject> clazz;
    private String fieldName;

    public IndexSpec(Class<? extends DSimpleCompoundObject> clazz, String fieldName) {
        this.clazz= clazz;
        this.fieldName= fieldName;
    }

    public final Class<? extends DSimpleCompoundObject> getClazz() {
        return clazz;
    }

    public final String getFieldName() {
        return fieldName;
    }

    public String getMapName() {
        return clazz.getName() + ":" + fieldName;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof IndexSpec)) return false;
        IndexSpec peer= (IndexSpec)obj;
        return clazz == peer.clazz && fieldName.equals(peer.fieldName);
    }

    public int hashCode() {
        return clazz.hashCode() ^ fieldName.hashCode();
    }

    public String toString() {
        return clazz.getName() + "#" + fieldName;
    }
}
