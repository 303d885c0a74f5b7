/*
 * Breaks text into lines that fit a pixel width for an ImageFont. The text is first split at
 * newlines. countFittingChars gives a starting character count, which wrapText grows or shrinks
 * against the measured width for each segment. Lines are broken at spaces unless hardWrap is set.
 */
package unnamed;

import java.util.Vector;

public final class TextWrapper {

    private TextWrapper() {
    }
    
    public static final String[] wrapText( String src, ImageFont font, int width ) {
       return wrapText( src, font, width, false );
    }  
    
    public static final String[] wrapText( String src, ImageFont font, int width, boolean hardWrap ) {

        String[] text = null;

        // This count is only a guess. It carries over between segments and lines and is adjusted
        // each time.
        int n = countFittingChars( font, width );
        String line;
        String[] lines = splitLines( src );
        Vector v = new Vector();

        for( int j = 0; j < lines.length; j++ ) {
            line = lines[j];

            int len, i = 0;

            if( ( len = line.length() ) <= 0 ) {
                v.addElement( "" );
                continue;
            }

            while( i < len ) {

                // The guess is clamped so the substring stays inside the line.
                if( i + n > len ) {
                    n = len - i;
                }

                String out = line.substring( i, i + n );

                // find widest string
                while( font.measureWidth( out ) < width - 1 && i + n < len ) {
                    n++;
                    out = line.substring( i, i + n );
                }

                // a line keeps at least one character, however narrow the width
                while( n > 1 && font.measureWidth( out ) >= width ) {
                    n--;
                    out = line.substring( i, i + n );
                }

                // search (backwards) for the space
                if( i + n < len ) {
                    if( line.charAt( i + n ) == ' ' ) {
                        i += n + 1;
                    } else {
                        if( hardWrap ) {
							i += n;
                        } else {
                            int lastSpace = out.lastIndexOf( ' ' );
                        
                            // No usable space falls inside the cut, so the word runs on to the
                            // next space even when wider than width. With no space at all, the
                            // rest of the line is taken.
                            if( lastSpace < 1 ) {
                                int nextSpace = line.indexOf( ' ', i + n );
                            
                                if( nextSpace == -1 ) {
                                    out = line.substring( i, len );
                                    v.addElement( out );
                                    break;
                                }
                            
                                out = line.substring( i, nextSpace );
                                i = nextSpace + 1;
                            } else {
							out = line.substring( i, i + lastSpace );
							i += lastSpace + 1;
						}
					}
				}
				} else {
					v.addElement( out );
					break;
                }

                v.addElement( out );

            }
        }

        if( ( n = v.size() ) > 0 ) {
            text = new String[n];
            for( int i = 0; i < n; i++ ) {
                text[i] = ( String )v.elementAt( i );
            }
        }

        return text;
    }

    
	private static int countFittingChars( ImageFont font, int width ) {
		int n = 2;
		String line = "aa";

		// Appends 'a' until the width is reached. The result is the longest fitting run, at least
		// 1: if "aaa" fits but "aaaa" does not, it returns 3.
		while( font.measureWidth( line ) < width ) {
			n++;
			line += 'a';
		}
    
		return n - 1;
	}

    /** 
     * @return an array of lines from a (multi-line) string, split at &quot;\n&quot;.
     */

    private static String[] splitLines( String src ) {
        Vector v = new Vector();
        int a = 0;
        int b = 0;

        while( ( b = src.indexOf( '\n', a ) ) >= 0 ) {
            String line = src.substring( a, b );

            if( line == null ) {
                line = "";
            }

            v.addElement( line );
            a = b + 1;
        }

        // The text after the last newline is always added, so "a\nb\n" gives "a", "b" and "".
        v.addElement( src.substring( a, src.length() ) );

        int len = v.size();
        String[] lines = new String[len];

        for( int i = 0; i < len; i++ ) {
            lines[i] = ( String )v.elementAt( i );
        }

        return lines;
    }
}
