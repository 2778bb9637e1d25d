/*
 * Holds what is remembered about one player between logins: the UUID it is keyed by, the whitelist
 * flag, the last proxy result, the last IP and name, the first-connect time, and every IP seen
 * with the date it was seen.
 */
package me.fenravia.ProxyBlocker.Objects;

import java.util.HashMap;
import java.util.UUID;

public class CheckedPlayer {
  UUID uuid;
  Boolean whitelisted;
  Boolean lastResult;
  /**
   * Keys are color-prefixed IPs, so one address seen as both proxy and non-proxy gives two keys. A
   * repeated key keeps only its newest date.
   */
  HashMap<String, String> ips;
  String lastIP;
  String lastName;
  String firstConnect;
  
  public CheckedPlayer(String ip, String name, UUID uuid, boolean lastResult, boolean whitelisted, String firstConnect){
    ips= new HashMap<String, String>();
    this.lastIP = ip;
    this.lastName = name;
    this.uuid = uuid;
    this.whitelisted = whitelisted;
    this.firstConnect = firstConnect;
    this.lastResult = lastResult;
  }
  public String getFirstConnect() {
    return firstConnect;
  }
  public void setLastResult(Boolean lastResult) {
    this.lastResult = lastResult;
  }
  public Boolean getLastResult() {
    return lastResult;
  }
  public boolean isWhitelisted() {
    return whitelisted;
  }
  public void setLastName(String lastName) {
    this.lastName = lastName;
  }
  public String getLastName() {
    return lastName;
  }
  public void setLastIP(String lastIP) {
    this.lastIP = lastIP;
  }
  public String getLastIP() {
    return lastIP;
  }
  public void addIP(String IP, String date) {
    ips.put(IP, date);
  }
  public HashMap<String, String> getIps() {
    return this.ips;
  }
  public UUID getUUID() {
    return uuid;
  }
}
