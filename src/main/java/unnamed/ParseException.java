package unnamed;

import java.io.IOException;

// a parse error with its position
public class ParseException extends IOException { 
    
    public Exception cause; 
    
    // message with line and column
    public ParseException( String msg, Exception cause, int line, int column ) {
        // A null message falls back to the class name, e.g. "ParseException @3:7".
        super( ( ( msg == null ) ? "ParseException" : msg ) + " @" + line + ":" + column );
        this.cause = cause;
    }
    
    // print exception and cause    
    public void printStackTrace() {
        super.printStackTrace();
        if ( cause != null ) {
            cause.printStackTrace();
        }
    }
}
