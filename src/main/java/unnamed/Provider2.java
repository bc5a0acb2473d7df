/*
 * Interface for anything that supplies a Provision on demand through provide().
 */
package unnamed;

public interface Provider2 {
    Provision provide();
}
