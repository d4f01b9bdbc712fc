package licence;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the licence (registration) server, reached as reg1.example:8080 and reg2.example:80
 * through the hosts file. It refuses every request: HTTP 200 with a refusal, in the plain fields
 * the client reads. It knows no licence and no checksum secret. Each request's query string is
 * kept in {@link #requests}. Run: java -cp target/classes licence.LicenceServer [PORT...]
 */
public final class LicenceServer implements HttpHandler {
    static final String REFUSAL = "Error Code: 11\r\nRegistration Key: 0\r\nDigest: 0\r\n";

    public final Vector requests = new Vector();
    private final Vector servers = new Vector();

    public static LicenceServer start(int[] ports) throws Exception {
        LicenceServer licence = new LicenceServer();
        for (int i = 0; i < ports.length; i++) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ports[i]), 10);
            server.createContext("/", licence);
            server.start();
            licence.servers.addElement(server);
        }
        return licence;
    }

    public void handle(HttpExchange exchange) throws java.io.IOException {
        requests.addElement(exchange.getRequestURI().getRawQuery());
        byte[] body = REFUSAL.getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public void stop() {
        for (int i = 0; i < servers.size(); i++)
            ((HttpServer) servers.elementAt(i)).stop(0);
    }

    public static void main(String[] args) throws Exception {
        int[] ports = { 8080, 80 };
        if (args.length > 0) {
            ports = new int[args.length];
            for (int i = 0; i < args.length; i++)
                ports[i] = Integer.parseInt(args[i]);
        }
        start(ports);
        System.out.println("licence stand-in on 127.0.0.1, refusing every request");
    }
}
