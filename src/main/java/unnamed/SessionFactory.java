/*
 * Single-method factory building a Session from a network, header map and socket handler.
 */
package unnamed;

import java.util.Map;

public interface SessionFactory {
    Session create(Network network, Map headers, SocketHandler socketsHandler);
}
