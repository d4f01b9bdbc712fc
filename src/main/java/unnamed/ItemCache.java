package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * a hashtable of contacts that notifies its observers about changes
 *  
 */
public final class ItemCache extends Hashtable {
	
    private Vector groups = new Vector( 1 ); 
	// global observers of the cache
    private Vector observers = new Vector(); 
    private static ItemCache instance; 
    
    public static ItemCache getInstance() {
        if ( instance == null ) {
            instance = new ItemCache();
        }
        return instance;
    }
    
    public ItemCache() {
    	// The cache registers on the event hub while it is being built, so each instance,
    	// including every getInstance call made before instance is set, adds one more listener.
    	EventHub.getInstance().addListener( new ChatListener() {
    		// called when a contact is updated or added to the existing list
	    	public final void onContactAdded( Contact2 c ) {
	    		if ( c == null ) {
	    			return;
	    		}
	    		// A known key is replaced and reported as a status change, while an unknown one
	    		// goes through addItem and is reported as an update.
	    		if ( containsKey( c.getKey() ) ) { 
	    			put( c.getKey(), c );
	    			for( int i = 0; i < observers.size(); i++ ) {
	    				CallbackAdapter altered = ( CallbackAdapter )observers.elementAt( i );
	    				altered.onStatusChanged( c );
	    			}
	    		} else {
	    			addItem( c );
	    		}
	    	} 
	    	// called when all contacts of one type are lost off the list
	        public final void onDisconnected( char trType ) {
	        	removeByType( trType );
	        }
	        
	    	// contact has been removed from its protocol handler
	        public final void onContactRemoved( Contact2 c ) {
	        	removeItem( c );
	        }
	        // a contact group is to be shown
	        public final void onGroupAdded( EntryGroup group ) {
	        	if ( group == null ) {
	        		return;
	        	}
	        	addGroup( group );
	        	// notify interested clients 
        		for( int i = 0; i < observers.size(); i++ ) {
    				CallbackAdapter observer = ( CallbackAdapter )observers.elementAt( i );
    				observer.onGroupAdded( group );
    			}
	        }
	        public final void onContactChanged( Contact2 c ) {
	        	for( int i = 0; i < observers.size(); i++ ) {
    				CallbackAdapter changed = ( CallbackAdapter )observers.elementAt( i );
    				changed.onStatusChanged( c );
    			}
	        }
    	});
    }
    
    // registers for global contact change events
    public final void addObserver( CallbackAdapter listener ) {
    	observers.addElement( listener );
    }
    
    // retrieves a specific item
    public final Contact2 getItem( String id ) {
    	return ( Contact2 )get( id );
    }
    
    // adds a contact to our list and notifies all cache listeners
    public final void addItem( Contact2 c ) {
    	if ( c == null ) {
    		return;
    	}
    	synchronized( this ) {
    		put( c.getKey(), c );
    	}
    	for( int i = 0; i < observers.size(); i++ ) {
			CallbackAdapter listener = ( CallbackAdapter )observers.elementAt( i );
			listener.onContactAdded( c );
		}
    }
    
    // removes a contact from our store
    public final void removeItem( Contact2 c ) {
    	if ( c == null ) {
    		return;
    	}
    	Contact2 target = getItem( c.getKey() );
    	if ( target == null ) {
    		return;
    	}
    	synchronized( this ) {
    		remove( target.getKey() );
    	}
    	for( int i = 0; i < observers.size(); i++ ) {
			CallbackAdapter listener = ( CallbackAdapter )observers.elementAt( i );
			listener.onContactRemoved( target );
		}
    }
    
    // remove all contacts from our store of a specified protocol
    public final void removeByType( char evt ) {
    	// Entries are removed while the key enumeration is still running, which Hashtable does not
    	// guard against.
    	Enumeration e = keys();
		while ( e.hasMoreElements() ) {
			Object key = e.nextElement();
			Contact2 item;
			if ( ( item = ( Contact2 )get( key ) ) != null && item.trType == evt ) {
				remove( key );
				for( int i = 0; i < observers.size(); i++ ) {
					CallbackAdapter listener = ( CallbackAdapter )observers.elementAt( i );
					listener.onContactRemoved( item );	
				}
			}
		}
    }
    
    // removes all data
    public final void clear() {
    	super.clear();
    	// notify listeners that the cache was cleared
    	for( int i = 0; i < observers.size(); i++ ) {
			CallbackAdapter listener = ( CallbackAdapter )observers.elementAt( i );
			listener.onCleared();
		}
    }
    
    // a copy of the entire contact list
    public static Vector getAllItems() {
    	Vector copy = new Vector();
    	Enumeration reg = getInstance().elements();
    	while( reg.hasMoreElements() ) {
    		Contact2 item;
    		// skip missing entries
    		if (  ( item = ( Contact2 )reg.nextElement() ) == null ) {
    			continue;
    		}
    		copy.addElement( item );
    	}
		return copy;
    }
    
    // registers a contact group
    public final void addGroup( EntryGroup group ) {
    	// Each group is stored once; a second add of the same one is ignored.
    	if ( !groups.contains( group ) ) {
    		groups.addElement( group );
    	}
    }
    
    // removes a registered contact group
    public final void removeGroup( EntryGroup group ) {
    	if ( group == null ) {
    		return;
    	}
    	if ( groups.contains( group ) ) {
    		groups.removeElement( group );
    	}
    }
    
    // checks whether a contact group with the given name is registered
    public final boolean hasGroup( String name ) {
    	return findGroup( name ) != null;
    }
    
    // returns the registered contact group with the given name, or null
    public final EntryGroup findGroup( String name ) {
    	EntryGroup current = null;
    	boolean found = false; 
    	synchronized ( groups ) {
	    	Enumeration reg = groups.elements();
	        while( reg.hasMoreElements() ) {
	        	current = ( EntryGroup )reg.nextElement();
	        	// Returns the first group whose name matches; a group with a null groupName throws
	        	// here.
	        	if ( current.groupName.equals( name)  ) {
	        		found = true;
	        		break;
	        	}
	        }
    	}
    	return ( found ? current : null );
    }   
}
