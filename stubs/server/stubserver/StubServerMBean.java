// Part of the stand-in for the app's backend server (see StubServer): what a running StubServer
// offers through JMX, so that StubServer.start(port) called from another class loader of the same
// JVM (Robolectric gives each sandbox its own) reaches the server already running on that port.
package stubserver;

public interface StubServerMBean {

    String lastCode(String phone);

    String lastOrder(String userId);

    void stop();
}
