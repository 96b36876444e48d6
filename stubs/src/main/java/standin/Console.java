// Stand-in for a Paper server's console, written for the ZalsaRex plugin; not Paper. It loads the
// plugin jar on the stand-in server and reads lines from standard input until "stop", each line
// doing one act of the server, the console or a player's client; "help" lists them.
package standin;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import me.ryanhamshire.GriefPrevention.Claim;
import me.ryanhamshire.GriefPrevention.GriefPrevention;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike a running Paper server, which ticks on its own twenty times a second, this world advances
 * only when a "tick" line runs, and each tick is followed by a 50 ms sleep.
 */
public final class Console {
    private static final String HELP = """
        join <player> [op]                  a player joins, as an operator or not
        perm <player> <permission> true|false   gives or takes a permission
        cmd <player|console> <command>      types a command, e.g. cmd Steve /rt info
        tab <player|console> <command>      tab completion of a partly typed command
        hand|offhand|put <player> <material> [amount]   main hand, off hand, or into the inventory
        set <x> <y> <z> <material> [age]    sets a block (crops with an age)
        fill <x1> <y1> <z1> <x2> <y2> <z2> <material> [age]
        block <x> <y> <z>                   shows a block
        pos <player> <x> <y> <z> [yaw pitch]   moves a player; look <player> <yaw> <pitch> turns one
        break <player> <x> <y> <z>          the player breaks a block
        use <player> [<x> <y> <z>]          the player right-clicks a block, or the air
        click <player> <slot> | close <player>   clicks a slot of the open inventory, or closes it
        gui <player> | inv <player>         shows the open inventory, or the player's inventory and hands
        die <player>                        lethal damage; keepinv on|off switches keepInventory
        drops                               lists the items lying in the world
        tick [n]                            runs the server n ticks of 50 ms (default 1)
        claim <owner> <x1> <z1> <x2> <z2>   a GriefPrevention claim
        region <id> <x1> <y1> <z1> <x2> <y2> <z2> [member...]   a WorldGuard region
        stop""";

    private Console() {
    }

    /** Arguments: the plugin jar, the data folder, then GriefPrevention and/or WorldGuard to start them too. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        File dataFolder = new File(args.length > 1 ? args[1] : "plugins/ZalsaRex");
        List<String> extra = Arrays.asList(args).subList(Math.min(2, args.length), args.length);
        ClassLoader own = Console.class.getClassLoader();
        if (extra.contains("GriefPrevention")) {
            server.enable(new GriefPrevention(), "GriefPrevention", new File(dataFolder, "../GriefPrevention"), own, Map.of());
        }
        if (extra.contains("WorldGuard")) {
            server.enable(new WorldGuardPlugin(), "WorldGuard", new File(dataFolder, "../WorldGuard"), own, Map.of());
        }
        URL jar = new File(args.length > 0 ? args[0] : "target/ZalsaRex-1.0.0.jar").toURI().toURL();
        server.load(new URLClassLoader(new URL[] {jar}, own), dataFolder);
        server.print("Type \"help\" for the console's lines.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            if (!line.isBlank() && !line.startsWith("#")) {
                server.print("> " + line);
                try {
                    run(server, line.trim().split(" +"), line.stripLeading());
                } catch (RuntimeException e) {
                    server.print("? " + e + " (type \"help\")");
                }
            }
        }
        server.stop();
    }

    private static void run(StandInServer server, String[] a, String line) {
        switch (a[0]) {
            case "help" -> server.print(HELP);
            case "join" -> server.join(a[1], a.length > 2 && a[2].equals("op"));
            case "perm" -> player(server, a[1]).setPermission(a[2], Boolean.parseBoolean(a[3]));
            case "cmd" -> server.dispatch(sender(server, a[1]), rest(line, 2));
            case "tab" -> server.print("completions: " + server.tabComplete(sender(server, a[1]), rest(line, 2)));
            case "hand", "offhand", "put" -> {
                ItemStack item = new ItemStack(material(a[2]), a.length > 3 ? num(a[3]) : 1);
                StandInInventory inventory = player(server, a[1]).getInventory();
                if (a[0].equals("hand")) {
                    inventory.setItemInMainHand(item);
                } else if (a[0].equals("offhand")) {
                    inventory.setItemInOffHand(item);
                } else {
                    inventory.addItem(item);
                }
            }
            case "set" -> fill(server, a, 1, 1, material(a[4]), a.length > 5 ? num(a[5]) : -1);
            case "fill" -> fill(server, a, 1, 4, material(a[7]), a.length > 8 ? num(a[8]) : -1);
            case "block" -> server.print("block " + block(server, a, 1));
            case "pos" -> {
                StandInPlayer player = player(server, a[1]);
                Location at = player.getLocation();
                player.teleport(new Location(server.getWorld(), dec(a[2]), dec(a[3]), dec(a[4]),
                    a.length > 6 ? (float) dec(a[5]) : at.getYaw(), a.length > 6 ? (float) dec(a[6]) : at.getPitch()));
            }
            case "look" -> {
                StandInPlayer player = player(server, a[1]);
                Location at = player.getLocation();
                player.teleport(new Location(server.getWorld(), at.getX(), at.getY(), at.getZ(),
                    (float) dec(a[2]), (float) dec(a[3])));
            }
            case "break" -> server.print(player(server, a[1]).breakBlock(block(server, a, 2))
                ? "the block broke" : "the break was cancelled");
            case "use" -> server.print("right-click " + (player(server, a[1]).rightClick(a.length > 4
                ? block(server, a, 2) : null).isCancelled() ? "cancelled by a plugin" : "not cancelled"));
            case "click" -> server.print("click " + (player(server, a[1]).clickSlot(num(a[2]))
                ? "cancelled by a plugin" : "not cancelled"));
            case "close" -> player(server, a[1]).closeInventory();
            case "gui" -> show(server, player(server, a[1]).getOpenInventory().getTopInventory(),
                "open: \"" + player(server, a[1]).getOpenInventory().getTitle() + "\"");
            case "inv" -> {
                StandInInventory inventory = player(server, a[1]).getInventory();
                server.print("main hand: " + inventory.getItemInMainHand());
                server.print("off hand: " + inventory.getItemInOffHand());
                show(server, inventory, "inventory of " + a[1]);
            }
            case "die" -> player(server, a[1]).damageLethal();
            case "keepinv" -> server.getWorld().setKeepInventory(a[1].equals("on"));
            case "drops" -> {
                for (Item item : server.getWorld().getItems()) {
                    server.print("item at " + item.getLocation() + ": " + item.getItemStack());
                }
            }
            case "tick" -> {
                for (int i = a.length > 1 ? num(a[1]) : 1; i > 0; i--) {
                    server.tick(1);
                    sleep(50);
                }
            }
            case "claim" -> {
                StandInPlayer owner = player(server, a[1]);
                ((GriefPrevention) server.getPluginManager().getPlugin("GriefPrevention")).getDataStore().addClaim(
                    new Claim(owner.getUniqueId(), owner.getName(), server.getWorld(), num(a[2]), num(a[3]), num(a[4]),
                        num(a[5])));
            }
            case "region" -> {
                Set<UUID> members = new HashSet<>();
                for (int i = 8; i < a.length; i++) {
                    members.add(player(server, a[i]).getUniqueId());
                }
                WorldGuard.getInstance().getPlatform().getRegionContainer().addRegion(new ProtectedRegion(a[1],
                    server.getWorld().getName(), new int[] {num(a[2]), num(a[3]), num(a[4])},
                    new int[] {num(a[5]), num(a[6]), num(a[7])}, members));
            }
            default -> server.print("? unknown line (type \"help\")");
        }
    }

    private static void fill(StandInServer server, String[] a, int from, int to, Material type, int age) {
        Block first = block(server, a, from);
        Block last = block(server, a, to);
        for (int x = Math.min(first.getX(), last.getX()); x <= Math.max(first.getX(), last.getX()); x++) {
            for (int y = Math.min(first.getY(), last.getY()); y <= Math.max(first.getY(), last.getY()); y++) {
                for (int z = Math.min(first.getZ(), last.getZ()); z <= Math.max(first.getZ(), last.getZ()); z++) {
                    Block block = server.getWorld().getBlockAt(x, y, z);
                    block.setType(type);
                    BlockData data = block.getBlockData();
                    if (age >= 0 && data instanceof Ageable ageable) {
                        ageable.setAge(age);
                        block.setBlockData(data);
                    }
                }
            }
        }
    }

    private static void show(StandInServer server, Inventory inventory, String heading) {
        server.print(heading);
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] != null) {
                server.print("  slot " + i + ": " + contents[i]);
            }
        }
    }

    private static CommandSender sender(StandInServer server, String name) {
        return name.equals("console") ? server.getConsoleSender() : player(server, name);
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name + " is online");
        }
        return player;
    }

    private static Block block(StandInServer server, String[] a, int i) {
        return server.getWorld().getBlockAt(num(a[i]), num(a[i + 1]), num(a[i + 2]));
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("no material " + name);
        }
        return material;
    }

    private static String rest(String line, int words) {
        return line.split(" +", words + 1)[words];
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }

    private static double dec(String s) {
        return Double.parseDouble(s);
    }
}
