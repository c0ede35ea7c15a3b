/*
 * Tests drinking: consumed drinks restore thirst and add alcohol up to their caps, an item counts
 * as a drink by its material and custom model data, and drinks are rewritten into the player's
 * language when the inventory changes. withLore and withModelData edit an item's meta in place and
 * return the same stack, so the change reaches an item already in the inventory.
 */
package de.zalmeria.thirstbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class DrinkTest extends PluginTest {

    @Test
    void drinkingRestoresThirstAndAlcoholicDrinksAddAlcohol() throws Exception {
        start();
        Player steve = join("Steve");
        data(steve).setThirst(50);
        // Water adds 20 thirst; beer adds 5 thirst and 10 alcohol.
        consume(steve, give(steve, "water"));
        assertEquals(70, data(steve).getThirst());
        consume(steve, give(steve, "beer"));
        assertEquals(75, data(steve).getThirst());
        assertEquals(10, data(steve).getAlcohol());
    }

    @Test
    void thirstAndAlcoholAreCappedAndTheAlcLoreLineWins() throws Exception {
        start("alcohol.max-level", 30);
        Player steve = join("Steve");
        data(steve).setThirst(95);
        // 95 plus water's 20 is capped at 100.
        consume(steve, give(steve, "water"));
        assertEquals(100, data(steve).getThirst());

        // An ALC lore line replaces beer's 10, so 25 is added; the second drink would reach 50 but
        // stops at max-level 30.
        ItemStack strong = withLore(give(steve, "beer"), "§7Cold and foamy.", "§0ALC: 25");
        consume(steve, strong);
        assertEquals(25, data(steve).getAlcohol());
        consume(steve, strong);
        assertEquals(30, data(steve).getAlcohol());

        data(steve).setAlcohol(0);
        // "lots" isn't a number, so the next line, "ALC:12", is used even without the colour
        // prefix; with only the bad line, beer's own 10 applies and 12 becomes 22.
        consume(steve, withLore(give(steve, "beer"), "§0ALC:lots", "ALC:12"));
        assertEquals(12, data(steve).getAlcohol());
        consume(steve, withLore(give(steve, "beer"), "§0ALC:lots"));
        assertEquals(22, data(steve).getAlcohol());
    }

    @Test
    void onlyTheSameMaterialAndModelDataMakeADrink() throws Exception {
        start();
        Player steve = join("Steve");
        data(steve).setThirst(50);
        // A plain potion, a potion with other model data, and a glass bottle with water's 1001 are
        // all not water, so thirst stays at 50.
        consume(steve, new ItemStack(Material.POTION));
        consume(steve, withModelData(new ItemStack(Material.POTION), 1999));
        consume(steve, withModelData(new ItemStack(Material.GLASS_BOTTLE), 1001));
        assertEquals(50, data(steve).getThirst());

        ItemStack renamed = give(steve, "water");
        ItemMeta meta = renamed.getItemMeta();
        meta.setDisplayName("Puddle");
        renamed.setItemMeta(meta);
        // The display name doesn't matter.
        consume(steve, renamed);
        assertEquals(70, data(steve).getThirst());
    }

    @Test
    void drinksAreRebuiltInThePlayersLanguageAfterAPickupOrAClick() throws Exception {
        // Spring water is any potion without model data.
        write("drinks.yml", new String(getClass().getResourceAsStream("/drinks.yml").readAllBytes()) + "spring: {}\n");
        start();
        Player steve = join("Steve");
        NamespacedKey effect = new NamespacedKey(plugin, "effect");
        ItemStack potion = new ItemStack(Material.POTION);
        ItemMeta potionMeta = potion.getItemMeta();
        // This extra data is checked after the rebuild to show it is still there.
        potionMeta.getPersistentDataContainer().set(effect, PersistentDataType.STRING, "healing");
        potion.setItemMeta(potionMeta);
        steve.getInventory().setItem(3, potion);
        // The beer in slot 0 carries quality and alcohol lore; the ALC and Q lines stay as they
        // are, and the others are translated.
        ItemStack beer = withLore(give(steve, "beer"), "§7Cold and foamy.", "§aQuality: Middle", "§0ALC:17", "§0Q:MIDDLE");
        steve.getInventory().setItemInOffHand(give(steve, "water"));
        steve.getInventory().setItem(1, null);
        steve.getInventory().setArmorContents(new ItemStack[] {null, null, null, give(steve, "tea")});
        steve.getInventory().setItem(1, null);

        data(steve).setLanguage("de");
        // After picking up an apple and one tick, the beer is still in English, so picking up a
        // non-drink rebuilds nothing.
        Item dropped = world.dropItem(steve.getLocation(), new ItemStack(Material.APPLE));
        server.pickup(steve, dropped);
        server.tick(1);
        assertEquals("§6Beer", name(steve.getInventory().getItem(0)));
        // Picking up a water bottle rebuilds every drink in German: slot 0, the new water in slot
        // 2, the off hand, the helmet and the potion in slot 3.
        Item water = world.dropItem(steve.getLocation(), steve.getInventory().getItemInOffHand());
        server.pickup(steve, water);
        server.tick(1);
        ItemStack bier = steve.getInventory().getItem(0);
        assertEquals("§6Bier", name(bier));
        assertEquals(List.of("§7Kalt und schaumig.", "§eQualität: Mittel", "§0ALC:17", "§0Q:MIDDLE"), bier.getItemMeta().getLore());
        assertEquals("§bWasserflasche", name(steve.getInventory().getItem(2)));
        assertEquals("§bWasserflasche", name(steve.getInventory().getItemInOffHand()));
        assertEquals("§aTee", name(steve.getInventory().getArmorContents()[3]));
        ItemMeta spring = steve.getInventory().getItem(3).getItemMeta();
        assertEquals("healing", spring.getPersistentDataContainer().get(effect, PersistentDataType.STRING));

        data(steve).setLanguage("en");
        // Back in English, clicking the cursor's water into slot 5 rebuilds the inventory again.
        steve.getOpenInventory().setCursor(steve.getInventory().getItem(2));
        steve.getInventory().setItem(2, null);
        server.click(steve, 5);
        server.tick(1);
        assertEquals("§6Beer", name(steve.getInventory().getItem(0)));
        assertEquals("§bWater Bottle", name(steve.getInventory().getItem(5)));
    }

    static ItemStack withLore(ItemStack item, String... lore) {
        ItemMeta meta = item.getItemMeta();
        meta.setLore(List.of(lore));
        item.setItemMeta(meta);
        return item;
    }

    static ItemStack withModelData(ItemStack item, int modelData) {
        ItemMeta meta = item.getItemMeta();
        meta.setCustomModelData(modelData);
        item.setItemMeta(meta);
        return item;
    }
}
