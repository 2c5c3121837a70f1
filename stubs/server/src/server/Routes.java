package server;

/**
 * A part's calls. Implementations live in package server.routes, are named &lt;Part&gt;Routes, have a
 * public no-argument constructor, and are found by {@link Router#discover}: add a file, not a line.
 */
public interface Routes {
    void register(Router router);
}
