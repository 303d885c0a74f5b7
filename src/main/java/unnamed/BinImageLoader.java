/*
 * Turns entries of a binary resource into images by writing indexed PNG files in memory. The
 * resource holds a version byte that must be 2, a 16-bit entry count, one 32-bit size per entry,
 * and then the entries back to back. loadPalette seeks to one entry and reads it as a palette,
 * while createAllImages reads chosen entries as BinImage pixel rows. createImage writes every PNG
 * chunk by hand, putting the pixels in uncompressed deflate blocks so no compressor is needed, and
 * then lets the platform decode the bytes. Failures are logged and yield null.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BinImageLoader {

    /**
     * Reverses the two low bytes, e.g. 0x1234 becomes 0x3412. Deflate stored-block lengths are
     * little-endian, unlike the big-endian PNG fields written around them.
     */
    private static int swap16( int value ) {
        return ( (( value << 8 ) | (( value >> 8 ) & 0xFF )) & 0xFFFF );
    }

    /**
     * Builds an indexed PNG in memory from a palette and pixel index rows,
     * applying the colour and transform flags in <code>bits</code>.
     */
    public static final Image createImage( byte[] palette, byte[][] tiles, int transparentIndex, int bits ) {
		Image image = null;

		try {
			int height = tiles.length;
			int width = tiles[0].length;
			
			// rotation swaps the image dimensions
			if( ( bits & 0x04 ) != 0 || ( bits & 0x10 ) != 0 ) {
				int tmp = width;
				width = height;
				height = tmp;
			}
			
			int po = 0;
			int i = 0;		// image data bytes written
			int x = 0;
			int y = 0;
			
			int limit = palette.length;					
			boolean transparent = transparentIndex >= 0 && transparentIndex < limit;
			// Each row is one filter byte plus one palette index per pixel, e.g. 10 wide by 4 high
			// gives 44 bytes.
			int dataSize = ( width + 1 ) * height;		// picture
			// Stored deflate blocks hold at most 65535 bytes each, so this is a ceiling division.
			int blocks = dataSize / 65535;					// blocks
			if( dataSize % 65535 != 0 ) {
				blocks += 1;	
			}
			// Five header bytes per stored block (final flag, LEN, NLEN), plus 2 bytes of zlib
			// header and 4 of Adler-32. For 44 bytes that is 44 + 5 + 6 = 55.
			int idatSize = dataSize + ( blocks * 5 ) + 6;				// total idat block size inc. --'block' bytes
			// 57 is the signature (8), IHDR with length, type, 13 data bytes and CRC (25), PLTE
			// overhead (12) and IEND (12). The final term adds the IDAT length, type and CRC. With
			// 48 palette bytes and the example above: 57 + 48 + 67 = 172.
			int pngSize = 57 + limit + ( idatSize + 12 );	// total png size			
			
			if ( transparent ) {
				// tRNS with one data byte: length, type, alpha byte, CRC.
				pngSize += 13;
			}
			
			byte[] data = new byte[ pngSize ];
        
        	// create header & IHDR block
			ByteIO.writeInt( data, po, 0x89504e47);										po += 4;
			ByteIO.writeInt( data, po, 0x0d0a1a0a);										po += 4;

			// IHDR size
			ByteIO.writeInt( data, po, 13 );											po += 4;
			ByteIO.writeInt( data, po, 0x49484452 );									po += 4;

			// WIDTH, HEIGHT (IHDR begin)
			ByteIO.writeInt( data, po, width );											po += 4;
			ByteIO.writeInt( data, po, height );										po += 4;
	
			// format
			data[po] = 0x08;															po++;
			// Bit depth 8 and colour type 3 (palette indices), then zero compression, filter and
			// interlace bytes.
			data[po] = 0x03;															po++;
			ByteIO.writeUInt24( data, po, 0 );											po += 3;
			// The CRC covers the chunk type and its 13 data bytes, starting after the 8-byte
			// signature and 4-byte length.
			ByteIO.writeInt( data, po, Crc32.crc32( data, 12, 17 ) );					po += 4;
        
			// PLTE block- size, and palette values
			ByteIO.writeInt( data, po, limit );											po += 4;
			ByteIO.writeInt( data, po, 0x504c5445 );									po += 4;
			
			// transform flags
			boolean  mirror		= ( bits & 0x01 ) != 0;
			boolean  mirrorY	= ( bits & 0x02 ) != 0;
			boolean  rotate		= ( bits & 0x04 ) != 0;
			boolean  flip		= ( bits & 0x08 ) != 0;
			boolean  rotateBack	= ( bits & 0x10 ) != 0;
			
			// fill palette 			
			
			boolean gray = ( bits & 0x20 ) != 0;	
			boolean dark = ( bits & 0x40 ) != 0;
			boolean bright = ( bits & 0x80 ) != 0;			
			boolean grayA = ( bits & 0x100 ) != 0;			
			
			// The effects apply in this order and can combine. Dark keeps about 2/5 (200 becomes
			// 200 - 120 = 80). Bright triples and caps at 255 (60 becomes 180, 100 is capped at
			// 255). grayA moves a third of green and blue into red (R50 G90 B60 becomes R100 G60
			// B40). The loop reads three bytes per colour, so limit is taken as a multiple of 3.
			if( gray || dark || bright || grayA ) {
				for( int k = 0; k < limit; ) {
					int R = ByteIO.readByte( palette, k++ );
					int G = ByteIO.readByte( palette, k++ );
					int B = ByteIO.readByte( palette, k++ );
					
					if( gray ) {
						R = G = B = ( R + G + B ) / 3;
					}
					
					if( dark ) {
						R -= ( R / 5 ) * 3;
						G -= ( G / 5 ) * 3;
						B -= ( B / 5 ) * 3;
					} 
					
					if( bright ) {
						R += R << 1;
						G += G << 1;
						B += B << 1;
					    
					    if( R > 255 ) {
							R = 255;
					    }
					    
					    if( G > 255 ) {
							G = 255;
						}
					    
					    if( B > 255 ) {
							B = 255;
						}
					}
					
					if( grayA ) {
						
						int greenShare = G / 3;
						int blueShare = B / 3;
						R += greenShare + blueShare;
						
						if( R > 0xFF ) {
							R = 0xFF;
						}
						
						G -= greenShare;
						B -= blueShare;
					}			
						
					data[po++] = ( byte )( R & 0xFF );
					data[po++] = ( byte )( G & 0xFF );
					data[po++] = ( byte )( B & 0xFF );
				} 
				
			} else {
				System.arraycopy( palette, 0, data, po, limit );
				po += limit;				
			}
			
			// move the transparent colour to palette index 0
			if( transparent ) {
				// Swaps the transparent colour with palette entry 0. The single tRNS alpha byte
				// then applies to entry 0 only, and all other entries stay opaque. The pixel loop
				// swaps the two indices to match.
				int p = po - limit + transparentIndex * 0x03;

				int red = ByteIO.readByte( data, p++ );
				int green = ByteIO.readByte( data, p++ );
				int blue = ByteIO.readByte( data, p++ ); 
				p = po - limit;	
				
				// Each step copies a byte of entry 0 into the transparent slot and advances p.
				// This leaves p on entry 0's blue byte, so the saved colour is written at p - 2
				// through p.
				data[p + transparentIndex * 0x03] = data[p++];
				data[p + transparentIndex * 0x03] = data[p++];
				data[p + transparentIndex * 0x03] = data[p];
				
				// swap colors ( for zero-position )
				data[p - 2] = ( byte )red;
				data[p - 1] = ( byte )green;
				data[p] = ( byte )blue;
				
			}
			
			// (end PLTE block) - crc
			ByteIO.writeInt( data, po, Crc32.crc32( data, po - limit - 4, limit + 4 ) );	po += 0x04;		// crc
			 			
			// tRNS block---------------------------------------------------
			
			if( transparent ) {
				ByteIO.writeInt( data, po, 0x01 );			po += 0x04;	
				ByteIO.writeInt( data, po, 0x74524e53 );	po += 0x04;
				data[po] = 0x00						;		po++;
				ByteIO.writeInt( data, po, Crc32.crc32( data, po - 1 - 4, 0x05 ) );	po += 0x04;	
			}
			
			// write IDAT block
			
			// size
			ByteIO.writeInt( data, po, idatSize );											po += 0x04; 
			
			// Kept so the IDAT CRC can start at the type field.
			int idatStart = po;			// (save position)			
			ByteIO.writeInt( data, po, 0x49444154 );										po += 0x04;					// IDAT 
			ByteIO.writeShort( data, po, 0x789C );											po += 0x02;					// Deflate header
            
			int s1 = 1, s2 = 0;		// adler32 sums
			boolean first = true;	// each row starts with a filter byte
			
			// fill all rows in stored deflate blocks
			while( i < dataSize ) {
				int blockStart = i;
				int block = dataSize - blockStart;
				
				if( block > 0xFFFF ) {
					block = 0xFFFF;
					// 0 marks a non-final stored block and 1 marks the final one. Only the last
					// block can be shorter than 65535.
					data[po] = 0x00;
				} else {
					data[po] = 0x01;
				}
				
				po++;

				int len = swap16( block );
				ByteIO.writeShort( data, po, len );										po += 0x02;									
				// NLEN must be the ones' complement of LEN.
				ByteIO.writeShort( data, po, ~len );									po += 0x02;

				while( i < blockStart + block ) {
					int t;
					// At the start of each output row a filter byte of 0 is emitted instead of a
					// pixel. It is still counted in i and in the checksum.
					if( first ) {
						t = 0;
						first = false;
					} else {
						// x and y walk the output image. Each enabled transform then rewrites srcX
						// and srcY in turn, starting from the values the earlier ones left, to
						// find the source pixel in tiles.
						int srcX = x;
						int srcY = y;
					
						// mirror/ flip transform						
						if( mirror ) {
							srcX = width - srcX - 1;
						}
					
						if( mirrorY ) {
							srcY = height - srcY - 1;
						}
					
						// rotate ?
						if( rotate ) {
							srcY = ( width - 1 ) - srcX;
							srcX = y;
						}
						
						// flip transform
						if( flip ) {
							srcY = ( height - 1 ) - srcY;
							srcX = ( width - 1 ) - srcX;
						}
						
						if( rotateBack ) {
							srcX = ( height - 1 ) - srcY;
							srcY = x;
						}
					
						// use pre transform index 
						int colorIndex = ByteIO.readByte( tiles[srcY], srcX );
						
						// if transparent color - swap colors !					
						if( transparent ) {					
							// Mirrors the palette swap made above, so pixels of the transparent
							// colour point to entry 0.
							if( colorIndex == transparentIndex ) {
								colorIndex = 0;
							} else if( colorIndex == 0 ) {
								colorIndex = transparentIndex;
							} 
																	
						}	// endif				
				
						t = ( byte )colorIndex;
						// get next pixel
						x++;
					
						if( x == width ) {
							x = 0;
							y++;
							first = true;
						}
					} 
					
					// write 
					data[po] = ( byte )t;
					po++;
									
					i++;
				
					// update checksum
					if( t < 0 ) {
						t += 256;
					}
					
					// Adler-32 over the uncompressed bytes, with both sums kept modulo 65521.
					s1 = ( s1 + t ) % 65521;
	                s2 = ( s1 + s2 ) % 65521;
				}
			} 
		
			// adler32 checksum
			
			ByteIO.writeInt( data, po, ( s2 << 0x10 ) + s1 );								po += 0x04; 

			// The CRC covers the type field, deflate header, blocks and Adler-32, which is
			// idatSize + 4 bytes from idatStart.
			ByteIO.writeInt( data, po, Crc32.crc32( data, idatStart, idatSize + 4 ) );			po += 0x04;         		

			//-----------------------------------------------------------
			
			// IEND block
			ByteIO.writeInt( data, po, 0 );											    	po += 0x04;
			
			ByteIO.writeInt( data, po, 0x49454E44 );		    							po += 0x04;			// IEND FIELD
			// An empty IEND chunk always has this same CRC.
			ByteIO.writeInt( data, po, 0xAE426082 );		    							po += 0x04;

			// create image		
			image = Image.createImage( data, 0, pngSize );
			
		} catch( Exception e ) {
			Log.debugLog( "--- BinImageLoader::createImage " + e );
		}

        
		return image;
	}
	
	
	/*****************************************************************************************************/
	
	private static byte[] readPalette( DataInputStream in ) {
		byte[] palette = null;
		try {
			// The first byte is the colour count minus one, so 0 gives 1 colour and 255 gives 256,
			// at three bytes each.
			palette = new byte[( in.readUnsignedByte() + 1 ) * 3];
			in.readFully( palette );
		} catch( Exception e ) {
			palette = null;
			Log.debugLog( "BinImageLoader::readPalette - " + e );
		}
		return palette;
	}

	/*****************************************************************************************************/


	public static final byte[] loadPalette( String file, int pal ) {
		byte[] palette = null;

		try {			
			DataInputStream in = new DataInputStream( file.getClass().getResourceAsStream( file ) );
			int version = in.readUnsignedByte();
			if( version != 0x02 ) {
				throw new Exception( "BinImageLoader::loadImage - Bin file format corrupt or unsupoerted version!" );
			}
			
			byte[] data = new byte[4];
			in.readFully( data, 0, 2 );
			
			int size = ByteIO.readShort( data, 0 );
			
			// pal must name one of the size entries.
			if (pal < 0 || pal > size - 1) {
				throw new Exception( "palette index out of bounds" );
			}

			// find palette

			int before = 0;
			// Sums the sizes of all entries before pal, which gives its data offset after the size
			// table.
			for ( int i = 0; i < pal; i++) {
				in.readFully( data, 0, 4 );
				before += ByteIO.readInt( data, 0 );
			}

			//read palette
			in.readFully( data, 0, 0x04 );
			
			int skip = before;
			
			// Skips the size entries still unread and the earlier entries' data. For 3 entries and
			// pal 1 this is size[0] + 4 bytes.
			skip += (size - 1 - pal) << 2;
			in.skipBytes(skip);
			palette = readPalette( in );
			
			// finish			
			
			in.close();

		} catch( Exception e ) {			
			palette = null;
			Log.debugLog( "Error loading palette " +pal + " from " + file + " - " +  e);
		}
			
		return palette;
	}


    
/*****************************************************************************************************/
    
	public final static Image[] createAllImages( String file, int[] palettes, int[] records, int[] flags ) {

		if( file == null || palettes == null || records == null ) {
			return null;
		}

        Image[] images = null;
		
		try {
			//load palettes
			Hashtable loadedPalettes = new Hashtable();

			for( int i = 0; i < palettes.length; i++ ) {
				// Each distinct palette id is read once and shared. A palette that fails to load
				// is null, which Hashtable cannot store, so the whole call ends with a null
				// result.
				if( loadedPalettes.get( new Integer( palettes[i] ) ) == null ) {
					byte[] palette = loadPalette( file, palettes[i] );
					loadedPalettes.put( new Integer( palettes[i] ), palette );
					Log.debugLog( "BinImageLoader::createMultipalImages = load palette " + palettes[i] );
				}
			}
			
			
			//load images
			DataInputStream in = new DataInputStream( file.getClass().getResourceAsStream( file ) );
			int version = in.readUnsignedByte();
			if( version != 0x02 ) {
				throw new Exception( "BinImageLoader::createAllImages - Bin file format corrupt or unsupoerted version!" );
			}
			
			byte[] data = new byte[4];
			in.readFully( data, 0, 2 );
			int fileCount = ByteIO.readShort( data, 0 );
			
			// A count below 2 is treated as a corrupt file.
			if( fileCount < 2 ) {
				throw new Exception( "BinImageLoader::createAllImages - fileCount < 2" );
			}
			
			int[] sizes = new int[fileCount];
			for( int i = 0; i < fileCount; i++ ) {
				in.readFully( data, 0x00, 4 );
				sizes[i] = ByteIO.readInt( data, 0x00 );
			}

			BinImage bin = null;
			// palettes and flags are indexed by record position, so they need at least
			// records.length entries. Any later failure returns this array with null where no
			// image was made.
			images = new Image[records.length];
			
			boolean[] needed = new boolean[fileCount];
			for( int i = 0; i < fileCount; i++ ) {
				needed[i] = false;
			}
			
			for( int i = 0; i < records.length; i++ ) {
				// Each record value must be a valid entry index.
				needed[records[i]] = true;
			}
			
			// Entries are read strictly in file order from one stream. Skipping the entries that
			// are not needed by their stored size keeps the stream at the start of the next one.
			for( int i = 0; i < fileCount; i++ ) {
				if( needed[i] ) {
					bin = new BinImage();
					bin.read( in, sizes[i] );
					// One decoded entry serves every record that names it, each with its own
					// palette and flags.
					for( int j = 0; j < records.length; j++ ) {
						if( records[j] == i ) {
							if( flags != null ) {
								images[j] = createImage( ( byte[] )loadedPalettes.get( new Integer( palettes[j] ) ), bin.tiles, bin.transparentIndex, flags[j] );
							} else {
								images[j] = createImage( ( byte[] )loadedPalettes.get( new Integer( palettes[j] ) ), bin.tiles, bin.transparentIndex, 0 );
							}
						}
					}
				} else {
					in.skipBytes( sizes[i] );
				}
			}
			
			in.close();
		} catch( Exception e ) {
			Log.debugLog( "BinImageLoader::createAllImages - loading images from "+file+" - " + e );
		}
		return images;
	}
}
