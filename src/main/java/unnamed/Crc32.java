package unnamed;

/**
 * <code>Crc32</code> computes the CRC-32 checksums of the PNG chunks built in memory.
 */
public final class Crc32 {
    private static int[] crcTable;
    
    public final static void initCrcTable() {
        crcTable = new int[256];
        buildCrcTable();
    }

    public final static int crc32( byte[] data, int offset, int len ) {

        int K0, K1, K2;
        int Crc = -1;

        for( int i = 0; i < len; i++ ) {
            K0 = ( Crc >= 0 ) ? Crc >> 8 : ( Crc ^ 0x80000000 ) >> 8 | 0x800000;
            K1 = ( Crc ^ data[offset + i] ) & 255;
            K2 = crcTable[K1];
            Crc = K2 ^ K0;
        }
        return ~Crc;
    }

    private final static void buildCrcTable() {
        int K0, K1, K2, K3;

        for( K1 = 0; K1 <= 255; K1++ ) {
            K2 = K1;

            for( K0 = 1; K0 <= 8; K0++ ) {

                if( ( K2 & 1 ) != 0 ) {
                    K3 = K2 >> 1;

                    if( K3 < 0 ) {
                        K3 ^= 0x80000000;
                    }

                    K2 = K3 ^ 0xEDB88320;
                } else {
                    K3 = K2 >> 1;

                    if( K3 < 0 ) {
                        K3 ^= 0x80000000;
                    }

                    K2 = K3;
                }
            }
            
            crcTable[K1] = K2;
        }
    }
}
