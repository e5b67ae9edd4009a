/*
 * Unchecked exception for an error reported in a response, with a flag saying whether it is a user
 * error.
 */
package org.jallerex.utils.xml.rpc;

public class ServerErrorException extends RuntimeException {
    private boolean user;
    public ServerErrorException(String msg, boolean user) {
        super(msg);
        this.user = user;
    }
    public boolean isUser() {
        return user;
    }
    
    /**
     * Returns false for null or for any other exception type.
     */
    public static boolean isUser( Throwable t ) {
        if( t instanceof ServerErrorException )
            if( ((ServerErrorException)t).isUser() ) return true;
        return false;
    }
}
