/*
 * Handles the admin command proxyblockeradmin, also reachable as pba: holders of the admin
 * permission give a name or UUID and get the stored CheckedPlayer record printed through the
 * shared CachedData, while any other argument count prints a credit and usage line. Input is
 * resolved by length alone, as a 3 to 16 character name or a 32- or 36-character UUID, with
 * undashed UUIDs rewritten to dashed form before parsing. The printed record includes the last IP
 * and every logged address whether or not the player is whitelisted.
 */
package me.fenravia.ProxyBlocker.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.fenravia.ProxyBlocker.Objects.CheckedPlayer;
import me.fenravia.ProxyBlocker.Utils.CachedData;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.plugin.Command;

public class COMMAND_proxyblockeradmin extends Command {
    /**
     * Shared supplier of the prefix, reply texts and player lookups; set once in the constructor.
     */
    final CachedData cachedData;

    public COMMAND_proxyblockeradmin(CachedData cachedData) {
        // Name proxyblockeradmin, a null framework permission so the check happens in execute, and
        // the alias pba.
        super("proxyblockeradmin",null,"pba");
        this.cachedData = cachedData;
    }
    @Override
    public void execute(CommandSender sender, String[] args) {
        if (sender.hasPermission("ProxyBlocker.admin")){
            // A second argument is accepted but never read; only the first is used for the lookup.
            if (args.length == 1 || args.length == 2){
                CheckedPlayer cp = getCheckedPlayer(args[0]);
                if (cp != null) {
                    sendInfo(sender, cp);
                } else {
                    // A null result means the input length was unsupported, the UUID malformed
                    // or no stored data matched.
                    sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()).append(TextComponent.fromLegacyText(cachedData.getNodata())).create());
                }
            } else {
                // Zero or three or more arguments land here and get the credit and usage lines
                // instead of an error reply.
                sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"ProxyBlocker made by devuser").create());
                sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"/pba <Name/UUID>").create());
            }
        } else {
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()).append(TextComponent.fromLegacyText(cachedData.getNoperms())).create());
        }
    }

    private void sendInfo(CommandSender sender, CheckedPlayer cp) {
        sender.sendMessage(new ComponentBuilder(" ").create());
        sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Info -*- "+ ChatColor.AQUA+cp.getLastName()).create());
        sender.sendMessage(new ComponentBuilder(" ").create());
        sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Data logged since: "+ChatColor.YELLOW+cp.getFirstConnect()).create());
        sendUUID(cp.getUUID().toString(), sender);
        if (cp.getLastResult()){
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Last Result: "+ChatColor.RED+"PROXY/VPN - SUSPICIOUS").create());
        } else {
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Last Result: "+ChatColor.GREEN+"no proxy/vpn").create());
        }
        // Whitelist status only changes this line's colour and text; the address lines below are
        // printed in every case.
        if (cp.isWhitelisted()){
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Whitelisted: "+ChatColor.GREEN+"yes").create());
        } else {
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Whitelisted: "+ChatColor.RED+"no").create());
        }
        sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Last IP: "+ChatColor.YELLOW+cp.getLastIP()).create());
        sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"All IPs: ").create());
        HashMap<String,String> ips = cp.getIps();
        // One line per logged address entry as "[ value ] - key", in HashMap order, which is
        // unspecified; an empty map leaves just the header.
        for (Map.Entry<String, String> entry : ips.entrySet()) {
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"[ "+entry.getValue()+" ] - "+ChatColor.YELLOW + entry.getKey()).create());
        }
    }

    private CheckedPlayer getCheckedPlayer(String input){
        CheckedPlayer cp = null;
        try {
            // Length decides the lookup: "Steve" (5 characters) is a name search, a 32-character
            // string gets dashes inserted, and 36 characters are parsed as they are; lengths
            // outside these ranges skip the lookup and return null.
            if (input.length() >= 3 && input.length() <= 16){
                cp = cachedData.getCheckedPlayerbyName(input);
            }
            else if (input.length() == 32) {
                cp = cachedData.getCheckedPlayer(UUID.fromString(trimmedUUIDtofullUUID(input)));
            }
            else if (input.length() == 36) {
                cp = cachedData.getCheckedPlayer(UUID.fromString(input));
            }
        } catch (IllegalArgumentException e) {
            // A malformed UUID of the right length also yields null.
        }
        return cp;
    }

    private String trimmedUUIDtofullUUID(String uuid) {
        // Cuts at offsets 8, 12, 16 and 20 to rebuild the 8-4-4-4-12 dashed form; the content is
        // checked only by the later UUID.fromString call.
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
        }
        return uuid;
    }
    private void sendUUID(String uuid, CommandSender sender){

        //Main UUID text component
        TextComponent mainComponent = new TextComponent(cachedData.getPrefix()+"UUID: ");
        mainComponent.setColor(ChatColor.GOLD);

        //Sub UUID text component
        TextComponent subComponent = new TextComponent(ChatColor.YELLOW + uuid);
        subComponent.setColor(ChatColor.AQUA);
        // Hover text to show on sub component
        subComponent.setHoverEvent(new HoverEvent(
                HoverEvent.Action.SHOW_TEXT,
                new ComponentBuilder("Click to Copy UUID").color(ChatColor.AQUA).create()));
        // ClickEvent to set sub component text to chat, and allow player to copy text
        subComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, uuid));

        // The value becomes an extra of the label, so both go out in a single sendMessage call as
        // one line.
        mainComponent.addExtra(subComponent);

        sender.sendMessage(mainComponent);
    }
}
