/*
 * Abstract cs2 base whose toString reports any subclass as a splice command by its simple class
 * name.
 */
package unnamed;

public abstract class k84 implements cs2 {
    @Override
    public String toString() {
        String className = getClass().getSimpleName();
        return "SCTE-35 splice command: type=".concat(className);
    }
}
