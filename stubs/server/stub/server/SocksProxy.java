package stub.server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The plain-socket side of the stand-in servers: a SOCKS 5 proxy that joins every connection it is
 * asked for to the CloudServer's port. Started with CloudServer, it is the JVM's SOCKS proxy, so a
 * client that opens its own sockets to a server's host (the Apache client on a route without a
 * proxy, the names resolved through the hosts file) reaches the stand-ins too.
 */
class SocksProxy {
    private final ServerSocket proxy;
    private final int target;

    SocksProxy(int target) throws IOException {
        this.target = target;
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        TlsTunnel.acceptAll(proxy, this::connect);
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(proxy.getLocalPort()));
    }

    void stop() {
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
        try {
            proxy.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    /**
     * The greeting (no authentication), then a CONNECT; its address is read past, as every host
     * is served by the CloudServer.
     */
    private void connect(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            in.readUnsignedByte();
            in.skipNBytes(in.readUnsignedByte());
            out.write(new byte[] {5, 0});
            byte[] request = new byte[4];
            in.readFully(request);
            int type = request[3];
            in.skipNBytes((type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte()) + 2);
            Socket server = new Socket(Proxy.NO_PROXY);
            server.connect(new InetSocketAddress("127.0.0.1", target));
            out.write(new byte[] {5, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            new Thread(() -> TlsTunnel.pump(in, server), "socks-proxy-up").start();
            TlsTunnel.pump(server.getInputStream(), client);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // gone already
            }
        }
    }
}
