/*
 * Stand-in for the two proxy lookup services, getipintel.net and ipinfo.app's blackbox, which this
 * machine cannot reach. An HTTP server on 127.0.0.1 that answers from a list file of known proxy
 * addresses, one a line, read anew for each request:
 *   the check form  ?ip=X&contact=Y  with 1 when X is listed, else 0 (as getipintel.net's score);
 *   the lookup form /<ip>            with Y when it is listed, else N (as ipinfo.app's blackbox).
 * Usage: LookupServer <port> <list file>
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

public class LookupServer {

  public static HttpServer start(int port, Path list) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      String query = exchange.getRequestURI().getQuery();
      String path = exchange.getRequestURI().getPath();
      String checked = query == null ? null : Arrays.stream(query.split("&"))
          .filter(parameter -> parameter.startsWith("ip=")).map(parameter -> parameter.substring(3)).findFirst().orElse(null);
      String ip = checked != null ? checked : path.substring(path.lastIndexOf('/') + 1);
      boolean listed = Files.readAllLines(list).stream().map(String::trim).anyMatch(ip::equals);
      // The check form answers only 1 or 0, where getipintel.net answers a score between 0 and 1.
      String answer = checked != null ? (listed ? "1" : "0") : (listed ? "Y" : "N");
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("Lookup stand-in on http://127.0.0.1:" + server.getAddress().getPort() + ", proxies listed in " + args[1]);
  }
}
