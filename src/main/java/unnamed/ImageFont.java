/*
 * Loads a bitmap font from a resource stream. The stream holds a 2-byte palette entry count, that
 * many RGB triples and a 2-byte glyph count. Each glyph follows as width, height and vertical
 * offset bytes, then height rows of palette indices. Each glyph becomes an Image through
 * PngEncoder with palette index 0 transparent. layout turns a string into glyph indices plus a
 * total width, and drawLayout walks that array to place the images, so both must advance by the
 * same widths and gaps.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Растровый шрифт, загружаемый из ресурсов JAR файла.
public final class ImageFont {

    private Vector glyphs;

    public int height;

    private int letterGap;
    
    private int unknownWidth;
    
    private String charset;

    public ImageFont(String filename, int unknownWidth, int letterGap, String charset) 
    {
		// The lookup goes through String's class, so filename needs a leading slash to be found at
		// the JAR root; a missing resource gives null, which ends in the catch below.
		InputStream is = filename.getClass().getResourceAsStream(filename);
		byte b[] = new byte[4];
		glyphs = new Vector();
		height = 0;
		
		this.unknownWidth = unknownWidth;
		this.letterGap = letterGap;
		this.charset = charset;
		
		try {
			// читаем размер палитры
			is.read(b, 0, 2);
			int size = ByteIO.readShort(b, 0);
			byte palette[] = new byte[size*3];

			// читаем палитру
			is.read(palette, 0, palette.length);

			// читаем количество глифов
			is.read(b, 0, 2);
			
			int numberGlyphs = ByteIO.readShort(b, 0);
						
			// считываем параметры и данные глифов
			for (int i=0; i<numberGlyphs; i++) {
				// ширина
				is.read(b, 0, 1);
				int glyphWidth = ByteIO.readByte(b, 0);

				// высота
				is.read(b, 0, 1);
				int glyphHeight = ByteIO.readByte(b, 0);
				
				// смещение
				is.read(b, 0, 1);
				int glyphOffset = ByteIO.readByte(b, 0);
				
				// создаем глиф
				Glyph glyph = new Glyph();
				glyph.width = glyphWidth;
				glyph.offset = glyphOffset;

				// считываем индексированные данные для глифа
				byte glyphIm[][] = new byte[glyphHeight][glyphWidth];
				for (int y=0; y<glyphHeight; y++) {
					is.read(glyphIm[y], 0, glyphWidth);	// считываем горизонтальную линию
				}
				
				// создаем изображение из индексированных данных
				glyph.image = PngEncoder.createImage(palette, glyphIm, 0, 0);
				
				// добавляем глиф
				glyphs.addElement(glyph);
				// The font height is the tallest glyph, used for vertical alignment and for the
				// boxes drawn for unknown characters.
				if (glyphHeight>height) height = glyphHeight;
			}
		} catch (Exception e) {
			Log.error("ImageFont::ImageFont() : "+e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
    }
    
    /**
     * Returns one entry per character: a glyph index, -1 for a character outside charset, or -2
     * for a space outside it. A final entry holds the pixel width. letterGap is added only between
     * two consecutive known glyphs. Example: glyph widths 5 and 6 with gap 1 give 5 + 6 + 1 = 12.
     */
    public final int[] layout(String s)
    {
    	int l 	= s.length();
    	int[] res = new int[l+1];
    	int i, x = 0;
    	boolean gap = false;
    	
    	for (i=0; i<l; i++) {
    		char ch = s.charAt(i);
    		int index = charset.indexOf(ch);
    		if (index < 0) {
    			x += unknownWidth;
    			res[i] = ch==' ' ? -2 : -1;
    			gap = false;
    		} else {
    			res[i] = index;
           		x += glyphAt(index).width;
        		if (gap) x += letterGap; else gap=true;
    		}
    	}
    	// последний элемент - общая ширина строки
    	res[l] = x;
    	
    	return res;
    }
    
    public final int measureWidth(String s)
    {
    	return totalWidth(layout(s));
    }
    
    /**
     * Unlike layout, a character outside charset counts as 0 here rather than unknownWidth.
     */
    public final int charWidth(char ch)
    {
    	return charset.indexOf(ch) >= 0 ? 
    			glyphAt(charset.indexOf(ch)).image.getWidth () : 0;
    }
    
    private Glyph glyphAt( int index ) {
	    return ( Glyph ) glyphs.elementAt( index );
	}
    
    public final int totalWidth(int layout[])
    {
    	return layout[layout.length-1];
    }
    
    private void drawGlyph(Graphics g, Glyph glyph, int x, int y) 
	{
    	g.drawImage(glyph.image, x, y+glyph.offset, Graphics.TOP|Graphics.LEFT);
	}
    
    public final void drawLayout(Graphics g, int[] layout, int x, int y, int align)
	{
		int i, n;
		Glyph glyph;
		boolean gap = false;
		int w = layout[layout.length-1];
		int px = x, py = y;
		
		// выравниваем по горизонтали
		if ( ( align & Graphics.RIGHT ) != 0) {
			px = x - w;
		}
		// Checked after RIGHT, so HCENTER wins when both bits are set; width 40 centred at x 100
		// starts drawing at 80.
		if ( ( align & Graphics.HCENTER ) != 0 ) {
			px = x - (w >> 1);
		}

		// выравниваем по вертикали
		if ( ( align & Graphics.BOTTOM ) != 0 ) {
			py = y - height;
		}
		if ( ( align & Graphics.VCENTER ) != 0 ) {
			py = y - (height >> 1);
		}

		// перебираем символы строки и выводим, используя глиф
		for (i=0, n=layout.length-1; i<n; i++) {
			switch (layout[i]) {
			case -2 :
				px += unknownWidth;
				gap = false;
				break;
			case -1 :
				g.setColor(0x2DB2FF);
				g.fillRect(px, py, unknownWidth, height);
				px += unknownWidth;
				gap = false;
				break;
			default :
				glyph = glyphAt(layout[i]);
				if (gap) px += letterGap; else gap=true;
				drawGlyph(g, glyph, px, py);
				px += glyph.width;
	    	}
		}
	}
    
    public final void drawText(Graphics g, String s, int x, int y, int align)
    {
    	drawLayout(g, layout(s), x, y, align);
    }
    
    
	private static class Glyph 
	{
	    int width;
	    int offset;
	    Image image;
	}
}
