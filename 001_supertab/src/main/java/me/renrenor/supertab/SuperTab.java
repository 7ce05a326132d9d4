/*
 * Fills every player's tab list with lines from the config list TabConfig, sent as fake
 * player-info packets on the server's internal connection. Each line is a template whose
 * placeholders are filled in for the viewing player and whose colour codes are converted, then
 * shortenString cuts or pads it to 16 characters. The static list nachrichten keeps what was last
 * sent, so a later join or the streload command can send removal packets for those lines before
 * adding the new set. Both paths check UseSuperTab and skip all tab work when it is false.
 */
package me.renrenor.supertab;

import java.io.File;
import java.util.ArrayList;

import net.minecraft.server.v1_5_R2.EntityPlayer;
import net.minecraft.server.v1_5_R2.Packet201PlayerInfo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SuperTab extends JavaPlugin implements Listener {
	
	/**
	 * Shared by the join handler, setTab and the reload command. With 3 templates and 2 online
	 * players, it usually ends with 6 rendered entries, because the raw template is only found and
	 * removed on the first player's pass.
	 */
	public static ArrayList<String> nachrichten = new ArrayList<>();
	
	public void onEnable() {
     
        loadConfig();
     
        getServer().getPluginManager().registerEvents(this,  this);
     
        System.out.println("[SuperTab] Plugin activated");
        System.out.println("[SuperTab] Plugin by exampledev");
     
    }
	 
	    
	public void onDisable() {
	     
	    System.out.println("[SuperTab] Plugin deactivated");
	 
	}
	   
	public void loadConfig() {
		 
	    // The path is relative to the server's working directory. When the file exists,
	    // copyDefaults(true) only lets values missing from it fall back to the bundled defaults in
	    // memory, and nothing is written.
	    if (new File("plugins/SuperTab/config.yml").exists()) {
	     
	        FileConfiguration config = this.getConfig();
	        config.options().copyDefaults(true);
	         
	    } else {
	     
	        this.saveDefaultConfig();
	        System.out.println("[SuperTab] Config created");
	         
	    }
	 
	}
	
	// Cuts entries to 16 characters and left-pads shorter ones with spaces up to 16
	public static String shortenString(String nachricht) {
		// The length is taken once, before any change, so a truncated string never also matches a
		// padding case. For example, "Hello" has length 5 and gets 11 spaces, giving 16
		// characters; an empty string and one of exactly 16 come back unchanged.
		int length = nachricht.length();
		if (length > 16)
			nachricht = nachricht.substring(0, 16);
		if (length == 15)
			nachricht = " " + nachricht;
		if (length == 14)
			nachricht = "  " + nachricht;
		if (length == 13)
			nachricht = "   " + nachricht;
		if (length == 12)
			nachricht = "    " + nachricht;
		if (length == 11)
			nachricht = "     " + nachricht;
		if (length == 10)
			nachricht = "      " + nachricht;
		if (length == 9)
			nachricht = "       " + nachricht;
		if (length == 8)
			nachricht = "        " + nachricht;
		if (length == 7)
			nachricht = "         " + nachricht;
		if (length == 6)
			nachricht = "          " + nachricht;
		if (length == 5)
			nachricht = "           " + nachricht;
		if (length == 4)
			nachricht = "            " + nachricht;
		if (length == 3)
			nachricht = "             " + nachricht;
		if (length == 2)
			nachricht = "              " + nachricht;
		if (length == 1)
			nachricht = "               " + nachricht;
		
		return nachricht;
	}
	
	/**
	 * Renders every template against each online player and sends the result as an add entry with
	 * ping value 9999 on that player's own connection, so each viewer sees their own values for
	 * placeholders such as %playername%.
	 */
	public static void setTab(ArrayList<String> contents) {
		for (Player t : Bukkit.getServer().getOnlinePlayers()) {
			
			// A null element ends the whole loop, so players after it get nothing.
			if (t == null)
				break;
			 CraftPlayer cp = (CraftPlayer)t;
			 EntityPlayer nmsPlayer = cp.getHandle();
			 
			 for (String nachricht : contents) {
			   // Drops the raw template so the list ends up holding rendered text.
			   nachrichten.remove(nachricht);
			   
			   // The colour step turns &0 to &9 and &a to &f, in any case, into section-sign
			   // codes. It runs after %motd%, so codes in the MOTD are converted too, but before
			   // %health% and the later values. %ip% takes the string form of the socket address.
			   String nnachricht = nachricht.replace("%playername%", t.getName()).replace("%onlineplayers%", String.valueOf(Bukkit.getServer().getOnlinePlayers().length)).replace("%slots%", String.valueOf(Bukkit.getServer().getMaxPlayers())).replace("%motd%", Bukkit.getServer().getMotd()).replaceAll("(?i)&([a-f0-9])", "§$1").replace("%health%", String.valueOf(t.getHealth())).replace("%fly%", String.valueOf(t.getAllowFlight())).replace("%level%", String.valueOf(t.getLevel())).replace("%ip%", String.valueOf(t.getAddress()));
			   
			     
			    nnachricht = shortenString(nnachricht);
			    
			    nachrichten.add(nnachricht);
			    // The boolean true adds the entry; the same name sent with false removes it, which
			    // is how the other paths clear lines.
			    nmsPlayer.playerConnection.sendPacket(new Packet201PlayerInfo(nnachricht, true, 9999));
			  }
		}
    }
    
    
    public void sendMessage(CommandSender sender, String message) {
        if (!(sender instanceof Player)) {
            // Console output has no space after the tag, unlike the chat form.
            System.out.println("[SuperTab]" + message);
        } else {
            Player p = (Player) sender;
            p.sendMessage(ChatColor.DARK_PURPLE + "[SuperTab] " + ChatColor.WHITE + message);
        }
    }
     
    /**
     * Returns false only for a command other than streload; every streload outcome returns true,
     * errors included.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
     
        if (cmd.getName().equalsIgnoreCase("streload")) {
         
            // Senders that are not players, such as the console, skip the permission check.
            if (sender instanceof Player) {
                if (!((Player) sender).hasPermission("supertab.reload")) {
                    sendMessage(sender, "You don't have permissions to do this!");
                    return true;
                }
            }
            
            if (args.length > 0) {
                sendMessage(sender, "Too many arguments!");
                return true;
            } else if (args.length == 0) {
             reloadConfig();
             if (!getConfig().getBoolean("UseSuperTab")) {
                 sendMessage(sender, "Plugin deactivated.. Activate it!");
                 return true;
                 }
                 
                 // Remove the current tab entries before reloading
    			 for (Player t : Bukkit.getServer().getOnlinePlayers()) {
    				
    				if (t == null)
    					break;
    				 CraftPlayer cp = (CraftPlayer)t;
    				 EntityPlayer nmsPlayer = cp.getHandle();
    				 
    				 nmsPlayer.playerConnection.sendPacket(new Packet201PlayerInfo(t.getName(), false, 9999));
    				 
    				 for (String nachricht : nachrichten) {
    					 // The stored lines were already rendered and sized to 16, so this
    					 // normally yields the same names that were sent as adds, which the false
    					 // flag then removes.
    					 String nnachricht = nachricht.replace("%playername%", t.getName()).replace("%onlineplayers%", String.valueOf(Bukkit.getServer().getOnlinePlayers().length)).replace("%slots%", String.valueOf(Bukkit.getServer().getMaxPlayers())).replace("%motd%", Bukkit.getServer().getMotd()).replaceAll("(?i)&([a-f0-9])", "§$1").replace("%health%", String.valueOf(t.getHealth())).replace("%fly%", String.valueOf(t.getAllowFlight())).replace("%level%", String.valueOf(t.getLevel())).replace("%ip%", String.valueOf(t.getAddress()));
    					     
    					    nnachricht = shortenString(nnachricht);
    					    nmsPlayer.playerConnection.sendPacket(new Packet201PlayerInfo(nnachricht, false, 9999));

					  }
				}
				// Writes the just-reloaded config back to disk before TabConfig is read from it.
				saveConfig();
				ArrayList<String> sl = (ArrayList<String>) getConfig().getList("TabConfig");
				// Refilled with the raw templates so that setTab can find and drop each one as it
				// renders.
				nachrichten.clear();
				for (String nachricht : sl)
				  nachrichten.add(nachricht); 
				setTab(sl);
				for (Player t : Bukkit.getServer().getOnlinePlayers()) {
					if (t == null)
						break;
					 CraftPlayer cp = (CraftPlayer)t;
					 EntityPlayer nmsPlayer = cp.getHandle();
					 // Sends each player only their own name back.
					 nmsPlayer.playerConnection.sendPacket(new Packet201PlayerInfo(t.getName(), true, 9999));
				 }
				sendMessage(sender, "Config reloaded!");	
				return true;
             }	
         }
         return false;
     }
     
     @EventHandler
     public void onJoin(PlayerJoinEvent event) {
    	 // Reads the in-memory config, so a changed UseSuperTab only takes effect after streload.
    	 if (!getConfig().getBoolean("UseSuperTab"))
    		 return;	 
         ArrayList<String> sl = (ArrayList<String>) getConfig().getList("TabConfig");
		 // Each join takes the entries sent before off every list, clears nachrichten, refills it
		 // with the raw templates and re-renders the list for every online player.
		 for (Player t : Bukkit.getServer().getOnlinePlayers())
			 for (String nachricht : nachrichten)
				 ((CraftPlayer) t).getHandle().playerConnection.sendPacket(new Packet201PlayerInfo(nachricht, false, 9999));
		 // The clear must come after the removal loop, because the removal packets need the names
		 // that were sent before.
		 nachrichten.clear();	
		 for (String nachricht : sl)
			  nachrichten.add(nachricht); 
	     setTab(sl);
     }
    

}
