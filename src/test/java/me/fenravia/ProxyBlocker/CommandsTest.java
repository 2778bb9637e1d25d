/*
 * Checks the playerinfo and proxyblockeradmin (short form pba) console commands against one shared
 * PluginHost whose lookup URL points at a local LookupServer with an empty list, so every address
 * is answered as not a proxy. Alice and Wendy are logged in once before all tests, Wendy
 * whitelisted by name through the rewritten config. Each test then reads that stored data by
 * matching substrings of the colour-coded text sent back.
 */
package me.fenravia.ProxyBlocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.LookupServer;

class CommandsTest {
  private static final String ALICE = "069a79f4-44e9-4726-a5be-fca90e38aaf5";
  private static final String WENDY = "169a79f4-44e9-4726-a5be-fca90e38aaf5";
  private static final String NO_DATA = "§cNo data stored for this player.";
  private static final String NO_PERMS = "§cYou don't have permission to do this.";
  private static PluginHost host;

  @BeforeAll
  static void storeAPlayerAndAWhitelistedOne() throws Exception {
    // Port 0 lets the system pick a free port, which is read back for the lookup URL; the new temp
    // file is empty, so no address is listed.
    int port = LookupServer.start(0, Files.createTempFile("proxies", ".txt")).getAddress().getPort();
    host = new PluginHost(PluginHost.config("https://blackbox.ipinfo.app/lookup/", "http://127.0.0.1:" + port + "/lookup/",
        "whitelisted: []", "whitelisted: [Wendy]"));
    host.run("login Alice " + ALICE + " 192.0.2.1");
    host.run("login Wendy " + WENDY + " 192.0.2.2");
  }

  @Test
  void playerinfoShowsAStoredPlayer() throws Exception {
    String info = host.run("playerinfo Alice");
    assertTrue(info.contains("Info -*- §bAlice"));
    assertTrue(info.contains("UUID: §b§e" + ALICE));
    assertTrue(info.contains("Last Result: §ano proxy/vpn"));
    assertTrue(info.contains("Whitelisted: §cno"));
    assertTrue(info.contains("Last IP: §a192.0.2.1"));
    // The address history line ends with each address in its result colour, §a for a clean one.
    assertTrue(info.contains(" ] - §e§a192.0.2.1"));
  }

  @Test
  void playerinfoHidesTheAddressesOfWhitelistedPlayers() throws Exception {
    String info = host.run("playerinfo Wendy");
    assertTrue(info.contains("Whitelisted: §ayes"));
    assertTrue(info.contains("All IPs: §8hidden"));
    assertFalse(info.contains("192.0.2.2"));
  }

  @Test
  void proxyblockeradminShowsTheAddressesOfWhitelistedPlayersToo() throws Exception {
    String info = host.run("pba Wendy");
    assertTrue(info.contains("Whitelisted: §ayes"));
    assertTrue(info.contains("Last IP: §e§a192.0.2.2"));
    assertTrue(info.contains(" ] - §e§a192.0.2.2"));
    // Both command names give identical output, and unlike playerinfo they show a whitelisted
    // player's addresses.
    assertEquals(info, host.run("proxyblockeradmin Wendy"));
  }

  @Test
  void aPlayerIsFoundByNameOrByUuidWithOrWithoutDashes() throws Exception {
    for (String command : new String[] {"playerinfo ", "pba "}) {
      String byName = host.run(command + "alice");
      assertTrue(byName.contains("Info -*- §bAlice"));
      // Lower-case alice finds the stored Alice, and the UUID with or without its dashes finds the
      // same entry.
      assertEquals(byName, host.run(command + ALICE));
      assertEquals(byName, host.run(command + ALICE.replace("-", "")));
    }
  }

  @Test
  void unknownPlayersAndInputOfAnotherLengthHaveNoData() throws Exception {
    for (String command : new String[] {"playerinfo ", "pba "}) {
      assertTrue(host.run(command + "Nobody").contains(NO_DATA));
      assertTrue(host.run(command + "269a79f4-44e9-4726-a5be-fca90e38aaf5").contains(NO_DATA));
      // ab is neither a stored name nor a UUID of either length.
      assertTrue(host.run(command + "ab").contains(NO_DATA));
    }
  }

  @Test
  void aWrongArgumentCountGetsTheUsage() throws Exception {
    assertTrue(host.run("playerinfo").contains("§cUsage: /playerinfo <Name/UUID>"));
    assertTrue(host.run("pba").contains("/pba <Name/UUID>"));
    // An extra argument does not bring the usage; the first one names the player.
    assertTrue(host.run("pba Alice Wendy").contains("Info -*- §bAlice"));
  }

  @Test
  void eachCommandNeedsItsPermission() {
    assertTrue(host.as(permission -> false, "playerinfo Alice").contains(NO_PERMS));
    assertTrue(host.as(permission -> false, "pba Alice").contains(NO_PERMS));
    assertTrue(host.as("ProxyBlocker.playerinfo"::equals, "playerinfo Alice").contains("Info -*- §bAlice"));
    // ProxyBlocker.playerinfo opens only playerinfo, while ProxyBlocker.admin opens playerinfo as
    // well.
    assertTrue(host.as("ProxyBlocker.playerinfo"::equals, "pba Alice").contains(NO_PERMS));
    assertTrue(host.as("ProxyBlocker.admin"::equals, "playerinfo Alice").contains("Info -*- §bAlice"));
  }
}
