/*
 * Handles the playerinfo chat command on a BungeeCord proxy: after checking permission and
 * argument count, it resolves the single argument to a stored CheckedPlayer through the shared
 * CachedData and prints that record line by line. The lookup picks a name search or a UUID search
 * from the argument's length alone, and 32-character UUIDs are given dashes before parsing. Every
 * message starts with the configured prefix, and a whitelisted player's IP addresses are masked
 * rather than listed.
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

public class COMMAND_playerinfo extends Command {

    /**
     * Shared source of the message prefix, the configured reply texts and the player lookups used
     * by execute and its helpers.
     */
    private final CachedData cachedData;

    public COMMAND_playerinfo(CachedData cachedData) {
        // Registers only the name playerinfo, with no aliases and no framework-level permission,
        // so access is decided inside execute.
        super("playerinfo");
        this.cachedData = cachedData;
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Either node grants access, so holders of the admin node can use this command without the
        // narrower one.
        if (sender.hasPermission("ProxyBlocker.playerinfo") || sender.hasPermission("ProxyBlocker.admin")) {
            // Any other argument count, including none, gets the wrong-arguments reply.
            if (args.length == 1) {
                CheckedPlayer cp = getCheckedPlayer(args[0]);
                if (cp != null) {
                    sendInfo(sender, cp);
                } else {
                    // A null lookup covers an unknown player, input of an unsupported length and a
                    // malformed UUID.
                    sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()).append(TextComponent.fromLegacyText(cachedData.getNodata())).create());
                }
            } else
                sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()).append(TextComponent.fromLegacyText(cachedData.getWrongargs())).create());
        } else {
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()).append(TextComponent.fromLegacyText(cachedData.getNoperms())).create());
        }
    }

    //Sends the player information
    private void sendInfo(CommandSender sender, CheckedPlayer cp) {
        sender.sendMessage(new ComponentBuilder(" ").create());
        sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Info -*- "+ChatColor.AQUA+cp.getLastName()).create());
        sender.sendMessage(new ComponentBuilder(" ").create());
        sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Data logged since: "+ChatColor.YELLOW+cp.getFirstConnect()).create());
        sendUUID(cp.getUUID().toString(), sender);
        if (cp.getLastResult()){
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Last Result: "+ChatColor.RED+"PROXY/VPN - SUSPICIOUS").create());
        } else {
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Last Result: "+ChatColor.GREEN+"no proxy/vpn").create());
        }
        // Whitelisted players get "hidden" in place of their address lines; only non-whitelisted
        // records expose the last IP and the full address map.
        if (!cp.isWhitelisted()) {
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix() + "Whitelisted: " + ChatColor.RED + "no").create());
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix() + "Last IP: " + cp.getLastIP()).create());
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix() + "All IPs: ").create());
            HashMap<String, String> ips = cp.getIps();
            // Each map entry prints as "[ value ] - key" with the key in yellow; HashMap iteration
            // has no set order, and an empty map leaves only the "All IPs" header.
            for (Map.Entry<String, String> entry : ips.entrySet()) {
                sender.sendMessage(new ComponentBuilder(cachedData.getPrefix() + "[ " + entry.getValue() + " ] - " + ChatColor.YELLOW + entry.getKey()).create());
            }
        } else {
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Whitelisted: "+ChatColor.GREEN+"yes").create());
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"Last IP: "+ChatColor.DARK_GRAY+"hidden").create());
            sender.sendMessage(new ComponentBuilder(cachedData.getPrefix()+"All IPs: "+ChatColor.DARK_GRAY+"hidden").create());
        }
    }

    //Retrieves CheckedPlayer object from an input string.
    //Can be either a player name, full uuid (has dashes) or trimmed uuid (without dashes).
    private CheckedPlayer getCheckedPlayer(String input){
        CheckedPlayer cp = null;
        try {
            // The branch is chosen by length alone: 3 to 16 characters is treated as a name, 32 as
            // an undashed UUID and 36 as a dashed one, so a 20-character string matches none and
            // returns null without any lookup.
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
            // Malformed text of a UUID's length, such as non-hex characters, also returns null.
        }
        return cp;
    }

    //Converts a trimmed uuid to full UUID form (with dashes).
    private String trimmedUUIDtofullUUID(String uuid) {
        // Splits the 32 characters into the 8-4-4-4-12 groups of the UUID text form, e.g.
        // "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef";
        // characters are not checked here, UUID.fromString rejects bad ones afterward.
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
        // Any other length comes back unchanged; the only caller passes 32-character input.
        return uuid;
    }

    //Sends the UUID string, clickable text to "copy" UUID to chat and a hover text.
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

        // Attaching the UUID as an extra keeps label and value on one chat line, while only the
        // UUID part reacts to hover and click.
        mainComponent.addExtra(subComponent);

        sender.sendMessage(mainComponent);
    }
}
