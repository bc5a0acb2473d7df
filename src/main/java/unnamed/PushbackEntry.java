/*
 * InputSource pairing a header byte array with a PushbackInputStream; both are fixed at
 * construction.
 */
package unnamed;

import java.io.PushbackInputStream;

public final class PushbackEntry extends InputSource {
   public final byte[] header;
   public final PushbackInputStream stream;

   public PushbackEntry(byte[] header, PushbackInputStream stream) {
      this.header = header;
      this.stream = stream;
   }
}
