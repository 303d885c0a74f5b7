/*
 * Computes the standard CRC-32 that PNG chunks carry, using a 256-entry lookup table and the
 * reflected polynomial 0xEDB88320. Because Java lacks unsigned ints, each right shift clears the
 * sign bit by hand. initCrcTable must run before crc32, which dereferences the table.
 */
package unnamed;

/**
 * <code>Crc32</code> computes the CRC-32 checksums of the PNG chunks built in memory.
 */
public final class Crc32 {
    /**
     * Stays null until initCrcTable fills it.
     */
    private static int[] crcTable;
    
    public final static void initCrcTable() {
        crcTable = new int[256];
        buildCrcTable();
    }

    public final static int crc32( byte[] data, int offset, int len ) {

        int shifted, index, entry;
        // The register starts at all ones and is inverted on return, as the standard requires.
        int crc = -1;

        for( int i = 0; i < len; i++ ) {
            // This is a logical shift right by 8: it shifts the value with its sign bit cleared
            // and puts that bit back at bit 23.
            shifted = ( crc >= 0 ) ? crc >> 8 : ( crc ^ 0x80000000 ) >> 8 | 0x800000;
            index = ( crc ^ data[offset + i] ) & 255;
            entry = crcTable[index];
            crc = entry ^ shifted;
        }
        return ~crc;
    }

    private final static void buildCrcTable() {
        int bit, n, c, shifted;

        for( n = 0; n <= 255; n++ ) {
            c = n;

            for( bit = 1; bit <= 8; bit++ ) {

                if( ( c & 1 ) != 0 ) {
                    shifted = c >> 1;

                    // This clears the sign bit that the arithmetic shift copied, making it a
                    // logical shift right by 1.
                    if( shifted < 0 ) {
                        shifted ^= 0x80000000;
                    }

                    c = shifted ^ 0xEDB88320;
                } else {
                    shifted = c >> 1;

                    if( shifted < 0 ) {
                        shifted ^= 0x80000000;
                    }

                    c = shifted;
                }
            }
            
            crcTable[n] = c;
        }
    }
}
