/*
 * Stand-in for the BungeeCord proxy, the host program that loads this plug-in; no registry serves
 * the proxy itself. It does the host's part and no more: it loads every jar in its plugins folder
 * with the API's own PluginManager, runs async tasks on a thread pool, has a console that holds
 * every permission and prints what it is sent as text, and reads typed lines:
 *   login <name> <dashed uuid> <ip>   fires a LoginEvent for that connection, waits for it to
 *                                     finish and prints that the player joined or the kick reason;
 *   anything else                     is dispatched as a console command.
 * Members that the plug-in and the API's PluginManager do not reach throw.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StubProxy extends ProxyServer {
  private final File pluginsFolder;
  private final PrintStream out;
  private final Logger logger = Logger.getLogger("Proxy");
  private final ExecutorService pool = Executors.newCachedThreadPool();
  private final CommandSender console;
  private final PluginManager pluginManager;
  // runs runAsync tasks on the pool; its other members throw
  private final TaskScheduler scheduler = (TaskScheduler) Proxy.newProxyInstance(TaskScheduler.class.getClassLoader(),
      new Class<?>[] {TaskScheduler.class}, (self, method, args) -> {
        if (!method.getName().equals("runAsync")) {
          throw new UnsupportedOperationException(method.getName());
        }
        // runAsync ignores its plugin argument and runs the task on one shared pool; every other
        // scheduler member throws here, while BungeeCord's scheduler supports them.
        pool.execute((Runnable) args[1]);
        return null;
      });

  public StubProxy(File pluginsFolder, PrintStream out) {
    this.pluginsFolder = pluginsFolder;
    this.out = out;
    this.console = new Sender("CONSOLE", out, permission -> true);
    // BungeeCord's setInstance rejects a second instance, so only the first StubProxy in a JVM
    // becomes ProxyServer.getInstance().
    if (getInstance() == null) {
      setInstance(this);
    }
    this.pluginManager = new PluginManager(this);
  }

  public static void main(String[] args) throws Exception {
    StubProxy proxy = new StubProxy(new File("plugins"), System.out);
    proxy.start();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      if (!line.isBlank()) {
        proxy.handle(line);
      }
    }
    proxy.pool.shutdown();
  }

  public void start() {
    pluginManager.detectPlugins(pluginsFolder);
    pluginManager.loadPlugins();
    pluginManager.enablePlugins();
  }

  // one typed line: a login or a console command
  public void handle(String line) throws Exception {
    String[] words = line.trim().split("\\s+");
    if (words[0].equals("login") && words.length == 4) {
      login(words[1], UUID.fromString(words[2]), words[3]);
    } else if (!pluginManager.dispatchCommand(console, line.trim())) {
      out.println("Unknown command: " + words[0]);
    }
  }

  private void login(String name, UUID uuid, String ip) throws Exception {
    CompletableFuture<LoginEvent> finished = new CompletableFuture<>();
    pluginManager.callEvent(new LoginEvent(connection(name, uuid, ip), (event, error) -> finished.complete(event)));
    LoginEvent event = finished.get();
    if (event.isCancelled()) {
      out.println(name + " was kicked: " + TextComponent.toLegacyText(event.getCancelReasonComponents()));
    } else {
      out.println(name + " joined");
    }
  }

  private static PendingConnection connection(String name, UUID uuid, String ip) {
    // Only name, UUID and address answer here, the address unresolved; BungeeCord's
    // PendingConnection also answers members such as getVersion, which throw here.
    return only(PendingConnection.class, name,
        Map.of("getName", name, "getUniqueId", uuid, "getAddress", InetSocketAddress.createUnresolved(ip, 25565)));
  }

  // an API interface that answers the given members with fixed values; any other member throws
  private static <T> T only(Class<T> type, String description, Map<String, Object> answers) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
      if (method.getName().equals("toString")) {
        return description;
      }
      if (!answers.containsKey(method.getName())) {
        throw new UnsupportedOperationException(method.getName());
      }
      return answers.get(method.getName());
    }));
  }

  @Override
  public TaskScheduler getScheduler() {
    return scheduler;
  }

  @Override
  public ProxyConfig getConfig() {
    // Only isLogCommands answers, always false; BungeeCord's ProxyConfig reads its values from the
    // proxy's config, and every other getter throws here.
    return only(ProxyConfig.class, "config", Map.of("isLogCommands", false));
  }

  @Override
  public Collection<String> getDisabledCommands() {
    // Always empty, where BungeeCord returns the disabled commands from its config.
    return List.of();
  }

  @Override
  public PluginManager getPluginManager() {
    return pluginManager;
  }

  @Override
  public File getPluginsFolder() {
    return pluginsFolder;
  }

  @Override
  public CommandSender getConsole() {
    return console;
  }

  @Override
  public Logger getLogger() {
    return logger;
  }

  @Override
  public String getName() {
    return "StubProxy";
  }

  @Override
  public String getVersion() {
    return "stand-in";
  }

  @Override
  public String getTranslation(String name, Object... args) {
    // Returns the key itself and ignores args, where BungeeCord looks up the message text and
    // formats it with args.
    return name;
  }

  // a command sender that prints what it is sent as legacy text and holds the permissions it is given
  public static class Sender implements CommandSender {
    private final String name;
    private final PrintStream out;
    private final Predicate<String> permissions;

    public Sender(String name, PrintStream out, Predicate<String> permissions) {
      this.name = name;
      this.out = out;
      this.permissions = permissions;
    }

    @Override public String getName() { return name; }
    @Override public void sendMessage(String message) { out.println(message); }
    @Override public void sendMessages(String... messages) { for (String message : messages) out.println(message); }
    @Override public void sendMessage(BaseComponent... message) { out.println(TextComponent.toLegacyText(message)); }
    @Override public void sendMessage(BaseComponent message) { out.println(message.toLegacyText()); }
    @Override public boolean hasPermission(String permission) { return permissions.test(permission); }
    @Override public Collection<String> getGroups() { throw new UnsupportedOperationException(); }
    @Override public void addGroups(String... groups) { throw new UnsupportedOperationException(); }
    @Override public void removeGroups(String... groups) { throw new UnsupportedOperationException(); }
    @Override public void setPermission(String permission, boolean value) { throw new UnsupportedOperationException(); }
    @Override public Collection<String> getPermissions() { throw new UnsupportedOperationException(); }
  }

  // not reached by the plug-in or the PluginManager
  @Override public Collection<ProxiedPlayer> getPlayers() { throw new UnsupportedOperationException(); }
  @Override public ProxiedPlayer getPlayer(String name) { throw new UnsupportedOperationException(); }
  @Override public ProxiedPlayer getPlayer(UUID uuid) { throw new UnsupportedOperationException(); }
  @Override public Map<String, ServerInfo> getServers() { throw new UnsupportedOperationException(); }
  @Override public ServerInfo getServerInfo(String name) { throw new UnsupportedOperationException(); }
  @Override public ConfigurationAdapter getConfigurationAdapter() { throw new UnsupportedOperationException(); }
  @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) { throw new UnsupportedOperationException(); }
  @Override public ReconnectHandler getReconnectHandler() { throw new UnsupportedOperationException(); }
  @Override public void setReconnectHandler(ReconnectHandler handler) { throw new UnsupportedOperationException(); }
  @Override public void stop() { throw new UnsupportedOperationException(); }
  @Override public void stop(String reason) { throw new UnsupportedOperationException(); }
  @Override public void registerChannel(String channel) { throw new UnsupportedOperationException(); }
  @Override public void unregisterChannel(String channel) { throw new UnsupportedOperationException(); }
  @Override public Collection<String> getChannels() { throw new UnsupportedOperationException(); }
  @Override public String getGameVersion() { throw new UnsupportedOperationException(); }
  @Override public int getProtocolVersion() { throw new UnsupportedOperationException(); }
  @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
  @Override public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { throw new UnsupportedOperationException(); }
  @Override public int getOnlineCount() { throw new UnsupportedOperationException(); }
  @Override public void broadcast(String message) { throw new UnsupportedOperationException(); }
  @Override public void broadcast(BaseComponent... message) { throw new UnsupportedOperationException(); }
  @Override public void broadcast(BaseComponent message) { throw new UnsupportedOperationException(); }
  @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw new UnsupportedOperationException(); }
  @Override public Title createTitle() { throw new UnsupportedOperationException(); }
  @Override public Unsafe unsafe() { throw new UnsupportedOperationException(); }
}
