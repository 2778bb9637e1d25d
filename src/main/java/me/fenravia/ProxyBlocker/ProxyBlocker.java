/*
 * Plugin entry point that wires one shared CachedData into the config loader, the proxy checker,
 * two commands and the login listener. FileUtils has to run first because it fills CachedData from
 * config.yml, which every later step reads. If getipintel mode is on but no contact was stored,
 * enabling stops before anything is registered and the plugin stays inactive. Otherwise it may
 * pause on a loopback address, prints a banner with a measured API latency, and then registers the
 * commands and the listener.
 */
package me.fenravia.ProxyBlocker;

import java.net.InetAddress;
import java.net.UnknownHostException;

import me.fenravia.ProxyBlocker.Listeners.LoginListener;
import me.fenravia.ProxyBlocker.Utils.CachedData;
import me.fenravia.ProxyBlocker.Utils.FileUtils;
import me.fenravia.ProxyBlocker.Utils.ProxyUtils;
import me.fenravia.ProxyBlocker.commands.COMMAND_playerinfo;
import me.fenravia.ProxyBlocker.commands.COMMAND_proxyblockeradmin;

import net.md_5.bungee.api.plugin.Plugin;

public class ProxyBlocker extends Plugin {
  
  @Override
  public void onEnable() {
    CachedData cachedData = new CachedData();
    ProxyUtils proxyUtils = new ProxyUtils(cachedData);
    new FileUtils(this, cachedData);
    // getipintel.net cannot be used without a valid contact address
    if (cachedData.getGetipintel() && cachedData.getContact() == null) {
      return;
    }
    warnIfLocal();
    
    // sendText makes one real API request through getLatency, so startup waits for that round
    // trip.
    sendText(cachedData.getGetipintel(), cachedData, proxyUtils);
    getProxy().getPluginManager().registerCommand(this, new COMMAND_playerinfo(cachedData));
    getProxy().getPluginManager().registerCommand(this, new COMMAND_proxyblockeradmin(cachedData));  
    getProxy().getPluginManager().registerListener(this, new LoginListener(this, cachedData, proxyUtils));
  }
  
  /**
   * Reads the machine's own address. If that fails, the stack trace is printed and no warning is
   * shown.
   */
  private void warnIfLocal() {
    String address = null;
    try {
      address = InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }
    
    if (address != null && (address.startsWith("127.") || address.equals("localhost"))) { 
      System.err.println("___________________________________________________________________");
      System.err.println(" __   __   __           __        __   __        ___  __  "); 
      System.err.println("|__) |__) /  \\ \\_/ \\ / |__) |    /  \\ /  ` |__/ |__  |__) ");
      System.err.println("|    |  \\ \\__/ / \\  |  |__) |___ \\__/ \\__, |  \\ |___ |  \\ ");
      System.err.println("                                                          ");
      System.err.println("Made by example_dev");
      System.err.println(" ");
      System.err.println("It was detected, that this server is running on a local host [ " + address +" ]");
      System.err.println(" ");
      System.err.println("This plugin won't work on a locahost server!");
      System.err.println(" ");
      System.err.println("Proceed at your own risk (this is not recomended)");
      System.err.println("Plugin will start automaticaly in 12 seconds...");
      System.err.println("___________________________________________________________________");
      // Blocks the enabling thread for 12 seconds before startup goes on; an interrupt only ends
      // the wait early.
      try {
        Thread.sleep(12000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
  
  private void sendText(boolean getipintel, CachedData cachedData, ProxyUtils proxyUtils) {
    System.out.println("___________________________________________________________________");
    System.out.println(" __   __   __           __        __   __        ___  __  ");
    System.out.println("|__) |__) /  \\ \\_/ \\ / |__) |    /  \\ /  ` |__/ |__  |__) ");
    System.out.println("|    |  \\ \\__/ / \\  |  |__) |___ \\__/ \\__, |  \\ |___ |  \\ ");
    System.out.println("                                                          ");
    System.out.println("Made by example_dev");
    System.out.println(" ");
    if (getipintel) {
      System.out.println("Using API: getipintel.net");
      System.out.println("Contact info: " + cachedData.getContact());
    }else {
      System.out.println("Using API: ipinfo.app");
    }
    System.out.println(" ");
    System.out.println("Latency to API: " + proxyUtils.getLatency(getipintel));
    System.out.println("___________________________________________________________________");
  }
}
