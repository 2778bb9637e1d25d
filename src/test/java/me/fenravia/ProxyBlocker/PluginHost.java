package me.fenravia.ProxyBlocker;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import standin.StubProxy;

/** Starts target/ProxyBlocker.jar in the stand-in proxy, in a plugins folder of its own. */
class PluginHost {
  final Path dataFolder;
  final StubProxy proxy;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  /** config: the plug-in's config.yml to start with, or null for a first start. */
  PluginHost(String config) throws IOException {
    Path pluginsFolder = Files.createTempDirectory("plugins");
    dataFolder = pluginsFolder.resolve("ProxyBlocker");
    // Needs the packaged jar; a temp plugins folder per host keeps plug-in data from carrying
    // over.
    Files.copy(Path.of("target/ProxyBlocker.jar"), pluginsFolder.resolve("ProxyBlocker.jar"));
    if (config != null) {
      // The data folder does not exist yet in a new plugins folder.
      Files.createDirectories(dataFolder);
      Files.writeString(dataFolder.resolve("config.yml"), config);
    }
    proxy = new StubProxy(pluginsFolder.toFile(), new PrintStream(output, true, UTF_8));
    proxy.start();
  }

  /** The bundled config.yml with each pair of old and new text replaced. */
  static String config(String... replacements) throws IOException {
    String config = Files.readString(Path.of("src/main/resources/config.yml"));
    // Arguments come in pairs; an odd count throws, and a text not found changes nothing.
    for (int i = 0; i < replacements.length; i += 2) {
      config = config.replace(replacements[i], replacements[i + 1]);
    }
    return config;
  }

  /** What the proxy prints for one typed line. */
  String run(String line) throws Exception {
    // Output is shared, so run must not be called from two threads at once.
    output.reset();
    proxy.handle(line);
    return output.toString(UTF_8);
  }

  /** What a sender holding the given permissions is told for a command. */
  String as(Predicate<String> permissions, String command) {
    ByteArrayOutputStream told = new ByteArrayOutputStream();
    proxy.getPluginManager().dispatchCommand(new StubProxy.Sender("staff", new PrintStream(told, true, UTF_8), permissions), command);
    return told.toString(UTF_8);
  }
}
