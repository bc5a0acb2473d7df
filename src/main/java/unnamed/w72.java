/*
 * Exception carrying either a given message or one built by j84.n from an index and fixed text.
 */
package unnamed;

public class w72 extends a14 {

    public w72(int index) {
        super(j84.n(index, "An unknown field for index "));
    }

    public w72(String message) {
        super(message);
    }
}
