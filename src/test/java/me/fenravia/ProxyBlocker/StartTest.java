/*
 * Starts the plugin in fresh hosts, each with its own temporary plugins folder, and reads the
 * registered command names from the PluginManager.
 */
package me.fenravia.ProxyBlocker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class StartTest {

  private static Set<String> commands(PluginHost host) {
    return host.proxy.getPluginManager().getCommands().stream().map(Map.Entry::getKey).collect(Collectors.toSet());
  }

  @Test
  void firstStartCopiesTheBundledConfigAndRegistersTheCommands() throws Exception {
    PluginHost host = new PluginHost(null);
    assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(host.dataFolder.resolve("config.yml")));
    // The alias pba is registered as a name of its own.
    assertEquals(Set.of("playerinfo", "proxyblockeradmin", "pba"), commands(host));
  }

  @Test
  void getipintelWithoutAValidContactRegistersNothing() throws Exception {
    // Enabling getipintel with a contact that is not a mail address leaves the plugin with no
    // command registered.
    PluginHost host = new PluginHost(PluginHost.config("use_getipintel: false", "use_getipintel: true", "your.mail@example.com", "not a mail address"));
    assertTrue(commands(host).isEmpty());
  }
}
