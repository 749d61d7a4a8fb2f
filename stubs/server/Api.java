/*
 * Part of the backend's stand-in: the endpoints of the app's service interfaces, over the
 * server's state.
 */
package server;

final class Api {
    private Api() {
    }

    static void register(Server server) {
    }
}
