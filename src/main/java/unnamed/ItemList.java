package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// super class for any list implementation where we need to draw only what
// is visible since we are running on top of the absolute bare bone
public class ItemList extends BaseCanvas {
	private int width;        // screen width
    private int height;       // screen height
    public int count;
    public int visibleRows = 1;       // visible list count
    public int selected = -1;  // selected resource
    private int firstVisible;
    private String title = ""; 
    private String[] items;    // list content
    public int highlightColor = 0x2496DD; // item selection color
    public int textColor = 0xFFFFFF; // selected item text color
    private int style = Graphics.LEFT; // item style rendering parameter
    private Image[] images;    // images to be appended before every item
    private Vector listeners = new Vector(); // selectionlisteners hooked on us
    private String[] oldItems; // previous item array while resizing
    private Image[] oldImages; // previous image array while resizing
    private int titleHeight;   // height of the title bar
    private int scrollOffset2 = 1; // offset of the scroll indicator
    private int layout = 1; // style rendering parameter
    public Overlay overlay = null; // for a state based graphics overlay

    // constructors
    public ItemList( String _title, int _layout ) {
    	titleHeight = Font.getFont( fontFace, Font.STYLE_BOLD, Font.SIZE_SMALL ).getHeight();
    	serviceRepaints();
        resetColors();
        title = _title;
        layout = _layout;
        height = getHeight();
        width = getWidth();
        count = 0;
        // allocate one item initially
        items = new String[ 1 ];
        images = new Image[ 1 ];
    }
    
    // default colors
    private void resetColors() { 
    	foregroundColor = 0;       
        textColor = 0xFFFFFF;               
        highlightColor = 0x2496DD;         
        backgroundColor = 0xFFFFFF; 
    }   
    
    // append an item at the end of the list
    public final synchronized void append( String str, Image img ) {
        oldItems = items;
        oldImages = images;
        items = new String[ count + 1 ];
        images = new Image[ count + 1 ];
        System.arraycopy( oldItems,  0, items,  0, count );
        System.arraycopy( oldImages, 0, images, 0, count );
        items[ count ] = str;
        images[ count ] = img;
        // The first item appended to an empty list becomes the selection.
        if ( selected == -1 ) {
            selected = count;
        }
        count++;
        repaint();
    }
    
    // remove the item at the given position
    public final synchronized void remove( int removed ) {
        if ( count <= 0  || removed < 0 || removed >= count ) {
            return;
        }
        oldItems = items;
        oldImages = images;
        items = new String [ count - 1 ];
        images = new Image[ count - 1 ];
        for( int i = 0; i < count; i++ ) {
            // copy the items before the removed one
            if ( i < removed ) {
                items[ i ] = oldItems[ i ];
                images[ i ] = oldImages[ i ];
            }
            // shift the items after the removed one
            else if ( i > removed ) {
                items[ i - 1 ] = oldItems[ i ];
                images[ i - 1 ] = oldImages[ i ];
            }
        }
        count--; // reflect change in our item count
        // Pulls the page up one row when removing left empty space at the bottom, but never
        // scrolls above the first item.
        if ( firstVisible > 0  && firstVisible + visibleRows > count ) {
            firstVisible--;
        }
        // The selection stays on its item when one above it goes.
        if ( removed < selected ) {
            selected--;
            if ( selected == firstVisible - 1 ) {
                firstVisible--;
            }
        }
        // A selection past the new end jumps back to the first item, and an emptied list ends up
        // with no selection at -1.
        if ( selected >= count ) { 
            if ( count > 0 ) {
                selected = 0;
                firstVisible = 0;
            }
            else {
            	selected = -1;
            }
        }
        repaint();
    }
    
    // change the list to insert an item at position with the given data
    public final synchronized void insert( int pos, String str, Image img ) {
        oldItems = items;
        oldImages = images;
        items = new String[ count + 1 ];
        images = new Image[ count + 1 ];
        // pos must be between 0 and count, otherwise arraycopy throws and the list is left with
        // the new, unfilled arrays.
        System.arraycopy( oldItems, 0, items, 0, pos );
        System.arraycopy( oldImages, 0, images, 0, pos );
        items[ pos ] = str;
        images[ pos ] = img;
        System.arraycopy( oldItems, pos, items, pos + 1, count - ( pos ) );
        System.arraycopy( oldImages, pos, images, pos + 1, count - ( pos ) );
        // Like append, the first inserted item gets selected, but it is marked by its old end
        // index, count, and not by pos; an item inserted above the selection keeps it on its item.
        if ( selected == -1 ) {
            selected = count;
        }
        else if ( pos <= selected ) {
            selected++;
            if ( selected == firstVisible + visibleRows ) {
                firstVisible++;
            }
        }
        count++;
        repaint();
    }
    
    // no allocation required set info at pos
    public final synchronized void set( int pos, String str, Image img ) {
        if ( count <= 0  || pos < 0 || pos >= count ) {
            return;
        }   
        items[ pos ] = str;
        images[ pos ] = img;
        repaint();
    }
    
    // repaint when shown
    public void showNotify() { 
        repaint(); 
    }
    
 
    // render the show
    public void paint( Graphics g ) {
        // clear the background
        g.setColor( 0xFFFFFF );
        g.fillRect( 0, 0, width, height );
        // init the color
        g.setColor( foregroundColor );
        // draw the title
        g.setFont( Font.getFont( fontFace, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
        g.drawString( title, 2, titleOffset + 1, Graphics.TOP | Graphics.LEFT );
        // draw bottom line
        g.drawLine( 0, titleHeight + 1, width, titleHeight + 1 );
        // render contents
        if ( items != null && visibleRows != 0 ) {
            drawSelection( selected, g );
        }
        if ( overlay != null) {
            overlay.paint( g );
        }
    }   
    
    // render all possible items, true for icons and false for naked textual
    private void drawItems( boolean img, Graphics g ) {
        // item font
        g.setFont( Font.getFont( fontFace, fontStyle, fontSize ) );
        try {
    		// Each row gets an equal integer share of the space under the title: with height 320,
    		// titleHeight 14 and 10 rows, (320 - 16) / 10 = 30 pixels per row.
    		for( int i = 0; i < visibleRows; i++ ) {
    			// clear the row
    				g.setColor( backgroundColor );
    				g.fillRect( layout == 1 ? 5 : 0, titleHeight + 2 + i *  ( ( height - ( titleHeight + 2 ) ) / visibleRows ), width - 1, ( height - ( titleHeight + 2 ) ) / visibleRows );
    				g.setColor( foregroundColor );
    				if ( style == Graphics.LEFT ) {
    					 
    					// items can be longer than count only in the sense of stale slots, so both
    					// the bounds check and the null check keep a partly filled page from
    					// throwing.
    					if ( firstVisible + i < items.length && items[ firstVisible + i ] != null ) {
    						// mark group rows that have a contact with unread messages
    						if ( IMLoader.getContacts().hasGroup( items[ firstVisible + i ] ) && IMLoader.getContacts().findGroup( items[ firstVisible + i ] ).anyActive() ) {
    							g.setColor( 0xFF0000 );
    							// The text starts height / (8 * visibleRows) below the row top, so
    							// with height 320 and 10 rows it sits 4 pixels down.
    							g.drawString( "*", ( 5 + 15 + 3 ), titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + i * ( ( height - ( titleHeight + 2 ) ) / visibleRows ), style | Graphics.TOP );
    							g.setColor( foregroundColor );
    							g.drawString( items[ firstVisible + i ], ( 5 + 15 + 3 + g.getFont().charWidth( '*' ) ), titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + i * ( ( height - ( titleHeight + 2 ) ) / visibleRows ), style | Graphics.TOP );
    						}
    						else {
    							g.drawString( items[ firstVisible + i ], layout == 1 ? 15 + 8 : 15 + 5, titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + i * ( ( height - ( titleHeight + 2 ) ) / visibleRows ), style | Graphics.TOP );
    						}
    
    					}
    				}
    				else if ( style == Graphics.HCENTER ) {
    					if ( firstVisible + i < items.length && items[ firstVisible + i ] != null ) {
    						g.drawString( items[ firstVisible + i ], width / 2 + 8, titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + i * ( ( height - ( titleHeight + 2 ) ) / visibleRows ), style | Graphics.TOP );
    					}
    				}
    				if ( img && firstVisible + i < images.length && images[ firstVisible + i ] != null ) {
    					g.drawImage( images[ firstVisible + i ], ( layout == 1 ? 3 + 5 : 3 + 2 ), titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + i * ( ( height - ( titleHeight + 2 ) ) / visibleRows ), Graphics.TOP | Graphics.LEFT );
    				}
    			}
       }  catch (Exception e) {}
    }
    
    // render the selected stuff top
    private synchronized void drawSelection( int sel, Graphics g ) {
		try {
			// render the content as a list-based style
			drawItems( true, g );
			// no selection to highlight
			if ( sel == -1 ) {
				return;
			}
			// whoosh a focus rectangle is painted on top
			g.setColor( highlightColor );
			g.setFont( Font.getFont( fontFace, Font.STYLE_BOLD, fontSize ) );
			// The highlight is one pixel shorter than a row, so the border drawn next stays inside
			// the row and never touches the following one.
			g.fillRect( layout == 1 ? 5 : 0, titleHeight + 2 + ( sel - firstVisible ) * ( (  ( height - ( titleHeight + 2 ) ) ) / visibleRows ), width - 1, ( height - ( titleHeight + 2 ) ) / visibleRows - 1 );
			g.setColor( 0xCBCACF );
			g.drawRect( layout == 1 ? 5 : 0, titleHeight + 2  + ( sel - firstVisible ) * ( ( ( height - ( titleHeight + 2 ) ) ) / visibleRows ), width - 1, ( height - ( titleHeight + 2 ) ) / visibleRows - 1 );
			g.setColor( textColor );
			if ( style == Graphics.LEFT ) {

				if ( IMLoader.getContacts().hasGroup( items[ sel ] ) && IMLoader.getContacts().findGroup( items[ sel ] ).anyActive() ) {
					// mark a group row that has a contact with unread messages
					g.setColor( 0xFF0000 );
					g.drawString( "*", ( 5 + 15 + 3 ), titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + ( sel - firstVisible ) * ( ( ( height - ( titleHeight + 2 ) ) ) / visibleRows ), style | Graphics.TOP );
					g.setColor( foregroundColor );
					g.drawString( items[ sel ], ( 5 + 15 + 3 + g.getFont().charWidth( '*' ) ), titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + ( sel - firstVisible ) * ( ( ( height - ( titleHeight + 2 ) ) ) / visibleRows ), style | Graphics.TOP );
				}
				else {
					g.drawString( items[ sel ], layout == 1 ? 15 + 8 : 15 + 7, titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + ( sel - firstVisible ) * ( ( ( height - ( titleHeight + 2 ) ) ) / visibleRows ), style | Graphics.TOP );
				}
			}
			// align text
			else if ( style == Graphics.HCENTER ) {
				g.drawString( items[ sel ], width / 2 + 8, titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + ( sel - firstVisible ) * ( ( ( height - ( titleHeight + 2 ) ) ) / visibleRows ), style | Graphics.TOP );
			}
			else if ( style == Graphics.RIGHT ) {
				g.drawString( items[ sel ], width - 4, titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + ( sel - firstVisible ) * ( ( ( height - ( titleHeight + 2 ) ) ) / visibleRows ), style | Graphics.TOP );
			}   
			// draw the selected image
			if ( sel < images.length && images[ sel ] != null ) {
				g.drawImage( images[ sel ], layout == 1 ? 3 + 5 : 3 + 2, titleHeight + 2 + height / ( 4 * 2 * visibleRows ) + ( sel - firstVisible ) * ( ( ( height - ( titleHeight + 2 ) ) ) / visibleRows ), Graphics.TOP | Graphics.LEFT );
			}
			// draw current navigation state 
			if ( layout == 1 ) {
				// The thumb position scales the selection over the track, e.g. height 320,
				// titleHeight 14, 10 rows, sel 5, count 20 gives (320 - 14 - 10) * 5 / 20 = 74.
				scrollOffset2 = ( height - titleHeight - visibleRows )  * sel / count;
				// since we don't have any idea on the true height of the size nor
				// on the visible rows, we just cut some arbitrary benchmarks
				int normalizeLimit = ( height - titleHeight - 2 - visibleRows ) / count;
				// The thumb is never drawn shorter than 4 pixels, even with very long lists.
				if ( normalizeLimit < 4 ) {
					normalizeLimit = 4;
				}
				// limit normalizing to hardcoded half screen
				else if ( normalizeLimit > height / 2 ) { 
				    return;
				}
				// draw out the navigation track
				g.setColor( foregroundColor );
				g.drawLine( 2, titleHeight + 2, 2, height - 2 );
				g.drawRect( 1, titleHeight + 2 + scrollOffset2, 2, normalizeLimit );
			}
		}  catch (Exception e) {}
    }   
    
    // set the title label
    public final void setHeading( String _title ) {
        title = _title;
        repaint();
    }
    
    
    // set the focus on the specified item
    public final synchronized void setSelected( int pos ) {
        if ( pos < 0 || pos > count - 1 ) {
            return;
        }
        else if ( pos == 0 ) {
            selected = pos;
            firstVisible = 0;
        }
        else {
            // step forward until the requested item is selected, wrapping at the end
            while( selected != pos ) {
                if ( selected == count - 1 ) {
                	selected = 0;
                	firstVisible = 0;
                }
                else {
                    selected++;
                }
                // scroll when the selection passes the last visible row
                if ( selected == firstVisible + visibleRows ) { 
                    firstVisible++;
                }
            }
        }
        repaint();   
    }
    
    // item selected listeners
    public final void addListener( ActionItem listener ) {
        if ( listener == null ) {
            return;
        }
        listeners.addElement( listener );
    }
    
    // item selected listeners
    public final void removeListener( ActionItem listener ) {
        listeners.removeElement( listener );
    }
    
    // method that encapsulates navigation and select commands
    public synchronized void keyPressed( int code ) {
        // the platform is read but nothing is done with it
        if ( IMLoader.getInstance().platform != null ) {
        }
        // down moves the selection, wrapping at the end of the list
        if ( getGameAction( code ) == Canvas.DOWN ) {
            if ( count <= 1 ) {
                return;
            }
            // overshoot
            if ( selected == count - 1 ) { 
                selected = 0;
                firstVisible = 0;
            }
            else {
                selected++;
            }
            // scrollingdoesn't happen on the selected position element, rather 
            // at the 'edge'
            if ( selected == firstVisible + visibleRows ) {
                firstVisible++;
            }
            repaint();
            return;
        }
        // also happens symmetrically at the list edges
        else if ( getGameAction( code ) == Canvas.UP ) {
            if ( count <= 1 ) {
                return;
            }
                // overshoot
            if ( selected == 0 ) { 
                selected = count - 1;
                // show the last page
                if ( count > visibleRows ) { 
                    firstVisible = count - visibleRows;
                }
                else {
                    firstVisible = 0;
                }
            }
            else {
                selected--;
            }
            // rewinding happens when the edge is crossed
            if ( selected == firstVisible - 1 ) {
                firstVisible--;
            }
            repaint();
            return;
        }
        // notify the listeners
        else if ( getGameAction( code ) == Canvas.FIRE ) {
            // nothing to trigger on an empty list
            if ( count <= 0 ) {
                return;
            }
            for( int i = 0; i < listeners.size(); i++ ) {
                ActionItem listener = ( ActionItem )listeners.elementAt( i );
                listener.onSelected(); // for event passing
            }
            return;
        }
        // left and right are ignored
        else if ( getGameAction( code ) == Canvas.LEFT ) {
                ;
        }
        else if ( getGameAction( code ) == Canvas.RIGHT ) {
                ;
        }
    }
    
    /**
     * Held keys repeat the same step as a single press.
     */
    public void keyRepeated( int code ) {
        keyPressed( code );
    }
    
    public void keyReleased( int code ) {
        // onNavigated runs once when the key is let go, not on every repeated step.
        if ( getGameAction( code ) == Canvas.DOWN || getGameAction( code ) == Canvas.UP ) {
            onNavigated();
        }
    }
    
    // item text at the given position
    public final synchronized String getItem( int i ) {
        // No bounds check, so an index outside the array throws.
        return items[ i ]; 
    }
    
    public String toString() {
        return "GList";
    }  
    
    // called after navigating up or down, subclasses may override
    public void onNavigated() { };
}
