/*
 * Plays short tone sequences through the device tone player. The mode field picks which sequence
 * loadSequence loads into the player's ToneControl: silence for mode 0, one of the four melodies
 * for modes 1 to 4, and melodyOne for any other value. Each reload closes the previous player,
 * then creates and realizes a new one. playEvent checks Config.toneMode, changes mode when the
 * event number asks for another sequence, reloads, and then starts the player. Exceptions from
 * loading or playing are caught and dropped without any report.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/** support for the bare bone phone beeps **/
public final class ToneSequencer {
	
	// constructions of different melodies
    public byte noteLength = 8;
    public byte baseNote = ToneControl.C4;              // C in the middle octave
    /**
     * ToneControl.SILENCE is -1, the value ToneControl uses for a rest.
     */
    public byte restNote = ToneControl.SILENCE;        // represents REST note
    /**
     * Each melody uses the ToneControl layout: a version, a tempo, block 0 holding note and
     * duration pairs, then a command to play block 0. The arrays are built when the fields
     * initialize, so they take baseNote and noteLength as set above, and changing those fields
     * later leaves the arrays as they were.
     */
    public byte [] melodyOne = { ToneControl.VERSION, 1,  ToneControl.TEMPO, 60,
                         ToneControl.BLOCK_START, 0, 
                             ( byte )( baseNote +  20 ), noteLength, ( byte )( baseNote +  25 ), noteLength, 
                             ( byte )( baseNote +  30 ), noteLength, restNote,           noteLength, 
                         ToneControl.BLOCK_END, 0,
                     ToneControl.PLAY_BLOCK, 0 };
    public byte [] melodyTwo = { ToneControl.VERSION, 1,  ToneControl.TEMPO, 40,
                         ToneControl.BLOCK_START, 0,
                             ( byte )( baseNote + 10 ), noteLength, ( byte )( baseNote + 15 ), noteLength, 
                             ( byte )( baseNote + 20 ), noteLength, ( byte )( baseNote + 25 ), noteLength, 
                             restNote,            noteLength, 
                         ToneControl.BLOCK_END, 0,
                     ToneControl.PLAY_BLOCK, 0 };
    public byte [] melodyThree = { ToneControl.VERSION, 1,  ToneControl.TEMPO, 30, 
                         ToneControl.BLOCK_START, 0,                         
                             ( byte )( baseNote + 10 ), noteLength, ( byte )( baseNote + 22 ), noteLength, 
                             ( byte )( baseNote + 0  ), noteLength, ( byte )( baseNote + 10 ), noteLength, 
                             restNote,            noteLength,  
                         ToneControl.BLOCK_END, 0,
                     ToneControl.PLAY_BLOCK, 0 };
    public byte [] melodyFour = { ToneControl.VERSION, 1,  ToneControl.TEMPO, 30, 
                         ToneControl.BLOCK_START, 0,                        
                                 ( byte )( baseNote + 30 ), noteLength,  ( byte )( baseNote + 15 ), noteLength, 
                                 ( byte )( baseNote + 30 ), noteLength,  ( byte )( baseNote + 30 ), noteLength,
                                 ( byte )( baseNote + 30 ), noteLength,  restNote,             noteLength,  
                         ToneControl.BLOCK_END, 0,
                      ToneControl.PLAY_BLOCK, 0 };
                  
    /**
     * Holds the sequence now loaded; starting at 1 makes the constructor load melodyOne.
     */
    private int mode = 1;
    private Player player; 
        
    public ToneSequencer() {
    	loadSequence();
    }  
    
        // init a melody sequence depending on the mode parameter
    private void loadSequence() {
        try {
            if ( player != null ) {
                player.close(); 
            }
            // ToneControl accepts setSequence only before the player is prefetched, so each change
            // of sequence gets a fresh, realized player instead of reusing the one already
            // started.
            player = Manager.createPlayer( "device://tone" );
            player.realize();
            ToneControl toneControl = ( ToneControl )player.getControl( "ToneControl" );
            switch ( mode ) {
                case 0 : 
                    toneControl.setSequence( new byte [] { ToneControl.SILENCE } );
                    break;
                    
                case 1 : 
                    toneControl.setSequence(melodyOne); 
                    break; 
                case 2 : 
                    toneControl.setSequence(melodyTwo); 
                    break; 
                case 3 : 
                    toneControl.setSequence(melodyThree); 
                    break; 
                case 4 : 
                    toneControl.setSequence(melodyFour); 
                    break; 
                default  : 
                    toneControl.setSequence(melodyOne);              
                }   
        } 
        catch ( Exception e ) { }
	}
    
    // plays the notation of the indicated number once
    public final synchronized void playEvent( int nr ) {
    	// no sound when tones are turned off
        if ( Config.toneMode == 0 ) { 
            return;
        }
        try {
            // use different melodies 
            if ( nr == 2 && mode != 4 ) { 
               mode = 4;
               loadSequence();
            }
            if ( mode != Config.toneMode && nr == 1 ) {
                mode = Config.toneMode;
                loadSequence();
            }
            if ( player != null ) {
            	// After a sequence ends, start plays it again from the beginning.
            	player.start();
            }
        } catch( Exception  e ) { }
    }
}
