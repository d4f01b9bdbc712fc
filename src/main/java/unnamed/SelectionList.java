package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * A list of recently used numbers. Selecting an entry copies its country and
 * number into the forms.
 *
 */
public final class SelectionList extends List implements CommandListener {
	
    public Command backCommand = new Command( Strings.get( 14 ), Command.BACK, 1 );
    public Displayable returnScreen; 
    private static SelectionList instance;
    
	public SelectionList() {
        super( Strings.get( 127 ), List.IMPLICIT );
        instance = this;
        addCommand( backCommand );
        String[] lastContacts = SettingsStore.getRecentNumbers();
        if ( lastContacts != null ) {
        	for( int i = 0; i < lastContacts.length; i++ ) {
        		append( lastContacts[ i ], null );
        	}
        }  
	    setCommandListener( this );
	}
	
	public final void commandAction( Command c, Displayable d ) {
        if ( c == List.SELECT_COMMAND ) {
            applySelection();
            // A selection is applied before going back, and Back returns without changing
            // anything.
            IMLoader.setScreen( returnScreen );
            return;
        }
        if ( c == backCommand ) {
            IMLoader.setScreen( returnScreen );
        } 
    }

	// copy the selected entry into both call forms
    private void applySelection() {
        String selected = getString( getSelectedIndex() );
        // select the matching country in both forms
        ForwardForm.getInstance().countryGroup.setSelectedIndex( Config.findCountryIndex( selected ),true );
        Config.getInstance().countryGroup.setSelectedIndex( Config.findCountryIndex( selected ), true );
        // the text after the first space is the number
        ForwardForm.getInstance().numberField.setString( selected.substring( selected.indexOf( ' ' ) + 1 ) );
        Config.getInstance().numberField.setString( selected.substring( selected.indexOf( ' ' ) + 1 ) );
    }
    
    // encapsulate running over the list
    public final boolean containsItem( String entry )  {
        for(  int i = 0; i < size(); i++ ) {
            if ( entry.equals( this.getString( i ) ) ) {
            	 return true;
            }
        }
        return false;
    }
    
    // add a new entry and store it; the first entry is removed when the
    // store reports so
    public final void addEntry( String entry, ChoiceGroup g, TextField t ) {
        if ( Config.historyEnabled ) {
            if ( !containsItem( entry ) ) {
                append( entry, null );
                // A true result from the store means the oldest entry has to go, so the first row
                // is removed to match it.
                if ( SettingsStore.getInstance().addRecentNumber( Config.codes[ g.getSelectedIndex() ] + ";" + t.getString() ) ) {
                    delete( 0 );
                }
            }
        }
        // first entry
        else {
            Config.getInstance().enableHistory();
            ForwardForm.getInstance().enableHistory();
            append( entry, null );
            Config.historyEnabled = true;
            SettingsStore.getInstance().addRecentNumber( Config.codes[ g.getSelectedIndex() ] + ";" + t.getString() );
        }
    }
    
    // returns the shared instance
    public static SelectionList getInstance() {
    	if ( instance == null ) {
    		instance = new SelectionList();
    	}
    	return instance;
    }
}
