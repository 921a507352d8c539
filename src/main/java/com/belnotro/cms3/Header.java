package com.belnotro.cms3;

/**
 * Klasa Header definiuje naglowek komunikatu. Definiuje przeslana komende oraz rozmiar
 * komunikatu
 */
public class Header {

    /**
     * The header is 8 bytes: code in bytes 0 to 3 and length in bytes 4 to 7, both little-endian.
     */
    private int code;
    private int length;
    public byte[] stream = new byte[8];

    /**
     * Metoda zmienia zadany strumien bajtow na obiekt
     */
    public void loadStream() {
         // Call only after all 8 bytes are in stream; until then code and length keep the previous
         // message's values.
         code = streamToInt(stream, 0);
         length = streamToInt(stream, 4);
    }

    /**
     * Metoda pobiera kod komendy
     * @return
     *         - kod komendy
     */
    public int getCode() {
        return code;
    }

    /**
     * Metoda pobiera dlugosc komunikatu
     * @return
     *         - dlugosc komunikatu 
     */
    public int getLength() {
        return length;
    }
    
    // Little-endian: 4 bajty od offset do int
    private int streamToInt(byte[] stream, int offset) {
        // Example: bytes 0A 00 00 00 give 10, while FF FF FF FF give -1 because bit 7 of the last
        // byte becomes the sign bit.
        int value = 0;
        value |= stream[offset] & 0xff;
        value |= (stream[offset + 1] & 0xff) << 8;
        value |= (stream[offset + 2] & 0xff) << 16;
        value |= (stream[offset + 3] & 0xff) << 24;
        return value;
      }
}
