// Stand-in for a remote web host: answers one request (see StandInServer).
package stubs;

public interface Host {
    void handle(Exchange e) throws Exception;
}
