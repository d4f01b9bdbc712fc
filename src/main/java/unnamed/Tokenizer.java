package unnamed;

import java.util.NoSuchElementException;

/**
 * Tokenizer allows applications to break strings into smaller substrings
 * based on a given delimiter; the delimiters are returned as tokens too.
 *
 */
public final class Tokenizer {
	
	public String text;
	public String delimiter;
	private int position;
	private int nextIndex;
	private boolean pendingDelimiter;
	
	public Tokenizer( String text, String delimiter ) {
		this.text = text;
		this.delimiter = delimiter;
        position = 0;
        // When the text has no delimiter at all, the whole text is the only token.
        if ( text.indexOf( delimiter, position ) == -1 ) {
            nextIndex = -1;
        }
	}
	
	// checks whether there are tokens left in our text
	public final boolean hasMoreTokens() {
		if ( nextIndex == -2 ) {
			return false; 
		}
		return true;
	}
	
	// extracts the next token from the input string
	public final String nextToken() throws NoSuchElementException {
		if ( !hasMoreTokens() ) {
			throw new NoSuchElementException();
		}
		String token = null;
		// return the delimiter found by the previous call
		if ( pendingDelimiter ) {
			pendingDelimiter = false;
			token = delimiter;
			nextIndex = text.indexOf( delimiter, position );
		} 
		// we are at end of our text!
		else if ( nextIndex == -1 ) {
			nextIndex = -2;
			token = text.substring( position, text.length() );
		} 
		// handle regular tokenizing
		else {
			// look for the next delimiter
			if ( ( nextIndex = text.indexOf( delimiter, position ) ) != -1 ) {
				pendingDelimiter = true;     
            	token = text.substring( position, nextIndex );
            	// continue after the delimiter
            	position = nextIndex + delimiter.length();
			}	
		}
		return token;
	}
}
