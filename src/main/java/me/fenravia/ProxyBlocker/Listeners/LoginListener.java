/*
 * Decides at login whether a connection may proceed by checking its IP for a proxy, and remembers
 * each player's result in the shared CachedData. A known player who is not whitelisted is refused
 * at once when returning from the same IP whose last result was a proxy, and is looked up again
 * only when the IP differs from the stored one. An unknown player is stored without a lookup if
 * the name or UUID is whitelisted, and is checked otherwise. Lookups run on a scheduler thread
 * through requestProxy, and registerIntent holds the login until the callback calls
 * completeIntent.
 */
package me.fenravia.ProxyBlocker.Listeners;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;
import java.util.function.Consumer;

import me.fenravia.ProxyBlocker.Objects.CheckedPlayer;
import me.fenravia.ProxyBlocker.Utils.CachedData;
import me.fenravia.ProxyBlocker.Utils.ProxyUtils;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class LoginListener implements Listener {
  Plugin plugin;
  CachedData cachedData;
  ProxyUtils proxyUtils;
  public LoginListener(Plugin plugin, CachedData cachedData, ProxyUtils proxyUtils) {
    this.plugin = plugin;
    this.cachedData = cachedData;
    this.proxyUtils = proxyUtils;
  }
  
  @EventHandler
  public void onLogin(LoginEvent e) {
    UUID uuid = e.getConnection().getUniqueId();
    String name = e.getConnection().getName();
    String ip = e.getConnection().getAddress().getHostString();
    // The pattern comes from the config's date-format, and the formatted time is what addIP stores
    // next to each IP.
    DateTimeFormatter dtf = DateTimeFormatter.ofPattern(cachedData.getDateformat());
    LocalDateTime now = LocalDateTime.now();
    String date = dtf.format(now);
    
    // Only UUIDs already in the cache take this branch; every other login is treated as a first
    // visit.
    if (cachedData.getCheckedPlayer(uuid) != null) {
      CheckedPlayer cp = cachedData.getCheckedPlayer(uuid);
      if (!cp.isWhitelisted()) {
        // stored IPs carry a color prefix marking the last result
        if (ip.equals(ChatColor.stripColor(cp.getLastIP())) && cp.getLastResult()) {
          // The IP is the same as last time and that lookup found a proxy, so the login is refused
          // without a new request. The same IP with a negative last result matches neither check
          // and passes without a lookup.
          e.setCancelReason(new ComponentBuilder(cachedData.getPrefix()).append(TextComponent.fromLegacyText(cachedData.getKickreason())).create());
          e.setCancelled(true);  
        }
        if (!ip.equals(ChatColor.stripColor(cp.getLastIP()))){
          // hold the login until the asynchronous lookup has finished
          e.registerIntent(plugin);
          // The callback runs on the scheduler thread. It stores the IP with a red or green
          // prefix, so a later stripColor comparison still matches the bare address.
          requestProxy(ip, isProxy -> {
            if (isProxy) {
              e.setCancelReason(new ComponentBuilder(cachedData.getPrefix()).append(TextComponent.fromLegacyText(cachedData.getKickreason())).create());
              e.setCancelled(true);
              cp.setLastResult(true);
              cp.addIP(ChatColor.RED + ip, date);
              cp.setLastIP(ChatColor.RED + ip);
              cp.setLastName(name);
              
            }else {
              cp.setLastResult(false);
              cp.addIP(ChatColor.GREEN + ip, date);
              cp.setLastIP(ChatColor.GREEN + ip);
              cp.setLastName(name);
            }
            // This is reached from both branches; without it the held login would never be
            // released.
            e.completeIntent(plugin);  
          });
        }
      }
      // Runs without waiting for the lookup, so the name index is refreshed with the current name
      // even while a check is still pending.
      cp.setLastName(name);
      cachedData.updateCheckedPlayer(cp);
    }else {
      // The name list is an ArrayList of strings, so contains needs an exact, case-sensitive
      // match.
      if (cachedData.getWhitelisted_names().contains(name) || cachedData.getWhitelisted_uuids().contains(uuid)) {
        // The record is stored with lastResult false and the whitelisted flag set, so later logins
        // skip every lookup.
        CheckedPlayer cp = new CheckedPlayer(ip, name, uuid, false, true, date);
        cp.addIP(ChatColor.GREEN + ip, date);
        cp.setLastIP(ChatColor.GREEN + ip);
        cp.setLastName(name);
        cachedData.addCheckedPlayer(cp); 
      }else {
        // This record reaches the cache only inside the callback, once a result is known.
        CheckedPlayer cp = new CheckedPlayer(ip, name, uuid, false, false, date);
        e.registerIntent(plugin);
        requestProxy(ip, isProxy -> {
          if (isProxy) {
            e.setCancelReason(new ComponentBuilder(cachedData.getPrefix()).append(TextComponent.fromLegacyText(cachedData.getKickreason())).create());
            e.setCancelled(true);
            cp.setLastIP(ChatColor.RED + ip);
            cp.addIP(ChatColor.RED + ip, date);
            cp.setLastResult(true);
            cp.setLastName(name);
            cachedData.addCheckedPlayer(cp);
          }else {
            cp.setLastIP(ChatColor.GREEN + ip);
            cp.addIP(ChatColor.GREEN + ip, date);
            cp.setLastName(name);
            cachedData.addCheckedPlayer(cp);
          }
          e.completeIntent(plugin);  
        });
      }  
    }
  }
  /**
   * Runs proxyUtils.isProxy off the calling thread and passes the boolean to the consumer on the
   * scheduler thread. isProxy returns false when its request fails, so a failed lookup lets the
   * player in.
   */
  public void requestProxy(String ip, Consumer<Boolean> consumer) {
    plugin.getProxy().getScheduler().runAsync(plugin, new Runnable() {
      @Override
      public void run() {
        consumer.accept(proxyUtils.isProxy(ip));
      }
    });
  }
}
