/*
 * Tests the alcohol system through the helpers inherited from PluginTest: start(...) sets config
 * keys and enables the plugin, join and data give players and their stored levels, and server.tick
 * advances time. Each test sets players' levels, runs ticks or fires events, then checks the
 * levels, potion effects, messages and spawned items. The tests cover effects and sobering by
 * level, vomit items and their cap, overdose deaths, sobering items, and the switches that turn
 * the feature off after a reload.
 */
package de.zalmeria.thirstbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class AlcoholTest extends PluginTest {

    @Test
    void drunkPlayersGetEffectsByLevelAndSoberUp() throws Exception {
        // With speed 2, the 100 ticks lower each level by 2, and level 1 stops at 0 instead of
        // going negative; vomit and overdose are off, so only sobering changes the levels.
        start("alcohol.vomit.enabled", false, "alcohol.overdose.enabled", false, "alcohol.natural-sober-speed", 2);
        int[] levels = {1, 9, 10, 25, 50, 75};
        Player[] players = new Player[levels.length];
        for (int i = 0; i < levels.length; i++) {
            players[i] = join("Level" + levels[i]);
            data(players[i]).setAlcohol(levels[i]);
        }
        // The creative player keeps 80 and gets no effects, so both sobering and effects skip
        // creative mode.
        Player creative = join("Creative");
        creative.setGameMode(GameMode.CREATIVE);
        data(creative).setAlcohol(80);

        server.tick(100);
        assertEquals(List.of(0, 7, 8, 23, 48, 73), List.of(alcohol(players[0]), alcohol(players[1]),
                alcohol(players[2]), alcohol(players[3]), alcohol(players[4]), alcohol(players[5])));
        assertEquals(80, data(creative).getAlcohol());
        // By starting level: 9 gives nothing, 10 adds nausea, 25 adds slowness at amplifier 0, 50
        // raises it to 1 and adds weakness, and 75 adds blindness.
        assertEquals("----", effects(players[1]));
        assertEquals("N---", effects(players[2]));
        assertEquals("N0--", effects(players[3]));
        assertEquals("N1W-", effects(players[4]));
        assertEquals("N1WB", effects(players[5]));
        assertEquals("----", effects(creative));
    }

    @Test
    void vomitLiesAtThePlayersBlockCappedPerPlayerUntilItDespawns() throws Exception {
        // Chance 1.0 makes every roll vomit, and sober speed 0 keeps the levels fixed, so only the
        // starting values decide who vomits.
        start("alcohol.vomit.chance", 1.0, "alcohol.vomit.max-per-player", 3, "alcohol.vomit.despawn-seconds", 8,
                "alcohol.overdose.enabled", false, "alcohol.natural-sober-speed", 0);
        Player steve = join("Steve");
        data(steve).setAlcohol(40);
        World nether = server.createWorld("nether");
        Player alex = join("Alex");
        alex.teleport(new Location(nether, 3.5, 70, 3.5));
        // Alex at 39 in another world leaves no items there, so 40 is the lowest level shown to
        // vomit.
        data(alex).setAlcohol(39);

        server.tick(100);
        List<Item> first = world.getEntitiesByClass(Item.class);
        // Three items after 100 ticks is the per-player cap; each is soul sand without gravity in
        // Steve's block.
        assertEquals(3, first.size());
        for (Item vomit : first) {
            assertEquals(Material.SOUL_SAND, vomit.getItemStack().getType());
            assertEquals("§6Kotze", name(vomit.getItemStack()));
            assertFalse(vomit.hasGravity());
            assertEquals(steve.getLocation().getBlock(), vomit.getLocation().getBlock());
        }
        assertEquals("§2You threw up.", lastMessage(steve));
        assertEquals(0, nether.getEntitiesByClass(Item.class).size());

        // A hopper's pickup event is cancelled, and a player can't pick the item up either.
        InventoryPickupItemEvent hopper = new InventoryPickupItemEvent(new Inventory(5, "Hopper"), first.get(0));
        server.getPluginManager().callEvent(hopper);
        assertTrue(hopper.isCancelled());
        assertFalse(server.pickup(steve, first.get(0)));

        // With Alex now at 40, Steve keeps vomiting, yet his world still holds three items: the
        // oldest has been removed and the next one stays, so the cap drops the oldest first.
        data(alex).setAlcohol(40);
        server.tick(100);
        assertEquals(3, world.getEntitiesByClass(Item.class).size());
        assertTrue(first.get(0).isDead());
        assertFalse(first.get(1).isDead());
        // 60 more ticks leave one item, the others having reached the 8-second despawn time.
        server.tick(60);
        assertEquals(1, world.getEntitiesByClass(Item.class).size());

        // Stopping the plugin removes every vomit item in both worlds.
        stop();
        assertEquals(0, world.getEntitiesByClass(Item.class).size());
        assertEquals(0, nether.getEntitiesByClass(Item.class).size());
    }

    @Test
    void anOverdoseKillsResetsAndSaves() throws Exception {
        // Apart from a sure overdose and no vomiting, the defaults hold; the default sober speed
        // lowers Alex from 79 to 78 in the 100 ticks.
        start("alcohol.overdose.chance", 1.0, "alcohol.vomit.enabled", false);
        Player steve = join("Steve");
        data(steve).setAlcohol(80);
        data(steve).setThirst(40);
        Player alex = join("Alex");
        data(alex).setAlcohol(79);

        server.tick(100);
        // Steve at 80 dies while Alex at 79 lives, so 80 is where the overdose applies; the death
        // message may be either of two lines.
        assertTrue(steve.isDead());
        assertTrue(List.of("§cSteve drank too much.", "§cSteve died of alcohol poisoning.").contains(lastMessage(steve)));
        // Death resets alcohol to 0 and thirst to 100, clears the effects and writes both values
        // to the player's file straight away.
        assertEquals(0, data(steve).getAlcohol());
        assertEquals(100, data(steve).getThirst());
        assertEquals("----", effects(steve));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file("playerdata/" + steve.getUniqueId() + ".yml"));
        assertEquals(0, saved.getInt("alcohol", -1));
        assertEquals(100, saved.getInt("thirst", -1));

        assertFalse(alex.isDead());
        assertEquals(78, data(alex).getAlcohol());
    }

    @Test
    void soberingByDrinkingOrRightClickingLowersAlcohol() throws Exception {
        start();
        Player steve = join("Steve");
        data(steve).setAlcohol(30);
        // By default a milk bucket lowers 30 to 10.
        consume(steve, new ItemStack(Material.MILK_BUCKET));
        assertEquals(10, data(steve).getAlcohol());
        assertEquals("§aYou feel a little more sober.", lastMessage(steve));

        steve.getInventory().setItemInMainHand(new ItemStack(Material.MILK_BUCKET));
        // A right-click with milk in the main hand is cancelled, takes 10 down to 0 (not below)
        // and uses up the bucket.
        assertTrue(rightClick(steve, EquipmentSlot.HAND).isCancelled());
        assertEquals(0, data(steve).getAlcohol());
        assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());

        int messages = steve.getMessages().size();
        steve.getInventory().setItemInMainHand(new ItemStack(Material.MILK_BUCKET));
        // At 0 alcohol the click is left alone: the bucket stays and no message is sent.
        assertFalse(rightClick(steve, EquipmentSlot.HAND).isCancelled());
        assertEquals(Material.MILK_BUCKET, steve.getInventory().getItemInMainHand().getType());
        assertEquals(messages, steve.getMessages().size());

        data(steve).setAlcohol(30);
        // Neither an off-hand click nor bread in the main hand sobers.
        rightClick(steve, EquipmentSlot.OFF_HAND);
        steve.getInventory().setItemInMainHand(new ItemStack(Material.BREAD));
        rightClick(steve, EquipmentSlot.HAND);
        assertEquals(30, data(steve).getAlcohol());
    }

    @Test
    void theSoberingItemIsAMaterialACustomItemOrABareName() throws Exception {
        // Here the sobering item is a custom item, so neither milk nor the clock material counts,
        // and each use lowers the level by 5.
        start("sobering-item.type", "custom:Time_Checker", "sobering-item.sober-amount", 5);
        Player steve = join("Steve");
        data(steve).setAlcohol(30);
        consume(steve, new ItemStack(Material.MILK_BUCKET));
        consume(steve, new ItemStack(Material.CLOCK));
        assertEquals(30, data(steve).getAlcohol());
        consume(steve, give(steve, "time_checker"));
        assertEquals(25, data(steve).getAlcohol());

        // After the reload, a bare name is taken as a material.
        configure("sobering-item.type", "sugar");
        console("thirst reload");
        consume(steve, new ItemStack(Material.SUGAR));
        assertEquals(20, data(steve).getAlcohol());

        // An unknown material matches nothing, not even milk.
        configure("sobering-item.type", "material:NO_SUCH_THING");
        console("thirst reload");
        consume(steve, new ItemStack(Material.SUGAR));
        consume(steve, new ItemStack(Material.MILK_BUCKET));
        assertEquals(20, data(steve).getAlcohol());
    }

    @Test
    void switchingAlcoholOffStopsItAfterAReload() throws Exception {
        start("alcohol.vomit.enabled", false, "alcohol.overdose.enabled", false);
        Player steve = join("Steve");
        data(steve).setAlcohol(30);
        server.tick(100);
        assertEquals(29, data(steve).getAlcohol());

        // With the feature off, nausea is removed by hand so the later check shows it isn't
        // applied again.
        configure("features.alcohol-enabled", false);
        console("thirst reload");
        steve.removePotionEffect(PotionEffectType.CONFUSION);
        server.tick(100);
        assertEquals(29, data(steve).getAlcohol());
        assertNull(steve.getPotionEffect(PotionEffectType.CONFUSION));
        data(steve).setThirst(50);
        // Beer still restores thirst (50 to 55) but adds no alcohol, milk doesn't sober, and the
        // action bar shows thirst alone.
        consume(steve, give(steve, "beer"));
        consume(steve, new ItemStack(Material.MILK_BUCKET));
        assertEquals(29, data(steve).getAlcohol());
        assertEquals(55, data(steve).getThirst());
        assertEquals("§bThirst: §f55§7/§f100", steve.getActionBar());

        // Turning the feature switch back on while alcohol.enabled is false still leaves sobering
        // stopped.
        configure("features.alcohol-enabled", true, "alcohol.enabled", false);
        console("thirst reload");
        server.tick(100);
        assertEquals(29, data(steve).getAlcohol());
    }

    private int alcohol(Player player) {
        return data(player).getAlcohol();
    }

    /** Nausea, slowness's amplifier, weakness and blindness, "-" for each one missing. */
    private static String effects(Player player) {
        // For example, "N1W-" is nausea, slowness at amplifier 1, weakness and no blindness.
        return (player.getPotionEffect(PotionEffectType.CONFUSION) != null ? "N" : "-")
                + (player.getPotionEffect(PotionEffectType.SLOW) != null
                        ? String.valueOf(player.getPotionEffect(PotionEffectType.SLOW).getAmplifier()) : "-")
                + (player.getPotionEffect(PotionEffectType.WEAKNESS) != null ? "W" : "-")
                + (player.getPotionEffect(PotionEffectType.BLINDNESS) != null ? "B" : "-");
    }

    private PlayerInteractEvent rightClick(Player player, EquipmentSlot hand) {
        // An air click with no block, in the given hand; the event is returned so the caller can
        // check whether it was cancelled.
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null, hand);
        server.getPluginManager().callEvent(event);
        return event;
    }
}
