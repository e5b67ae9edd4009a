/*
 * A directed link from one class field endpoint to another, with a check for whether it joins an
 * exact pair of classes.
 */
package org.jallerex.utils.db;

public class ClassLink {
    private ClassLinkEndpoint from;
    private ClassLinkEndpoint to;
    
    public ClassLink(ClassLinkEndpoint from, ClassLinkEndpoint to) {
        this.from= from;
        this.to= to;
    }
    
    public final ClassLinkEndpoint getFrom() {
        return from;
    }
    
    public final ClassLinkEndpoint getTo() {
        return to;
    }

    /**
     * Compares classes by identity, so a subclass does not match.
     */
    public boolean matches(Class classFrom, Class classTo) {
       if (from.getClazz()==classFrom && to.getClazz()==classTo) {
           return true;
       } else {
           return false;
       }
    }

    public String toString() {
        return from.toString() + " --> " + to.toString();
    }

}
