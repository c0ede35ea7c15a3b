/*
 * Tests the /thirst command from the console and as players. Enabling writes the bundled files,
 * reload reads the config again, give hands out drinks and custom items, and bad arguments or a
 * missing permission get error replies. console() returns the reply as text, while a player's
 * reply is read from their last message.
 */
package de.zalmeria.thirstbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {

    @Test
    void enablingWritesTheBundledFilesAndAnswersTheCommand() throws Exception {
        start();
        for (String name : List.of("config.yml", "drinks.yml", "alcohol.yml", "customitems.yml", "craftings.yml",
                "food.yml", "deathmessages.yml", "langs/en.yml", "langs/de.yml")) {
            assertTrue(file(name).isFile(), name);
        }
        // The console gets the usage as plain text, and a player gets it with a colour prefix.
        assertEquals("/thirst reload, /thirst lang <code>, /thirst give <player> <itemId> [amount]", console("thirst"));
        Player steve = join("Steve");
        server.dispatchCommand(steve, "thirst");
        assertTrue(lastMessage(steve).startsWith("§b/thirst reload"));
    }

    @Test
    void reloadReadsTheConfigAgain() throws Exception {
        start();
        Player steve = join("Steve");
        // The new maximum takes effect only on reload; 20 ticks later the action bar ends in /50.
        configure("thirst.max", 50);
        assertEquals("ThirstBar reloaded.", console("thirst reload"));
        // Steve is made op before he reloads.
        steve.setOp(true);
        server.dispatchCommand(steve, "thirst reload");
        assertEquals("§aThirstBar reloaded.", lastMessage(steve));
        server.tick(20);
        assertTrue(ChatColor.stripColor(steve.getActionBar()).endsWith("/50"), steve.getActionBar());
    }

    @Test
    void giveHandsOutDrinksAndCustomItemsInStacksAndDropsWhatDoesNotFit() throws Exception {
        start();
        Player steve = join("Steve");
        assertEquals("§aGave §e1§a of §ewater §ato §eSteve§a.", console("thirst give Steve water"));
        ItemStack water = steve.getInventory().getItem(0);
        assertEquals("§bWater Bottle", name(water));
        assertEquals(1001, water.getItemMeta().getCustomModelData());

        // The 70 barrels are split into a stack of 64 in slot 1 and 6 in slot 2.
        console("thirst give Steve brew_barrel 70");
        assertEquals(64, steve.getInventory().getItem(1).getAmount());
        assertEquals(6, steve.getInventory().getItem(2).getAmount());
        assertEquals("§6Brew Barrel", name(steve.getInventory().getItem(2)));

        // Item ids ignore case. Beers don't stack, so each of the 33 free slots takes one and the
        // other 7 are dropped.
        console("thirst give Steve BEER 40");
        int beers = 0;
        for (ItemStack item : steve.getInventory().getContents()) {
            if (item != null && item.getType() == Material.POTION && "§6Beer".equals(name(item))) beers++;
        }
        assertEquals(33, beers);
        List<Item> dropped = world.getEntitiesByClass(Item.class);
        assertEquals(7, dropped.size());
        assertEquals("§6Beer", name(dropped.get(0).getItemStack()));
    }

    @Test
    void giveAndUnknownSubcommandsAnswerBadRequests() throws Exception {
        start();
        Player alex = join("Alex");
        // Alex isn't op, so the give is refused and nothing is added.
        server.dispatchCommand(alex, "thirst give Alex water");
        assertEquals("§cYou don't have permission to do that.", lastMessage(alex));
        assertNull(alex.getInventory().getItem(0));

        assertEquals("Usage: /thirst give <player> <itemId> [amount]", console("thirst give Alex"));
        assertEquals("§cPlayer not found: Nobody", console("thirst give Nobody water"));
        assertEquals("§cInvalid amount: many", console("thirst give Alex water many"));
        assertEquals("§cUnknown itemId: milk", console("thirst give Alex milk"));
        // An amount of 0 still gives one.
        assertEquals("§aGave §e1§a of §ewater §ato §eAlex§a.", console("thirst give Alex water 0"));

        // An unknown subcommand gets a plain reply on the console and a reply with a hint for
        // players.
        assertEquals("Unknown subcommand.", console("thirst drink"));
        server.dispatchCommand(alex, "thirst drink");
        assertEquals("§cUnknown subcommand. Type /thirst for help.", lastMessage(alex));
    }
}
