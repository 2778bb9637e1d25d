/*
 * Loads config.yml into CachedData, first copying the bundled default into the plugin's data
 * folder when the file is absent. The constructor does all the work, so creating the object
 * performs the whole load. Message texts have '&' color codes translated and $1 replaced by an
 * apostrophe, whitelist entries are split into names and UUIDs, and in getipintel mode the contact
 * is stored only if it matches an email pattern. The getipintel flag is set last, after all other
 * values.
 */
package me.fenravia.ProxyBlocker.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class FileUtils {
  private File configFile;
  
  private Configuration fileConfig;
  private final Plugin plugin;
  private final CachedData cachedData;
  public FileUtils(Plugin plugin, CachedData cachedData) {
    this.plugin = plugin;
    this.cachedData = cachedData;
    loadFile();
  }
  private void loadFile() {
    configFile = new File(plugin.getDataFolder(),"config.yml");
    if (!configFile.exists()) {
      // Creates the data folder on first run so the FileWriter can create the file inside it.
      configFile.getParentFile().mkdirs();
        // copy the bundled default config into the data folder
        try (BufferedReader br = new BufferedReader(new InputStreamReader(plugin.getResourceAsStream("config.yml")));
            final FileWriter fw = new FileWriter(configFile);
            final PrintWriter pw = new PrintWriter(fw)) {
          // Copies the file line by line. println writes the platform line separator, so line
          // endings can differ from the bundled copy.
          String line = br.readLine();
          while (line != null) {
            pw.println(line);
            line = br.readLine();
          }
        } catch (IOException e) {
        e.printStackTrace();
      }
    }  
    try {
      fileConfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
      boolean getipintel = fileConfig.getBoolean("use_getipintel");
      if (getipintel) {
      String contact_info = fileConfig.getString("contact");
      // On a failed check the contact stays unset, and ProxyBlocker.onEnable stops when it finds
      // no contact in getipintel mode.
      if (validate(contact_info)) {
        cachedData.setContact(contact_info);
      }else {
        System.err.println("--- ERROR x ProxyBlocker ---");
        System.err.println(" ");
        System.err.println("The given mailaddress in the config.yml [ " + contact_info + " ] is not a valid mailaddress" );
        System.err.println(" ");
        System.err.println("This plugin won't work with getipintel.net without a valid Mailadress more info: https://getipintel.net/"); 
        System.err.println(" ");
        System.err.println("--- ERROR x ProxyBlocker ---");
      }
      }
      // Example: a config value of &cIt$1s off becomes the red text It's off.
      cachedData.setNoperms(ChatColor.translateAlternateColorCodes('&', fileConfig.getString("noperms").replace("$1", "'")));
      cachedData.setPrefix(ChatColor.translateAlternateColorCodes('&', fileConfig.getString("prefix").replace("$1", "'")));
      cachedData.setNodata(ChatColor.translateAlternateColorCodes('&', fileConfig.getString("noentry").replace("$1", "'")));
      cachedData.setWrongargs(ChatColor.translateAlternateColorCodes('&', fileConfig.getString("wrongargument").replace("$1", "'")));   
      cachedData.setKickreason(ChatColor.translateAlternateColorCodes('&', fileConfig.getString("kickreason").replace("$1", "'")));
      // The date format also goes through color translation. The result has to be a valid
      // DateTimeFormatter pattern because LoginListener compiles it on every login.
      cachedData.setDateformat(ChatColor.translateAlternateColorCodes('&', fileConfig.getString("date-format")));
      cachedData.setGetipinteladdress(fileConfig.getString("getipintel_address"));
      cachedData.setIpinfoaddress(fileConfig.getString("ipinfo_address"));
      checkWhitelist((ArrayList<String>) fileConfig.getStringList("whitelisted"));
      cachedData.setGetipintel(getipintel);
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }
  // entries are sorted into player names, trimmed UUIDs and full UUIDs by their length
  private void checkWhitelist(ArrayList<String> whitelist) {
    ArrayList<String> whitelisted_names = new ArrayList<String>();
    ArrayList<UUID> whitelisted_uuid = new ArrayList<UUID>();
    for (int i = 0; i < whitelist.size(); i++) {
      String current = whitelist.get(i);
      // Examples: a 10-character name goes to the name list; a 32-character hex string is given
      // dashes and parsed; a 36-character dashed UUID is parsed as it is; a 2-character entry is
      // reported and skipped. A 32- or 36-character entry that is not a valid UUID makes
      // UUID.fromString throw IllegalArgumentException out of this method.
      if (current.length() <= 16 && current.length() >= 3) {
        whitelisted_names.add(current);
      }else if (current.length() == 32){
        whitelisted_uuid.add(UUID.fromString(trimmedUUIDtofullUUID(current)));
      }else if (current.length() == 36){
        whitelisted_uuid.add(UUID.fromString(current));      
      }else {
        System.err.println(" ");
        System.err.println("[ProxyBlocker] Whitelisted entry named " + current + " is not valid!");
        System.err.println(" ");
      }
    }
    cachedData.setWhitelisted_names(whitelisted_names);
    cachedData.setWhitelisted_uuids(whitelisted_uuid);
  }
  /**
   * Inserts dashes at the 8-4-4-4-12 boundaries, so 0123456789abcdef0123456789abcdef becomes
   * 01234567-89ab-cdef-0123-456789abcdef. A string of any other length is returned unchanged.
   */
  public String trimmedUUIDtofullUUID(String uuid) {
    if (uuid.length() == 32) {
      StringBuilder builder = new StringBuilder(36);
      builder.append(uuid, 0, 8);
      builder.append('-');
      builder.append(uuid, 8, 12);
      builder.append('-');
      builder.append(uuid, 12, 16);
      builder.append('-');
      builder.append(uuid, 16, 20);
      builder.append('-');
      builder.append(uuid, 20, 32);
      return builder.toString();
    }else {
      return uuid;
    }
  }
  
  private boolean validate(String emailStr) {
    final Pattern VALID_EMAIL_ADDRESS_REGEX = 
        Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);  
    Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
    return matcher.find();
  }
}
