// Stand-in for the operator's billing gateway that ActivationScreen orders the game through
// (GET /bizcontrol/OrderSingleGame?..., real host in X-Online-Host). It never charges: every
// order is answered unpaid, "hRet=1&status=1182" (balance too low), which the game shows as such.
// Start: java stubs/BillingGateway.java [port]   (default 8800, listens on 127.0.0.1 only)
// and give the MIDlet the application property  Gateway-URL: http://127.0.0.1:<port>
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class BillingGateway {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bizcontrol/OrderSingleGame", exchange -> {
            System.out.println("order " + exchange.getRequestURI() + " for "
                    + exchange.getRequestHeaders().getFirst("X-Online-Host"));
            byte[] body = "hRet=1&status=1182".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("BillingGateway (unpaid stand-in) on http://127.0.0.1:" + port);
    }
}
