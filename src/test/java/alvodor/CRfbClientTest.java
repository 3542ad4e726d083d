/*
 * Tests the client with no main window. The first test uses a throwaway server socket that answers
 * the version, offers no security types and sends a reason, to check that connect fails cleanly.
 * The second uses the StandIn device to check that each user list arrives as a new version led by
 * All Users, and that the device closing marks the client disconnected.
 */
package alvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Future;

import org.junit.Test;

/** The network client's error paths and its user list, without a main window. */
public class CRfbClientTest {
    @Test
    public void handshakeRefusedByTheDeviceShowsItsReason() throws Exception {
        // The server listens on the loopback address and takes one connection; the port is picked
        // by the system.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeBytes("RFB 003.008\n");
                    s.getInputStream().readNBytes(12);
                    out.writeByte(0);
                    // A zero security-type count is followed by the 14-byte reason "Too many
                    // users".
                    out.writeInt(14);
                    out.writeBytes("Too many users");
                    // The final read blocks until the client closes its end.
                    s.getInputStream().read();
                } catch (Exception ignored) {
                }
            }).start();
            CRfbClient client = new CRfbClient();
            Future<String> msg = Ui.message();
            assertFalse(client.connect("localhost", server.getLocalPort()));
            assertEquals("java.io.IOException: Too many users", msg.get());
            // m_socket was never set, so the client counts as disconnected.
            assertTrue(client.isNull());
            assertFalse(client.inNormalProtocol);
        }
    }

    @Test
    public void eachUserListIsANewVersionLedByAllUsersAndTheDeviceClosingDisconnects() throws Exception {
        StandIn device = new StandIn("800x600x24");
        CRfbClient client = new CRfbClient();
        assertTrue(client.connect("localhost", device.port));
        assertEquals("StandInDevice", client.getDeviceMsg());
        // The first list (l == 1) holds All Users and this client, and the device gave it id 1.
        Ui.until(() -> client.l == 1 && client.e == 1);
        assertEquals(2, client.k.size());
        try (Socket other = new Socket("localhost", device.port)) {
            // The second client sends the version and then two bytes of value 1: the choice of
            // security type None and a shared ClientInit.
            other.getOutputStream().write("RFB 003.008\n\1\1".getBytes());
            Ui.until(() -> client.l == 2);
            assertEquals(3, client.k.size());
            assertEquals(255, ((CUserInfo)client.k.get(0)).m_nId);
            assertEquals("user2\r\n", ((CUserInfo)client.k.get(2)).m_sName);
        }
        // Closing the second client produces a third list with just two entries.
        Ui.until(() -> client.l == 3 && client.k.size() == 2);

        device.close();
        Ui.until(() -> client.isNull() && !client.inNormalProtocol);
    }
}
