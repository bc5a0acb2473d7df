/*
 * vu4 number adapter holding an int that is passed to j84.b when reading. read peeks the token
 * kind: two kinds delegate to j84.b, one kind is consumed and yields null, and any other throws
 * x72 naming the token and the reader path. write hands the Number straight to the writer.
 */
package unnamed;

import java.io.IOException;

public final class k83 extends vu4 {
    public static final j83 b = new j83(new k83(2), 0);

    public final int a;

    public k83(int precision) {
        this.a = precision;
    }

    @Override
    public Object read(f82 reader) throws ni2 {
        int token = reader.m0();
        int kind = zm0.B(token);
        if (kind == 5 || kind == 6) {
            return j84.b(this.a, reader);
        }
        if (kind != 8) {
            throw new x72("Expecting number, got: " + sj0.B(token) + "; at path " + reader.x(), 10);
        }
        reader.e0();
        return null;
    }

    @Override
    public void write(p82 writer, Object value) throws IOException {
        Number number = (Number) value;
        writer.Z(number);
    }
}
