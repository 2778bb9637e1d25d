/*
 * Serves fixed getipintel scores from a local HttpServer, rewrites the bundled config to enable
 * getipintel against it, then checks on which side of 0.99 a login is kicked.
 */
package me.fenravia.ProxyBlocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class GetipintelTest {
  // getipintel.net answers a score between 0 and 1 for each address
  private static final Map<String, String> SCORES = Map.of("192.0.2.10", "0.99", "192.0.2.11", "0.995");
  private static PluginHost host;

  @BeforeAll
  static void start() throws Exception {
    HttpServer scores = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    scores.createContext("/check.php", exchange -> {
      byte[] score = SCORES.getOrDefault(exchange.getRequestURI().getQuery().split("[=&]")[1], "0").getBytes();
      exchange.sendResponseHeaders(200, score.length);
      exchange.getResponseBody().write(score);
      exchange.close();
    });
    scores.start();
    host = new PluginHost(PluginHost.config("use_getipintel: false", "use_getipintel: true",
        "http://check.getipintel.net/check.php", "http://127.0.0.1:" + scores.getAddress().getPort() + "/check.php"));
  }

  @Test
  void aScoreAbove099IsAProxyAnd099IsNot() throws Exception {
    // 0.99 joins and 0.995 is kicked, so only a score above 0.99 counts as a proxy.
    assertEquals("Erin joined\n", host.run("login Erin 869a79f4-44e9-4726-a5be-fca90e38aaf5 192.0.2.10"));
    assertTrue(host.run("login Fred 969a79f4-44e9-4726-a5be-fca90e38aaf5 192.0.2.11").startsWith("Fred was kicked: "));
  }
}
