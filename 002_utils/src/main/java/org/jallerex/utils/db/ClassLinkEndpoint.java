/*
 * An IndexSpec (class and field name) extended with flags for whether the link side holds many
 * values and whether it is weak.
 */
package org.jallerex.utils.db;

public class ClassLinkEndpoint extends IndexSpec {
    private boolean multiple;
    private boolean weak;
    
    public ClassLinkEndpoint(Class<? extends DSimpleCompoundObject> clazz, String fieldName, boolean multiple) {
        this(clazz,fieldName,multiple,false);
    }

    public ClassLinkEndpoint(Class<? extends DSimpleCompoundObject> clazz, String fieldName, boolean multiple, boolean weak) {
        super(clazz, fieldName);
        this.multiple= multiple;
        this.weak= weak;
    }

    public final boolean isMultiple() {
        return multiple;
    }
    
    /**
     * weak adds a leading ".", multiple adds a trailing "*".
     */
    public String toString() {
        return (weak ? "." : "") + super.toString() + (multiple ? "*" : "");
    }
    
    /**
     * Returns a plain IndexSpec of the same class and field, without either flag.
     */
    public IndexSpec getIndexSpec() {
        return new IndexSpec(getClazz(), getFieldName()); 
    }
    
    /**
     * Uses class identity, field name and multiple. weak is ignored, so endpoints that differ only
     * in weakness are equal and hash alike.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ClassLinkEndpoint)) return false;
        ClassLinkEndpoint peer= (ClassLinkEndpoint)obj;
        if (getClazz() == peer.getClazz()
            && getFieldName().equals(peer.getFieldName())
            && multiple == peer.multiple)
        {
            return true;
        } else {
            return false;
        }
    }
    
    public int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        return super.hashCode() ^ (multiple ? 1231 : 1237);
    }
    
    public boolean isWeak() {
        return weak;
    }

}
