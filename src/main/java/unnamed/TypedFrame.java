/*
 * Frame whose type field is set to 162 right after FrameBase's constructor runs, so this
 * assignment replaces any type set there.
 */
package unnamed;

public final class TypedFrame extends FrameBase {
    public TypedFrame(int bytes, int offset) {
        super(bytes, offset);
        this.type = 162;
    }
}
