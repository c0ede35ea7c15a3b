// Host example on the stand-in of the Bukkit server API (not the real server): it does the server's part only.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts ThirstBar in a one-world server with one player (name from the arguments, default Steve),
 * then runs each line of standard input as a console command and advances 20 ticks, printing what
 * the plug-in sent to the console and to the player. At the end of input the player quits and the
 * plug-in is disabled.
 */
public final class ServerMain {

    private ServerMain() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server();
        server.createWorld("world");
        JavaPlugin plugin = server.loadPlugin(new File("run/plugins/ThirstBar"));
        server.enablePlugin(plugin);
        Player player = server.join(args.length > 0 ? args[0] : "Steve", "en_us");

        int console = 0;
        int chat = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) continue;
            server.dispatchCommand(server.getConsoleSender(), line.replaceFirst("^/", ""));
            server.tick(20);
            console = print("[console] ", server.getConsoleMessages(), console);
            chat = print("[" + player.getName() + "] ", player.getMessages(), chat);
            System.out.println("[" + player.getName() + " action bar] " + player.getActionBar());
        }
        server.quit(player);
        server.disablePlugin(plugin);
    }

    private static int print(String prefix, List<String> messages, int from) {
        for (String message : messages.subList(from, messages.size())) {
            System.out.println(prefix + message);
        }
        return messages.size();
    }
}
