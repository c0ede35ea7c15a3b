/*
 * Tests the player-language features. On a first join, a language GUI opens one tick later and
 * reopens after each close until a language is clicked; the choice is then saved to
 * langselected.yml. The /thirst lang command checks its usage and the thirst.lang permission. Item
 * names and lore come from the player's language, then from English, then from the item files, and
 * items already held are renamed when the language changes. Custom items are matched by material
 * and model data, not by display name.
 */
package de.zalmeria.thirstbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalmeria.thirstbar.items.CustomItemManager;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LangTest extends PluginTest {

    @Test
    void theLanguageGuiOpensOnTheFirstJoinUntilALanguageIsPicked() throws Exception {
        start();
        // Anna is not in the langselected.yml that start() writes (only Steve and Alex are), so
        // she counts as a first join.
        Player anna = join("Anna");
        give(anna, "beer");
        // The GUI is not open right after the join; it appears only after the next tick, so the
        // opening is scheduled rather than immediate.
        assertEquals("Inventory", anna.getOpenInventory().getTitle());
        server.tick(1);
        InventoryView gui = anna.getOpenInventory();
        assertEquals("§6Choose your language", gui.getTitle());
        // Two rows of 9 slots: Deutsch is in slot 2, Ukrainian in slot 15, and slot 16 stays
        // empty.
        assertEquals(18, gui.getTopInventory().getSize());
        assertEquals("§eDeutsch", name(gui.getTopInventory().getItem(2)));
        assertEquals("§eУкраїнська", name(gui.getTopInventory().getItem(15)));
        assertNull(gui.getTopInventory().getItem(16));

        // Closing the GUI without a choice makes it open again one tick later.
        anna.closeInventory();
        assertEquals("Inventory", anna.getOpenInventory().getTitle());
        server.tick(1);
        gui = anna.getOpenInventory();
        assertEquals("§6Choose your language", gui.getTitle());

        // The click is cancelled, so the language item stays in slot 2 and the cursor stays empty.
        assertTrue(server.click(anna, 2).isCancelled());
        assertEquals("§eDeutsch", name(gui.getTopInventory().getItem(2)));
        assertNull(gui.getCursor());
        assertEquals("de", data(anna).getLanguage());
        // The GUI's confirmation has no yellow highlight around the code, unlike the command's
        // reply checked in the third test.
        assertEquals("§aLanguage set to de.", lastMessage(anna));
        assertEquals("Inventory", anna.getOpenInventory().getTitle());
        // The beer given before the pick is renamed in place to the German name.
        assertEquals("§6Bier", name(anna.getInventory().getItem(0)));
        // The pick is stored as the player's UUID string in the players list.
        assertTrue(YamlConfiguration.loadConfiguration(file("langselected.yml")).getStringList("players")
                .contains(uuid("Anna").toString()));
        server.tick(1);
        assertEquals("Inventory", anna.getOpenInventory().getTitle());

        // After a restart over the same data folder, Anna is in langselected.yml, so no GUI opens
        // after the tick.
        stop();
        restart();
        anna = join("Anna");
        server.tick(1);
        assertEquals("Inventory", anna.getOpenInventory().getTitle());
    }

    @Test
    void theLangCommandSetsTheLanguageOfAPlayerWithThePermission() throws Exception {
        start();
        Player steve = join("Steve");
        ItemStack barrel = give(steve, "brew_barrel");
        assertEquals("§6Brew Barrel", name(barrel));
        // The upper-case "DE" is stored as "de", and the reply already uses the new language.
        server.dispatchCommand(steve, "thirst lang DE");
        assertEquals("de", data(steve).getLanguage());
        assertEquals("§aSprache auf §ede §agesetzt.", lastMessage(steve));
        assertEquals("§6Braufass", name(steve.getInventory().getItem(0)));
        // The barrel in slot 0 is renamed but keeps its model data 3001.
        assertEquals(3001, steve.getInventory().getItem(0).getItemMeta().getCustomModelData());

        server.dispatchCommand(steve, "thirst lang");
        assertEquals("§cBenutzung: /thirst lang <code>", lastMessage(steve));
        // The console gets the player-only reply untranslated.
        assertEquals("This command is player only.", console("thirst lang de"));
        // Without thirst.lang, the refusal is in German and the language stays "de".
        steve.setPermission("thirst.lang", false);
        server.dispatchCommand(steve, "thirst lang en");
        assertEquals("§cDafür hast du keine Berechtigung.", lastMessage(steve));
        assertEquals("de", data(steve).getLanguage());
    }

    @Test
    void namesComeFromTheLanguageThenEnglishThenTheItemFiles() throws Exception {
        // spring has its name and lore in the file, herbal uses the short key "tea", and boxed
        // uses a key with a section prefix.
        write("drinks.yml", """
                spring: {display-name: "&3Spring Water", lore: ["&7From the hills."], custom-model-data: 1101}
                herbal: {lang-key: tea, custom-model-data: 1102}
                boxed: {lang-key: custom.time_checker, custom-model-data: 1103}
                """);
        write("customitems.yml", """
                flask: {lang-key: drinks.water, material: GLASS_BOTTLE, custom-model-data: 3101}
                watch: {lang-key: time_checker, material: CLOCK, custom-model-data: 3102}
                """);
        start();
        Player steve = join("Steve");
        server.dispatchCommand(steve, "thirst lang fr");
        // "fr" is accepted even though it has no language file, so texts fall back to English.
        assertEquals("§aLanguage set to §efr§a.", lastMessage(steve));
        ItemStack spring = give(steve, "spring");
        assertEquals("§3Spring Water", name(spring));
        assertEquals(List.of("§7From the hills."), spring.getItemMeta().getLore());
        // Both short keys ("tea", "time_checker") and keys with a section prefix
        // ("custom.time_checker", "drinks.water") resolve, even across the drink and custom-item
        // sections.
        assertEquals("§aTea", name(give(steve, "herbal")));
        assertEquals("§eTime Checker", name(give(steve, "boxed")));
        assertEquals("§bWater Bottle", name(give(steve, "flask")));
        ItemStack watch = give(steve, "watch");
        assertEquals("§eTime Checker", name(watch));
        assertEquals(List.of("§7Sneak-right-click a brew barrel to see the time left."), watch.getItemMeta().getLore());

        // Slots 1 and 4 hold herbal and watch (spring is in 0, boxed in 2, flask in 3); switching
        // to German renames them in place.
        server.dispatchCommand(steve, "thirst lang de");
        assertEquals("§aTee", name(steve.getInventory().getItem(1)));
        assertEquals("§eZeitprüfer", name(steve.getInventory().getItem(4)));

        // With langs/en.yml deleted and the player on "fr", neither file has the text, so the raw
        // key "commands.reload" is sent.
        assertTrue(file("langs/en.yml").delete());
        console("thirst reload");
        steve.setOp(true);
        data(steve).setLanguage("fr");
        server.dispatchCommand(steve, "thirst reload");
        assertEquals("commands.reload", lastMessage(steve));
    }

    @Test
    void customItemsAreKnownByMaterialAndModelDataNotByName() throws Exception {
        start();
        Player steve = join("Steve");
        CustomItemManager items = plugin.getCustomItemManager();
        ItemStack checker = give(steve, "time_checker");
        var meta = checker.getItemMeta();
        // A renamed display name does not stop the item from being matched.
        meta.setDisplayName("Pocket watch");
        checker.setItemMeta(meta);
        assertEquals("time_checker", items.matchCustomItemId(checker));
        assertNull(items.matchCustomItemId(new ItemStack(Material.CLOCK)));
        // Model data 3002 on a clock and 3003 on a compass both give no match.
        assertNull(items.matchCustomItemId(DrinkTest.withModelData(new ItemStack(Material.CLOCK), 3002)));
        assertNull(items.matchCustomItemId(DrinkTest.withModelData(new ItemStack(Material.COMPASS), 3003)));
    }
}
