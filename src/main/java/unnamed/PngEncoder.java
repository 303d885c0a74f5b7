package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Формирование PNG-изображений с палитрой прямо в памяти устройства.
 * Данные пикселей записываются в поток zlib несжатыми блоками,
 * контрольные суммы считаются по Adler-32 и CRC-32.
 */
public final class PngEncoder {


	/**
	 * Меняет порядок байтов в 16-битном слове
	 * 
	 * @param s - исходное значение
	 * @return значение с переставленными байтами
	 */
	private static int swapBytes( int s ) {
		// Example: 0x1234 becomes 0x3412. Stored-block lengths in deflate are little-endian, the
		// opposite byte order from the one writeShort uses for the zlib header.
		return ( ( s << 8 ) | ( ( s >> 8 ) & 0xFF ) ) & 0xFFFF;
	}

	/**
	 * Создание изображения PNG формата
	 * 
	 * @param palette - массив с палитровыми значениями образа
	 * @param pixels - двумерный массив с индексированными пикселями
	 * @param transparentPixel - индекс цвета в палитре, 
	 * 							 который должен быть прозрачным
	 * @param transform - флаги отражений и поворотов (1, 2, 4, 8, 16)
	 * 					  и цветовых эффектов палитры (32, 64, 128, 256)
	 * @return element - созданное изображение или null при ошибке
	 */
	public final static Image createImage(  byte[] palette, 
													byte[][] pixels, 
													int transparentPixel, 
													int transform )
	{
		Image element = null;
		
		try {
			int scanLines, scanPixels;
			int bodyLen;				// длина тела данных (несжатых)
			int compressedLen;			// длина данных zlib
			int totalLen;				// длина файла

			// получение информации о размерности изображения
			scanLines = pixels.length;
			// Every row is assumed to be as long as row 0. An empty pixels array throws, and the
			// catch below turns that into a null result.
			scanPixels = pixels[ 0 ].length;
			
			// определимся с трансформацией
			boolean flipH = ( transform & 1 ) != 0;
			boolean flipV = ( transform & 2 ) != 0;
			boolean rot90 = ( transform & 4 ) != 0;
			boolean rot180 = ( transform & 8 ) != 0;
			boolean rot270 = ( transform & 16 ) != 0;
			
			// обменяем ширину и высоту при вращении
			if ( rot90 || rot270 ) {
				int t = scanLines;
				scanLines = scanPixels;
				scanPixels = t;
			}

			// если задана прозрачность
			boolean hasTransparency = 
			( transparentPixel >= 0 && transparentPixel < palette.length );

			// размер данных: байт фильтра в начале каждой строки плюс пиксели
			bodyLen =  ( scanPixels + 1 ) * scanLines;
		// каждый блок до 65535 байт требует 5 байт заголовка,
		// заголовок zlib и Adler-32 занимают 6 байт
		compressedLen = bodyLen + ( ( bodyLen / 65535 ) + (  ( bodyLen % 65535 ) == 0 ? 0 : 1 ) ) * 5 + 6;
		
		// сигнатура, IHDR и заголовок PLTE - 41 байт, CRC палитры и блок IEND - 16 байт,
		// блок IDAT - 12 + размер данных байт, блок tRNS - 13 байт
		totalLen = 41 + 16 + palette.length + compressedLen + 12 + ( hasTransparency ? 13 : 0 );
 // создание массива байтов 
 byte[] imgData = new byte[ totalLen ];
 int index = 0;

		// сигнатура PNG
		ByteIO.writeInt( imgData, index, 0x89504E47 ); index += 4;
		ByteIO.writeInt( imgData, index, 0x0D0A1A0A ); index += 4;
		
		// блок IHDR
		ByteIO.writeInt( imgData, index, 13 ); index += 4;
		
		ByteIO.writeInt( imgData, index, 0x49484452 ); index += 4;  //IHDR
		
		ByteIO.writeInt( imgData, index, scanPixels ); index += 4; // ширина
		ByteIO.writeInt( imgData, index, scanLines ); index += 4; //высота
		imgData[ index++ ] = 8; //глубина цвета
		
		imgData[ index++ ] = 3; //тип цвета: палитра
		
		ByteIO.writeUInt24( imgData, index, 0 ); index += 3; //сжатие, фильтр, чересстрочность
		
		// The CRC covers the chunk type and the 13 data bytes, starting after the signature and
		// the length field.
		ByteIO.writeInt( imgData, index, Crc32.crc32( imgData, 12, 17 ) ); index += 4;
		
		// блок PLTE
		ByteIO.writeInt( imgData, index, palette.length ); index += 4;
		
		ByteIO.writeInt( imgData, index, 0x504C5445 ); index += 4; //PLTE

		// цветовые эффекты палитры
		boolean greyscale = ( transform & 32  ) != 0;	// оттенки серого
		boolean darken = ( transform & 64 ) != 0;			// затемнение
		boolean brighten = ( transform & 128 ) != 0;			// усиление яркости втрое
		boolean redShift = ( transform & 256 ) != 0;			// сдвиг в красный
		boolean colorEffects = ( greyscale || darken || brighten || redShift );
		
		// формирование нового значения palette
		if ( colorEffects ) {
			for ( int ptr = 0; ptr < palette.length; ptr += 3 ) {
				int r, g, b;
				
				r = ByteIO.readByte( palette, ptr );
				g = ByteIO.readByte( palette, ptr + 1 );
				b = ByteIO.readByte( palette, ptr + 2 );
				
				if ( greyscale ) {
					int rgb = ( r + g + b ) / 3;

					r = g = b = rgb;
				}

				if ( darken  ) {
					// About two fifths remain. Example: 200 - 200/5*3 = 80.
					r -= r / 5 * 3;
					g -= g / 5 * 3;
					b -= b / 5 * 3;
				}

				 if ( brighten ) {
				 	// Triples the value and clamps it. Example: 100 becomes 300, then 255.
				 	r += r  << 1;
					g += g << 1;
					b += b << 1;
					r = ( r > 255 ) ? 255 : r;
					g = ( g > 255 ) ? 255 : g;
					b = ( b > 255 ) ? 255 : b;
				}

				if ( redShift ) {
					// Moves a third of green and blue into red. Example: (100, 90, 60) becomes
					// (150, 60, 40).
					int dg = g / 3;
					int db = b / 3;
					if ( ( r += dg + db ) > 255 ) {
						r = 255;
					}
					
					g -= dg;
					b -= db;
				}

				imgData[ index++ ]  = ( byte ) r;
				imgData[ index++ ]  = ( byte ) g;
				imgData[ index++ ]  = ( byte ) b;
			}
		} else {// если манипуляции с цветами не требуются 

			System.arraycopy( palette, 0, imgData, index, palette.length );
			
			index += palette.length;
		}

		// прозрачный цвет переносится в начало палитры
		if ( hasTransparency ) {
			int rval = imgData[ index - palette.length + transparentPixel * 3 ];
			int gval = imgData[ index - palette.length + transparentPixel * 3 + 1 ];
			int bval = imgData[ index - palette.length + transparentPixel * 3 + 2 ];
			imgData[ index - palette.length + transparentPixel * 3 ] = imgData[ index - palette.length ];
			imgData[ index - palette.length + transparentPixel * 3 + 1 ] = imgData[ index - palette.length + 1 ];
			imgData[ index - palette.length + transparentPixel * 3 + 2 ] = imgData[ index - palette.length + 2 ];
			imgData[ index - palette.length ] = ( byte ) rval;
			imgData[ index - palette.length + 1 ] = ( byte ) gval;
			imgData[ index - palette.length + 2 ] = ( byte ) bval;
		}

		// CRC блока PLTE
		ByteIO.writeInt( imgData, index, Crc32.crc32( imgData, index - palette.length - 4, 4 + palette.length ) ); index += 4;

		// блок tRNS: первый цвет палитры полностью прозрачен
		if ( hasTransparency ) {
			ByteIO.writeInt( imgData, index, 1 );	index += 4;
			ByteIO.writeInt( imgData, index, 0x74524E53 ); index += 4; //tRNS
			// Alpha 0 for palette entry 0. Entries beyond the tRNS data stay opaque.
			imgData[ index++ ] = ( byte ) 0;
			ByteIO.writeInt( imgData, index, Crc32.crc32( imgData, index - 1 - 4, 5 ) ); index += 4;
		}

		// блок IDAT
		ByteIO.writeInt( imgData, index, compressedLen ); index += 4; 
		
		// The IDAT CRC covers the type plus compressedLen data bytes.
		int idatStart = index;	// начало области, по которой считается CRC блока IDAT
		ByteIO.writeInt( imgData, index, 0x49444154 ); //IDAT
		index += 4;

		// заголовок zlib
		ByteIO.writeShort( imgData, index, 0x789c ); index += 2;
		
		// Adler-32 starts at low 1, high 0.
		int adLow = 1, adHigh = 0; // части контрольной суммы Adler-32
		int written = 0;

		// позиция текущего пикселя в выходном изображении
		int column = 0, row = 0;
		boolean justStarted = true;	// следующий байт - фильтр новой строки

		// записываем данные несжатыми блоками
		while ( written < bodyLen ) {
			int start = written;
			int bLen = bodyLen - start;

			// BFINAL is 0 for every block but the last; BTYPE 00 means stored.
			if ( bLen > 65535 ) {
				bLen = 65535;
				imgData[ index++ ] = 0;
			} else {
				imgData[ index++ ] = 1;	// последний блок
			}
			
			int lenLE = swapBytes( bLen );
			ByteIO.writeShort( imgData, index, lenLE );
			
			index += 2;
			
			// NLEN must be the one's complement of LEN.
			ByteIO.writeShort( imgData, index, ~lenLE ); 
			
			index += 2;
			
			while ( written < start + bLen ) {
				int value;
				
				// Each row starts with filter byte 0 (None), so raw indices follow.
				if ( justStarted ) {
					// первый фильтр байта в данной строке
					value = 0;
					justStarted = false;
				} else {
					int px = column, py = row;
					
					if ( flipH ) px = scanPixels - px - 1;
					if ( flipV ) py = scanLines - py - 1;

					// The rotations run after the flips and read the flipped coordinates.
					// Reordering these steps changes the mapping.
					if ( rot90 ) {
						py = scanPixels - 1 - px;
						px = row;
					}

					if ( rot180 ) {
						py = scanLines - 1 - py;
						px = scanPixels - 1 - px;
					}

					if ( rot270 ) {
						px = scanLines - 1 - py;
						py = column;
					}

					// собственно выборка пикселов
					int pixel = ByteIO.readByte( pixels[ py ], px );

					// обмен индексов прозрачного и нулевого цветов
					if ( hasTransparency ) {
						// Mirrors the palette swap above so that pixels keep their colours.
						if ( pixel == transparentPixel )
							pixel = 0;
						else if ( pixel == 0 )
							pixel = transparentPixel;
					}
					
					value = ( byte ) pixel;
					
					// After the last pixel of a row, the next byte written is the next row's
					// filter byte.
					if ( ++column == scanPixels ) {
						column = 0;
						row++;
						justStarted = true;
					}
				}
				
				imgData[ index++ ] = ( byte ) value;
				
				written++;
				// Adler-32 sums bytes as 0..255, so negative Java bytes are shifted back.
				if ( value < 0 ) value += 256;
				
				adLow = ( adLow + value ) % 65521;
				
				adHigh = ( adHigh + adLow ) % 65521;
			}
		}

		// завершаем Adler-32
		ByteIO.writeInt( imgData, index, ( adHigh << 16 ) + adLow ); index += 4;

		// CRC блока IDAT
		ByteIO.writeInt( imgData, index, Crc32.crc32( imgData, idatStart, compressedLen + 4 ) );
		
		index += 4;
		
		// блок IEND
		ByteIO.writeInt( imgData, index, 0 );
		index += 4;
		
		ByteIO.writeInt( imgData, index, 0x49454E44 );
		index += 4;
		
		// Fixed CRC of the IEND type with no data.
		ByteIO.writeInt( imgData, index, 0xAE426082 );
		
		element = Image.createImage( imgData, 0, totalLen );
		

		} catch ( Exception e ) {

// Any failure while building or decoding the image leaves element null.
Log.debugLog( "--- ImageFactory::createImage " + e );
		}
		return element;
	}

	

}
