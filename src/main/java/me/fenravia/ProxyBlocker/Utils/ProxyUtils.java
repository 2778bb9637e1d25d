/*
 * Asks one of two configured HTTP APIs whether an IP is a proxy and turns the first line of the
 * reply into a boolean. The getipintel flag in CachedData picks the API on each call, so both the
 * URL and the parsing rule follow the loaded config. Any failure is printed and gives false.
 */
package me.fenravia.ProxyBlocker.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ProxyUtils {
  CachedData cachedData;
  public ProxyUtils(CachedData cachedData){
    this.cachedData = cachedData;
  }
  // measures the time of one lookup against the configured API
  public long getLatency(boolean ipintel) {
    try {
      long start=System.currentTimeMillis();
      // Checks the server's own address. isProxy catches its own errors, so -1 is returned only
      // when the local address cannot be read.
      isProxy(InetAddress.getLocalHost().getHostAddress());      
      return System.currentTimeMillis()-start;
    } catch (Exception e) {
      return -1;
    }
    
  }
  public boolean isProxy(String IP) {
    boolean result = false;
    boolean ipintel = cachedData.getGetipintel();
    
    try {
      if (ipintel) {
        URL url = new URL(cachedData.getGetipinteladdress()+"?ip="+IP+"&contact="+URLEncoder.encode(cachedData.getContact(), "UTF-8"));
        String resultString = getResult(url);
        // The reply is a score, and only values strictly above 0.99 count: 0.995 gives true and
        // 0.99 gives false. A null or non-numeric reply throws, and the catch below turns that
        // into false.
        if (Float.parseFloat(resultString) > 0.99F) { 
          result = true;
        }
      }else {
        // The IP is appended directly to the configured address, so that address has to end where
        // the IP belongs.
        URL url = new URL(cachedData.getIpinfoaddress() + IP);
        String resultString = getResult(url);
        // Only an exact Y counts as a proxy. A null reply from getResult throws here and is
        // caught, giving false.
        if (resultString.equals("Y")) { 
          result = true;
        }
      }
    }catch (Exception e) {
      System.err.println("--- DEBUG x ProxyBlocker ---");
      System.err.println("");
      e.printStackTrace();
      System.err.println("");
      System.err.println("--- DEBUG x ProxyBlocker ---");
    }
    return result;
    
  }
  /**
   * Returns only the first line of the response body, or null on an I/O error.
   */
  private String getResult(URL url) {
    String result = null;
    try {
      URLConnection urlConnection = url.openConnection();
      urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");
      try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"))) {
        result = bufferedReader.readLine(); 
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;  
  }
}
