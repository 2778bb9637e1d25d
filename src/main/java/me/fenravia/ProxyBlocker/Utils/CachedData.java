/*
 * In-memory store shared by every part of the plugin: the settings and messages loaded by
 * FileUtils, the whitelist, and the CheckedPlayer records collected at login. Records are indexed
 * twice, by UUID and by last name, and the name index maps names to UUIDs without regard to case.
 * The methods that touch the player maps are synchronized because login callbacks write to them
 * from scheduler threads while other threads read them. Nothing here is written to disk, so
 * records last only as long as this object.
 */
package me.fenravia.ProxyBlocker.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import me.fenravia.ProxyBlocker.Objects.CheckedPlayer;

public class CachedData {
  private String contact;
  private String prefix;
  private String noperms;
  private String nodata;
  private String wrongargs;
  private String kickreason;
  private String dateformat;
  private Boolean getipintel; 
  private String getipinteladdress;
  private String ipinfoaddress;
  private ArrayList<String> whitelisted_names;
  private ArrayList<UUID> whitelisted_uuids;
  /**
   * Keyed by UUID, with one record per player.
   */
  private Map<UUID, CheckedPlayer> checkedPlayers = new HashMap<UUID, CheckedPlayer>(); 
  /**
   * CASE_INSENSITIVE_ORDER lets a lookup for steve find an entry stored as Steve.
   */
  private Map<String, UUID> checkedPlayersNames = new TreeMap<String, UUID>(String.CASE_INSENSITIVE_ORDER);
   
  public synchronized CheckedPlayer getCheckedPlayer(UUID uuid) {
    return checkedPlayers.get(uuid);
  }
  public synchronized CheckedPlayer getCheckedPlayerbyName(String name) {
    // Looks up in two steps, name to UUID and then UUID to record. An unknown name gives a null
    // UUID, HashMap.get(null) then finds nothing, and the result is null.
    return checkedPlayers.get(checkedPlayersNames.get(name));
  }
  
  public String getDateformat() {
    return dateformat;
  }
  public void setDateformat(String dateformat) {
    this.dateformat = dateformat;
  }
  public String getKickreason() {
    return kickreason;
  }
  public Map<UUID, CheckedPlayer> getCheckedPlayers(){
    return checkedPlayers;
  }
  public void setKickreason(String kickreason) {
    this.kickreason = kickreason;
  }
  public String getNodata() {
    return nodata;
  }
  public String getWrongargs() {
    return wrongargs;
  }
  public void setWrongargs(String wrongargs) {
    this.wrongargs = wrongargs;
  }
  public void setNodata(String nodata) {
    this.nodata = nodata;
  }
  public String getNoperms() {
    return noperms;
  }
  public String getPrefix() {
    return prefix;
  }
  public void setNoperms(String noperms) {
    this.noperms = noperms;
  }
  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }
  
  /**
   * Only the entry under the record's current last name is replaced. An entry under an earlier
   * name stays and still points to this UUID, so lookups by the old name keep finding the player.
   */
  public synchronized void updateCheckedPlayer(CheckedPlayer checkedPlayer) {
    if (checkedPlayers.containsKey(checkedPlayer.getUUID())) {
      checkedPlayers.remove(checkedPlayer.getUUID());
    }
    if (checkedPlayersNames.containsKey(checkedPlayer.getLastName())) {
      checkedPlayersNames.remove(checkedPlayer.getLastName());
    }
    checkedPlayers.put(checkedPlayer.getUUID(), checkedPlayer);
    checkedPlayersNames.put(checkedPlayer.getLastName(), checkedPlayer.getUUID());  
  }
  /**
   * Overwrites any existing record for the same UUID or name, with no removal step.
   */
  public synchronized void addCheckedPlayer(CheckedPlayer checkedPlayer) {
    checkedPlayers.put(checkedPlayer.getUUID(), checkedPlayer);
    checkedPlayersNames.put(checkedPlayer.getLastName(), checkedPlayer.getUUID());
    
  }
  
  public void setWhitelisted_names(ArrayList<String> whitelisted_names) {
    this.whitelisted_names = whitelisted_names;
  }
  public ArrayList<String> getWhitelisted_names() {
    return whitelisted_names;
  }
  public void setWhitelisted_uuids(ArrayList<UUID> whitelisted_uuids) {
    this.whitelisted_uuids = whitelisted_uuids;
  }
  public ArrayList<UUID> getWhitelisted_uuids(){
    return whitelisted_uuids;
  }
  public void setGetipintel(Boolean getipintel) {
    this.getipintel = getipintel;    
  }
  public Boolean getGetipintel() {
    return getipintel;
  }
  public void setContact(String contact) {
    this.contact = contact;
  }
  public String getContact() {
    return this.contact;
  }
  public void setGetipinteladdress(String getipinteladdress) {
    this.getipinteladdress = getipinteladdress;
  }
  public String getGetipinteladdress() {
    return getipinteladdress;
  }
  public void setIpinfoaddress(String ipinfoaddress) {
    this.ipinfoaddress = ipinfoaddress;
  }
  public String getIpinfoaddress() {
    return ipinfoaddress;
  }

}
