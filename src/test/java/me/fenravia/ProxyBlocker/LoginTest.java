package me.fenravia.ProxyBlocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.LookupServer;

class LoginTest {
  private static final String PROXY = "203.0.113.7";
  /**
   * The cancel reason as StubProxy prints it in legacy text after the player's name.
   */
  private static final String KICKED = " was kicked: §f§f§8[§cProxyBlocker§8] §7§cProxies and VPNs are not allowed on this server.\n";
  private static Path proxies;
  private static PluginHost host;

  @BeforeAll
  static void start() throws Exception {
    proxies = Files.createTempFile("proxies", ".txt");
    Files.writeString(proxies, PROXY + "\n198.51.100.23\n");
    int port = LookupServer.start(0, proxies).getAddress().getPort();
    // The whitelist holds a name, one UUID without dashes, one with dashes, and ab.
    host = new PluginHost(PluginHost.config("https://blackbox.ipinfo.app/lookup/", "http://127.0.0.1:" + port + "/lookup/",
        "whitelisted: []", "whitelisted: [Wendy, 269a79f444e94726a5befca90e38aaf5, 369a79f4-44e9-4726-a5be-fca90e38aaf5, ab]"));
  }

  @Test
  void aNewPlayerIsKickedOnAListedAddressAndJoinsOnAnother() throws Exception {
    assertEquals("Alice" + KICKED, host.run("login Alice 069a79f4-44e9-4726-a5be-fca90e38aaf5 " + PROXY));
    assertEquals("Bob joined\n", host.run("login Bob 169a79f4-44e9-4726-a5be-fca90e38aaf5 192.0.2.1"));
    // A kicked player is still stored, with the flagged address shown in §c.
    assertTrue(host.run("playerinfo Alice").contains("Last IP: §c" + PROXY));
    assertTrue(host.run("playerinfo Bob").contains("Last IP: §a192.0.2.1"));
  }

  @Test
  void whitelistedPlayersJoinUncheckedByNameAndByUuidWithOrWithoutDashes() throws Exception {
    assertEquals("Wendy joined\n", host.run("login Wendy 469a79f4-44e9-4726-a5be-fca90e38aaf5 " + PROXY));
    // Trim's dashed UUID matches the undashed entry and Dash's the dashed one; the player named ab
    // is kicked although ab is in the list.
    assertEquals("Trim joined\n", host.run("login Trim 269a79f4-44e9-4726-a5be-fca90e38aaf5 " + PROXY));
    assertEquals("Dash joined\n", host.run("login Dash 369a79f4-44e9-4726-a5be-fca90e38aaf5 " + PROXY));
    assertEquals("ab" + KICKED, host.run("login ab 569a79f4-44e9-4726-a5be-fca90e38aaf5 " + PROXY));
  }

  @Test
  void aReturningPlayerOnTheAddressFlaggedLastIsKickedWithoutALookup() throws Exception {
    assertEquals("Carol" + KICKED, host.run("login Carol 669a79f4-44e9-4726-a5be-fca90e38aaf5 198.51.100.23"));
    // The address is no longer listed, yet the second login is still kicked, so the stored result
    // for the player's last address is reused.
    Files.writeString(proxies, PROXY + "\n");
    assertEquals("Carol" + KICKED, host.run("login Carol 669a79f4-44e9-4726-a5be-fca90e38aaf5 198.51.100.23"));
  }

  @Test
  void aReturningPlayerOnANewAddressIsLookedUpAgainAndFoundByANewName() throws Exception {
    assertEquals("Dave joined\n", host.run("login Dave 769a79f4-44e9-4726-a5be-fca90e38aaf5 192.0.2.4"));
    assertEquals("Dave" + KICKED, host.run("login Dave 769a79f4-44e9-4726-a5be-fca90e38aaf5 " + PROXY));
    assertEquals("Davey joined\n", host.run("login Davey 769a79f4-44e9-4726-a5be-fca90e38aaf5 192.0.2.5"));
    String info = host.run("playerinfo Davey");
    assertTrue(info.contains(" ] - §e§a192.0.2.4"));
    assertTrue(info.contains(" ] - §e§c" + PROXY));
    assertTrue(info.contains("Last IP: §a192.0.2.5"));
  }

  @Test
  void playersLoggingInAtTheSameTimeAreAllKept() throws Exception {
    ExecutorService logins = Executors.newFixedThreadPool(32);
    List<Future<?>> done = new ArrayList<>();
    for (int i = 0; i < 300; i++) {
      String line = String.format("login Same%d %08d-0000-4000-8000-000000000000 192.0.2.%d", i, i, i % 250);
      done.add(logins.submit(() -> {
        // handle is called directly because run resets and reads the host's single output buffer,
        // so concurrent calls would mix their output.
        host.proxy.handle(line);
        return null;
      }));
    }
    for (Future<?> login : done) {
      login.get(30, TimeUnit.SECONDS);
    }
    logins.shutdown();
    for (int i = 0; i < 300; i++) {
      // Every player must be found afterwards by both name and UUID, so no concurrent store was
      // lost.
      assertTrue(host.run("playerinfo Same" + i).contains("Last IP: §a"), "Same" + i);
      assertTrue(host.run(String.format("playerinfo %08d-0000-4000-8000-000000000000", i)).contains("Same" + i), "uuid " + i);
    }
  }
}
