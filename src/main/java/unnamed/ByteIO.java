/*
 * Reads and writes big-endian unsigned bytes and 16-, 24- and 32-bit values at an offset in a byte
 * array, with most significant byte first.
 */
package unnamed;

public final class ByteIO {

    public static final int readByte( byte[] buffer, int offset ) {
        // Masking with 0xFF turns a signed byte such as -1 into 255.
        return buffer[offset] & 0xFF;
    }

    public static final int readShort( byte[] buffer, int offset ) {
        return ( ( buffer[offset] & 0xFF ) << 8 ) | ( buffer[offset + 1] & 0xFF );
    }

    public static final int readInt( byte[] buffer, int offset ) {
        // A first byte of 0x80 or more lands in the sign bit, giving a negative int.
        return ( ( buffer[offset] & 0xFF ) << 24 ) | ( ( buffer[offset + 1] & 0xFF ) << 16 ) | ( ( buffer[offset + 2] & 0xFF ) << 8 ) | ( buffer[offset + 3] & 0xFF );
    }


    /**
     * For example, 0x1234 is stored as 0x12 then 0x34; bits above 16 are dropped.
     */
    public static final void writeShort( byte[] buffer, int offset, int value ) {
        buffer[offset]     = ( byte )( value >> 8 );
        buffer[offset + 1] = ( byte )( value );
    }

    public static final void writeUInt24( byte[] buffer, int offset, int value ) {
        buffer[offset]     = ( byte )( value >> 16 );
        buffer[offset + 1] = ( byte )( value >> 8 );
        buffer[offset + 2] = ( byte )( value );
    }

    public static final void writeInt( byte[] buffer, int offset, int value ) {
        buffer[offset]     = ( byte )( value >> 24 );
        buffer[offset + 1] = ( byte )( value >> 16 );
        buffer[offset + 2] = ( byte )( value >> 8 );
        buffer[offset + 3] = ( byte )( value );
    }

}
