/*
 * Tests brew barrels end to end by firing Bukkit events at the plugin. Placing or breaking a brew
 * barrel registers or forgets it in barrels.yml together with a hologram armor stand. A sneaking
 * right-click with an empty hand turns the barrel's contents into a brew, checker items report on
 * it, and a click with bottles fills them. startBrewing must run first in each test: it writes the
 * BREWS recipes before the plugin starts and sets the steve and brewBarrel fields that the helpers
 * use.
 */
package de.zalmeria.thirstbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class BrewTest extends PluginTest {

    /** Ale, lager and stout are ready at once; mead takes 1000 seconds; broken has no drink. */
    static final String BREWS = """
            ale:
              display-name: "&6Ale"
              custom-model-data: 2101
              drunkness: 10
              brew:
                enabled: true
                time-seconds: 0
                quality-multipliers: {perfect: 1.5, middle: 1.0, low: 0.5}
                base-items:
                  - {id: "material:WHEAT", perfect: "4-6", middle: "2-3"}
            lager:
              display-name: "&eLager"
              custom-model-data: 2102
              brew:
                enabled: true
                time-seconds: 0
                base-items:
                  - {id: "WHEAT", perfect: "2-3"}
            stout:
              display-name: "&8Stout"
              custom-model-data: 2103
              drunkness: 20
              brew:
                enabled: true
                time-seconds: 0
                amount: 2
                base-items:
                  - {id: "material:WHEAT", perfect: "4-6"}
                  - {id: "material:SUGAR", perfect: "1", middle: "2-3"}
            mead:
              display-name: "&6Mead"
              custom-model-data: 2104
              brew:
                enabled: true
                time-seconds: 1000
                base-items:
                  - {id: "material:SWEET_BERRIES", perfect: "1-64"}
            broken:
              material: NO_SUCH_THING
              brew:
                enabled: true
                base-items:
                  - {id: "material:MELON_SLICE", perfect: "1-64"}
            """;

    Player steve;
    ItemStack brewBarrel;

    void startBrewing() throws Exception {
        write("alcohol.yml", BREWS);
        start();
        steve = join("Steve");
        // Placing this custom item marks a barrel; placing a plain Material.BARREL does not.
        brewBarrel = give(steve, "brew_barrel");
    }

    @Test
    void placedBrewBarrelsAreRegisteredKeptAndForgottenWhenBroken() throws Exception {
        startBrewing();
        // x = 2 puts it at 2,64,5, which is the line barrels.yml then holds.
        Block barrel = place(brewBarrel, 2);
        Block plain = place(new ItemStack(Material.BARREL), 4);
        assertEquals("§6Brew Barrel", hologram(barrel));
        assertNull(hologram(plain));
        // After the chunk is unloaded and loaded again there is exactly one armor stand, so the
        // hologram isn't doubled.
        world.unloadChunk(0, 0);
        server.tick(20);
        world.loadChunk(0, 0);
        assertEquals(1, world.getEntitiesByClass(ArmorStand.class).size());
        assertEquals(List.of("world;2;64;5"), YamlConfiguration.loadConfiguration(file("barrels.yml")).getStringList("barrels"));
        fill(plain, Material.WHEAT, 5);
        int messages = steve.getMessages().size();
        // Sneak-clicking the plain barrel, which holds enough wheat for ale, sends nothing, so
        // only registered barrels brew.
        click(plain, new ItemStack(Material.AIR), true);
        assertEquals(messages, steve.getMessages().size());

        stop();
        // The block is set to a barrel again after the restart, and the location read back from
        // barrels.yml still makes it a brew barrel, shown with the idle label "§6Barrel".
        restart();
        steve = join("Steve");
        barrel = world.getBlockAt(2, 64, 5);
        barrel.setType(Material.BARREL);
        assertEquals("§6Barrel", hologram(barrel));
        brew(barrel, Material.WHEAT, 5);
        assertEquals("§aThe barrel is now brewing §e§6Ale§a.", lastMessage(steve));

        // Breaking removes the hologram and empties the saved list; a brew barrel placed there
        // again starts with no brew.
        server.getPluginManager().callEvent(new BlockBreakEvent(barrel, steve));
        assertNull(hologram(barrel));
        assertEquals(List.of(), YamlConfiguration.loadConfiguration(file("barrels.yml")).getStringList("barrels"));
        place(brewBarrel, 2);
        click(barrel, give(steve, "time_checker"), true);
        assertEquals("§cThis barrel is not brewing anything.", lastMessage(steve));
    }

    @Test
    void aSneakClickBrewsTheRecipeWithMostIngredientsAtItsWorstQuality() throws Exception {
        startBrewing();
        Block barrel = place(brewBarrel, 2);
        // Wheat 5 with sugar 2 makes stout, which uses two of the items, rather than ale, which
        // uses one; stout's quality is the worse of perfect wheat and middle sugar.
        fill(barrel, Material.WHEAT, 5);
        fill(barrel, Material.SUGAR, 2);
        brew(barrel, Material.APPLE, 1);
        assertEquals("§aThe barrel is now brewing §e§8Stout§a.", lastMessage(steve));
        List<Material> left = new ArrayList<>();
        for (ItemStack item : ((Container) barrel.getState()).getInventory().getContents()) {
            if (item != null) left.add(item.getType());
        }
        // Only the matched ingredients are taken, so the apple stays.
        assertEquals(List.of(Material.APPLE), left);

        brew(barrel, Material.WHEAT, 5);
        assertEquals("§cThis barrel is already brewing.", lastMessage(steve));
        Block other = place(brewBarrel, 4);
        brew(other, Material.APPLE, 3);
        assertEquals("§cNothing in this barrel makes a brew.", lastMessage(steve));
        // The melon slices match the broken recipe, whose drink has no valid definition, so an
        // error is sent and the two slices stay in slot 1.
        brew(other, Material.MELON_SLICE, 2);
        assertEquals("§cInternal error: DrinkDefinition 'broken' not found.", lastMessage(steve));
        assertEquals(2, ((Container) other.getState()).getInventory().getItem(1).getAmount());

        // Stout's drunkness of 20 becomes 14 at middle quality.
        click(barrel, new ItemStack(Material.GLASS_BOTTLE, 2), false);
        assertEquals(List.of("§eQuality: Middle", "§0ALC:14", "§0Q:MIDDLE"),
                steve.getInventory().getItem(0).getItemMeta().getLore());
    }

    @Test
    void onATieOfIngredientsTheBetterQualityWins() throws Exception {
        startBrewing();
        Block barrel = place(brewBarrel, 2);
        // Wheat 5 is perfect for ale but outside lager's 2-3; wheat 2 is middle for ale but
        // perfect for lager, so lager wins there.
        brew(barrel, Material.WHEAT, 5);
        assertEquals("§aThe barrel is now brewing §e§6Ale§a.", lastMessage(steve));
        Block other = place(brewBarrel, 4);
        brew(other, Material.WHEAT, 2);
        assertEquals("§aThe barrel is now brewing §e§eLager§a.", lastMessage(steve));
    }

    @Test
    void checkersTellTheBottlesAndSecondsLeft() throws Exception {
        startBrewing();
        ItemStack volume = give(steve, "volume_checker");
        ItemStack time = give(steve, "time_checker");
        Block mead = place(brewBarrel, 2);
        brew(mead, Material.SWEET_BERRIES, 10);
        // Mead makes 3 bottles, all still there, and with no ticks passed all 1000 seconds remain.
        click(mead, volume, true);
        assertEquals("§e§6Mead§7: §f3§7/§f3 §7bottles left.", lastMessage(steve));
        click(mead, time, true);
        assertEquals("§e§6Mead§7: ready in §f1000 §7seconds.", lastMessage(steve));

        Block ale = place(brewBarrel, 4);
        brew(ale, Material.WHEAT, 5);
        click(ale, time, true);
        // Ale's time of 0 makes it ready at once.
        assertEquals("§e§6Ale §ais ready.", lastMessage(steve));

        Block empty = place(brewBarrel, 6);
        click(empty, volume, true);
        assertEquals("§cThis barrel is not brewing anything.", lastMessage(steve));
    }

    @Test
    void hologramsShowTheStateInTheirPlayersLanguageAndTheOwnerHearsOnce() throws Exception {
        startBrewing();
        Block idle = place(brewBarrel, 2);
        Block mead = place(brewBarrel, 4);
        Block ale = place(brewBarrel, 6);
        brew(mead, Material.SWEET_BERRIES, 10);
        brew(ale, Material.WHEAT, 5);
        // Anna comes first among those online, so the idle barrel takes her language; the others their owner's.
        server.quit(steve);
        Player anna = server.join("Anna", "de_DE");
        steve = join("Steve");

        // After 60 ticks mead shows 0% of its 1000 seconds, and Steve is told only once that his
        // ale is ready.
        server.tick(60);
        assertEquals(List.of("§6Fass", "§eBrewing §6Mead §7(0%)", "§aReady: §6Ale"),
                List.of(hologram(idle), hologram(mead), hologram(ale)));
        assertEquals(1, steve.getMessages().stream().filter("§aYour §e§6Ale §ais ready in its barrel."::equals).count());

        // With Steve gone, his barrels follow Anna's German.
        server.quit(steve);
        server.tick(20);
        assertEquals(List.of("§6Fass", "§eBraut: §6Mead §7(0%)", "§aFertig: §6Ale"),
                List.of(hologram(idle), hologram(mead), hologram(ale)));
        // With nobody online, the idle barrel shows "§6Barrel" and the others keep German text
        // without the grey and yellow colour codes.
        server.quit(anna);
        server.tick(20);
        assertEquals(List.of("§6Barrel", "Braut: §6Mead (0%)", "Fertig: §6Ale"),
                List.of(hologram(idle), hologram(mead), hologram(ale)));
    }

    @Test
    void aReadyBrewFillsTheHeldBottlesAndWhatDoesNotFitIsDropped() throws Exception {
        startBrewing();
        Block barrel = place(brewBarrel, 2);
        brew(barrel, Material.WHEAT, 5);
        click(barrel, new ItemStack(Material.PAPER), false);
        assertEquals("§cYou need §eGlass Bottle §cto fill this brew.", lastMessage(steve));

        // Every slot but 0 is full of stone, and slot 0 holds the bottles.
        for (int slot = 1; slot < 36; slot++) {
            steve.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        // Five bottles fill only the brew's 3, leaving 2 in hand; the 3 drinks don't fit in the
        // inventory and are dropped.
        click(barrel, new ItemStack(Material.GLASS_BOTTLE, 5), false);
        assertEquals("§aYou filled §e3 §abottle(s) of §e§6Ale§a.", lastMessage(steve));
        assertEquals(2, steve.getInventory().getItemInMainHand().getAmount());
        List<Item> drinks = world.getEntitiesByClass(Item.class);
        assertEquals(3, drinks.size());
        ItemStack drink = drinks.get(0).getItemStack();
        assertEquals("§6Ale", name(drink));
        // Ale's drunkness of 10 times the perfect multiplier 1.5 gives ALC:15, and drinking it
        // adds 15.
        assertEquals(List.of("§aQuality: Perfect", "§0ALC:15", "§0Q:PERFECT"), drink.getItemMeta().getLore());
        consume(steve, drink);
        assertEquals(15, data(steve).getAlcohol());

        // The emptied barrel takes a new brew.
        brew(barrel, Material.WHEAT, 2);
        assertEquals("§aThe barrel is now brewing §e§eLager§a.", lastMessage(steve));
    }

    @Test
    void afterALanguageIsPickedTheHologramsUseIt() throws Exception {
        startBrewing();
        Block ale = place(brewBarrel, 2);
        brew(ale, Material.WHEAT, 5);
        Player anna = join("Anna");
        // Anna's click on slot 2, one tick after she joins, picks German, which the ready hologram
        // then uses even though its owner Steve plays in English.
        server.tick(1);
        server.click(anna, 2);
        server.tick(20);
        assertEquals("§aFertig: §6Ale", hologram(ale));
    }

    private Block place(ItemStack inHand, int x) {
        // Every barrel is at y 64, z 5; the block type is set first so the place event finds the
        // barrel.
        Block block = world.getBlockAt(x, 64, 5);
        block.setType(inHand.getType());
        server.getPluginManager().callEvent(new BlockPlaceEvent(block, inHand, steve));
        return block;
    }

    private static void fill(Block barrel, Material type, int amount) {
        ((Container) barrel.getState()).getInventory().addItem(new ItemStack(type, amount));
    }

    /** Puts the items in and sneak-right-clicks the barrel with an empty hand. */
    private void brew(Block barrel, Material type, int amount) {
        fill(barrel, type, amount);
        click(barrel, new ItemStack(Material.AIR), true);
    }

    /** Steve right-clicks the block holding the item in his main hand, sneaking or not. */
    private void click(Block block, ItemStack inHand, boolean sneaking) {
        steve.getInventory().setItemInMainHand(inHand);
        steve.setSneaking(sneaking);
        server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND));
        // Sneaking is reset so that a later event isn't seen as sneaking.
        steve.setSneaking(false);
    }

    /** The name of the hologram above the block, or null when there is none. */
    private String hologram(Block block) {
        for (ArmorStand stand : world.getEntitiesByClass(ArmorStand.class)) {
            // Matches exactly the block corner plus 0.5, 1.8, 0.5, that is, a stand centred 1.8
            // above the block.
            if (stand.getLocation().equals(block.getLocation().add(0.5, 1.8, 0.5))) return stand.getCustomName();
        }
        return null;
    }
}
