/*
 * Shows a configurable block of text lines in each online player's tab list, in place of the
 * normal player entries. Configured lines get placeholders filled for the viewing player. They are
 * then padded or cut to 16 characters, have & codes turned into colour codes, and are sent one by
 * one as raw player-info packets. A refresh first removes the real player names and the lines last
 * sent to that viewer, which alteNachrichten keeps by player name, and then adds the fresh lines.
 * Joins, quits, kicks, health, level, flight and game-mode changes and a one-minute timer all
 * trigger refreshes, mostly one tick after the event.
 */
package me.renrenor.supertab;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.minecraft.server.v1_6_R2.EntityPlayer;
import net.minecraft.server.v1_6_R2.Packet201PlayerInfo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_6_R2.entity.CraftPlayer;
import org.bukkit.entity.Damageable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SuperTab extends JavaPlugin implements Listener{
	/**
	 * Maps each player name to the lines last added to that player's tab list with senden true, in
	 * their final sent form, so a later refresh can remove exactly those entries.
	 */
	public static HashMap<String , ArrayList<String>> alteNachrichten = new HashMap<String, ArrayList<String>>();
	/**
	 * Shared by all static helpers; set in onEnable and replaced by /streload after reloadConfig.
	 */
	public static Configuration config;
	@Override
	public void onEnable() {
      config = getConfig();
        loadConfig();
      getServer().getPluginManager().registerEvents(this, this);
      // Starts the repeating refresh so time placeholders stay current even without events.
      startTicker();
      System.out.println("[SuperTab] Plugin activated");
      System.out.println("[SuperTab] Plugin by tabdev");
	}
	@Override
	public void onDisable() {
	  System.out.println("[SuperTab] Plugin deactivated");	
	}
	
	private void loadConfig() {
        File configFile = new File("plugins/SuperTab/config.yml");
        // When the file exists, copyDefaults only changes the in-memory configuration and writes
        // nothing. Otherwise saveDefaultConfig writes the config.yml bundled with the plugin.
        boolean configExisted = configFile.exists();
        if (configExisted)
        {
        FileConfiguration config = getConfig();
        config.options().copyDefaults(true);
        }
        else
        {
        saveDefaultConfig();
        System.out.println("[SuperTab] Config created");
        }
	}
	
	/**
	 * Reads the static config, so it reflects the most recent reload.
	 */
	private static boolean supertabIsActivated(){
		if(config.getBoolean("UseSuperTab")){
			return true;
		}
		return false;
	}
	// Trims long entries and left-pads short ones with spaces
	private static String editMessage(String nachricht){
		// The length is taken before trimming, so a 20-character entry is cut and matches no
		// padding branch. Entries of length 16 or 0 pass unchanged. For example, "Hello" (5) gets
		// 11 spaces and ends at 16 characters.
		int length = nachricht.length();
		if (length > 16) {
			 // An entry longer than 16 characters keeps its first 16 characters.
			 nachricht = nachricht.substring(0, 16);
		}		
		if (length == 15) {
			 nachricht = " " + nachricht;
		}
		if (length == 14) {
			 nachricht = "  " + nachricht;
		}
		if (length == 13) {
			 nachricht = "   " + nachricht;
		}
		if (length == 12) {
			 nachricht = "    " + nachricht;
		}
		if (length == 11) {
			 nachricht = "     " + nachricht;
		}
		if (length == 10) {
			 nachricht = "      " + nachricht;
		}
		if (length == 9) {
			 nachricht = "       " + nachricht;
		}
		if (length == 8) {
			 nachricht = "        " + nachricht;
		}
		if (length == 7) {
			 nachricht = "         " + nachricht;
		}
		if (length == 6) {
			 nachricht = "          " + nachricht;
		}
		if (length == 5) {
			 nachricht = "           " + nachricht;
		}
		if (length == 4) {
			 nachricht = "            " + nachricht;
		}
		if (length == 3) {
			 nachricht = "             " + nachricht;
		}
		if (length == 2) {
			 nachricht = "              " + nachricht;
		}
		if (length == 1) {
			 nachricht = "               " + nachricht;
		}
		
		 return nachricht;
	}
	
	private static ArrayList<String> getPlayerNames() {
		ArrayList<String> playernames = new ArrayList<String>();
		// Collection stops at the first null entry.
		for (Player t : Bukkit.getServer().getOnlinePlayers()) {
			if (t == null) {
				break;
			} else {
				// Uses list names because those are the exact strings shown in the tab list, and
				// removal needs the same text.
				playernames.add(t.getPlayerListName());
			}
		}
		return playernames;
	}
	
	@SuppressWarnings("unchecked")
	private static ArrayList<String> getTabListFromConfig(){
		// Bukkit's getList returns null when TabConfig is missing. setTab's loop then throws a
		// NullPointerException, which the reload methods catch. The cast assumes the list is an
		// ArrayList.
		ArrayList<String> tabList = (ArrayList<String>)config.getList("TabConfig");
		return tabList;		
	}
	
	private static String replaceColors(String s){
		// Only the colour replacement is case-insensitive; format codes match lower case only.
		// Each replacement keeps two characters, so "&aHi" becomes "§aHi" and the 16-character
		// padding done earlier still holds.
		String ns = s.replaceAll("(?i)&([a-f0-9])", "§$1")
				.replaceAll("&l",""+ChatColor.BOLD)
				.replaceAll("&n",""+ChatColor.UNDERLINE)
				.replaceAll("&o",""+ChatColor.ITALIC)
				.replaceAll("&k", ""+ChatColor.MAGIC)
				.replaceAll("&m", ""+ChatColor.STRIKETHROUGH)
				.replaceAll("&r", ""+ChatColor.RESET);
		return ns;
	}
	
	public void sendMessage(CommandSender sender, String message){
		// The console gets the message without colour codes.
		if(!(sender instanceof Player)){
			System.out.println("[SuperTab]"+message);
		} else {
		Player p = (Player)sender;
		p.sendMessage(ChatColor.DARK_PURPLE+"[SuperTab] "+ChatColor.WHITE+message);
		}
	}
	
	public static void reloadTab(Player p) {
		// Skips the refresh when nobody is online.
		if (!(Bukkit.getOnlinePlayers().length == 0)) {
			try {
				// The order matters: remove the real player names, then remove the lines stored
				// from the last add, then add the new configured lines, which replaces the stored
				// list.
				setTab(p, getPlayerNames(), false);
				if(alteNachrichten.containsKey(p.getName())){
					setTab(p, alteNachrichten.get(p.getName()), false);
				}
				setTab(p, getTabListFromConfig(),true);
				// Puts the player's own list name back after the packets are sent.
				p.setPlayerListName(p.getName());
			} catch (NullPointerException e) {
				// Raised, for example, when TabConfig is missing and getTabListFromConfig returned
				// null.
				System.out.println("[SuperTab] Error while reading 'alteNachrichten' (reloadTab). Report this to tabdev");
			}
		}
	}
	public static void reloadTabForAll() {
		if (!(Bukkit.getOnlinePlayers().length == 0)) {
			try {				
				// Removes every online player's list name from every viewer in one pass before the
				// per-player loop.
				setTabForAll(getPlayerNames(), false);
				for (Player p : Bukkit.getOnlinePlayers()) {
					if(alteNachrichten.containsKey(p.getName())){
						setTab(p, alteNachrichten.get(p.getName()), false);
					}
					setTab(p, getTabListFromConfig(),true);
					p.setPlayerListName("");
					p.setPlayerListName(p.getName());
				}
			} catch (NullPointerException e) {
				System.out.println("[SuperTab] Error while reading 'alteNachrichten' (reloadTabForAll). Report this to tabdev");
			}
		}
	}
	
	/**
	 * With senden true the lines are added and recorded in alteNachrichten. With false they are
	 * removed and nothing is recorded.
	 */
	public static void setTab(Player p, ArrayList<String> nachrichten, boolean senden) {
		CraftPlayer cp = (CraftPlayer) p;
		EntityPlayer nmsPlayer = cp.getHandle();
		String nnachricht = "";
		// Gives the name a fresh empty list, so after the call it holds only the lines this call
		// sends.
		if(senden == true){
		if(alteNachrichten.containsKey(p.getName())){
				alteNachrichten.remove(p.getName());
				alteNachrichten.put(p.getName(), new ArrayList<String>());
			} else {
				alteNachrichten.put(p.getName(), new ArrayList<String>());
			}
		}
		for(String nachricht : nachrichten){
			// The time is read again for each entry, as two-digit values such as "07", in the
			// server's default time zone.
			String hour = new SimpleDateFormat("HH").format(new Date());
			String minute = new SimpleDateFormat("mm").format(new Date());
			String day = new SimpleDateFormat("dd").format(new Date());
			String month = new SimpleDateFormat("MM").format(new Date());
			// Placeholders are filled from the viewing player p. Health prints as a decimal, such
			// as "20.0". With 3 of 20 slots used, "%onlineplayers%/%slots%" becomes "3/20" and is
			// padded with 12 spaces.
			nnachricht = nachricht.replace("%playername%", p.getName())
					   .replace("%onlineplayers%", String.valueOf(Bukkit.getServer().getOnlinePlayers().length))
					   .replace("%slots%", String.valueOf(Bukkit.getServer().getMaxPlayers()))
					   .replace("%motd%", replaceColors(Bukkit.getServer().getMotd()))
					   .replace("%health%", String.valueOf(((Damageable)p).getHealth()))
					   .replace("%fly%", String.valueOf(p.getAllowFlight()))
					   .replace("%level%", String.valueOf(p.getLevel()))
					   .replace("%ip%", String.valueOf(p.getAddress()))
					   .replace("%hour%",hour)
					   .replace("%minute%",minute)
					   .replace("%day%",day)
					   .replace("%month%",month)
					   .replace("%gamemode%", p.getGameMode().toString());
			// Padding happens before colour conversion and counts & codes as two characters.
			nnachricht = editMessage(nnachricht);
			nnachricht = replaceColors(nnachricht);
			if(senden == true){
			// Stored after every transformation, so it equals the text sent and a later removal
			// packet matches it.
			alteNachrichten.get(p.getName()).add(nnachricht);
			}
			// senden is passed as the packet's online flag: true adds the entry, false removes it.
			nmsPlayer.playerConnection.sendPacket(new Packet201PlayerInfo(nnachricht, senden, 9999));
		}
	  }
      
      
	
	
	/**
	 * Does the same work as setTab for each online player in turn. The loop stops at the first
	 * null player.
	 */
	public static void setTabForAll(ArrayList<String> nachrichten, boolean senden) {
		String nnachricht = "";
		for (Player t : Bukkit.getServer().getOnlinePlayers()) {
			if (t == null) {
				break;
			} else {
				CraftPlayer cp = (CraftPlayer) t;
				EntityPlayer nmsPlayer = cp.getHandle();
				if(senden == true){
				if(alteNachrichten.containsKey(t.getName())){
					alteNachrichten.remove(t.getName());
					alteNachrichten.put(t.getName(), new ArrayList<String>());
				} else {
					alteNachrichten.put(t.getName(), new ArrayList<String>());
				}
				}
				for(String nachricht : nachrichten){
					String hour = new SimpleDateFormat("HH").format(new Date());
					String minute = new SimpleDateFormat("mm").format(new Date());
					String day = new SimpleDateFormat("dd").format(new Date());
					String month = new SimpleDateFormat("MM").format(new Date());
					nnachricht = nachricht.replace("%playername%", t.getName())
							   .replace("%onlineplayers%", String.valueOf(Bukkit.getServer().getOnlinePlayers().length))
							   .replace("%slots%", String.valueOf(Bukkit.getServer().getMaxPlayers()))
							   .replace("%motd%", replaceColors(Bukkit.getServer().getMotd()))
							   .replace("%health%", String.valueOf(((Damageable)t).getHealth()))
							   .replace("%fly%", String.valueOf(t.getAllowFlight()))
							   .replace("%level%", String.valueOf(t.getLevel()))
							   .replace("%ip%", String.valueOf(t.getAddress()))
							   .replace("%hour%",hour)
							   .replace("%minute%",minute)
							   .replace("%day%",day)
							   .replace("%month%",month)
							   .replace("%gamemode%", t.getGameMode().toString());
					nnachricht = editMessage(nnachricht);
					nnachricht = replaceColors(nnachricht);
					if(senden == true){
					alteNachrichten.get(t.getName()).add(nnachricht);
					}
					nmsPlayer.playerConnection.sendPacket(new Packet201PlayerInfo(nnachricht, senden, 9999));
				}
			}
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdLabel, String[] args) {
        if (cmd.getName().equalsIgnoreCase("streload")) {
            // The console bypasses the permission check.
            if (sender instanceof Player) {
              Player player = (Player)sender;
              if (!player.hasPermission("supertab.reload")) {
                sendMessage(sender, "You don't have permissions to do this!");
                return true;
              }
            }
            // Any argument rejects the command.
            if (args.length > 0) {
              sendMessage(sender, "Too many arguments!");
              return true;
            }
            if (args.length == 0) {
               reloadConfig();
               // reloadConfig swaps in a new configuration object, so the static field is
               // reassigned for the helpers to see the new values.
               config = getConfig();
               // If the plugin is switched off, the tab list is left as it is.
               if (!getConfig().getBoolean("UseSuperTab")) {
                 sendMessage(sender, "Plugin deactivated.. Activate it!");
                 return true;
               }
               reloadTabForAll();
               sendMessage(sender, "Config reloaded!");
               return true;
            }
        }
        return false;
    }
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event){
		if(!supertabIsActivated()){
			return;
		}
	   // The joining player gets the configured lines right away; the delayed full refresh then
	   // rebuilds every player's list.
	   setTab(event.getPlayer(), getTabListFromConfig(), true);

		// Runs one tick later, so the joined player is part of the online list that is read.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
		reloadTabForAll();
			}
		}, 1L);
	}
	
	@EventHandler
	public void onLeave(PlayerQuitEvent event){
	   	
		if(!supertabIsActivated()){
			return;
		}
		// Runs one tick later, so the quitting player is no longer counted online when the lists
		// are rebuilt.
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
		         reloadTabForAll();	
		        }
		}, 1L);	
	}        
	
	
	@EventHandler
	public void onKick(PlayerKickEvent event){
		if(!supertabIsActivated()){
			return;
		}
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
		reloadTabForAll();
			}
		}, 1L);	
		
	}
	
	@EventHandler
	public void onDamage(EntityDamageEvent event){
 	    if(!supertabIsActivated()){
	    	return;
	    }
	    // Only player damage refreshes a tab list, and only for the damaged player, after the new
	    // health has been applied.
	    if(event.getEntity() instanceof Player){
	    	final Player p = (Player)event.getEntity();
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
			reloadTab(p);
				}
			}, 1L);	
	}
	}
	
	@EventHandler
	public void onLevelChange(final PlayerLevelChangeEvent event){
	    if(!supertabIsActivated()){
	    	return;
	    }
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
		reloadTab(event.getPlayer());
			}
		}, 1L);	
	}
	
	@EventHandler
	public void onToggleFly(final PlayerToggleFlightEvent event){
	    if(!supertabIsActivated()){
	    	return;
	    }
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
		reloadTab(event.getPlayer());
			}
		}, 1L);	
	}
	
	@EventHandler
	public void onChangeGameMode(final PlayerGameModeChangeEvent event){
	    if(!supertabIsActivated()){
	    	return;
	    }
		
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			public void run() {
		      reloadTab(event.getPlayer());
			}
		}, 1L);	
	}
	
	
	@EventHandler
	public void onHealRegen(EntityRegainHealthEvent event){
		if(!supertabIsActivated()){
			return;
		}
	 if(event.getEntity() instanceof Player){
		 final Player p = (Player)event.getEntity();
		 Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				public void run() {
				  reloadTab(p);
				}
			}, 1L);	
		 
	  }
	}
	
	public void startTicker(){
		// 20*60 = 1200 ticks, one minute at 20 ticks per second. The first run also waits one
		// minute.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			public void run() {
		       reloadTabForAll();	
		       }
		}, 20*60, 20*60);
	}
}
