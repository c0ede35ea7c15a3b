/*
 * Tests the thirst cycle through the running server. Each tick interval, thirst falls by a base or
 * idle amount times activity, biome and armour multipliers, and the result is shown on the action
 * bar. At zero thirst the player takes damage and gets a thirst death message. Death and respawn
 * reset thirst and alcohol as the death settings say. Food and drinks change thirst within 0 and
 * the maximum. Player data is loaded on join and saved on quit and disable. Each test passes
 * config values to start() and later changes them with configure() followed by /thirst reload.
 */
package de.zalmeria.thirstbar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ThirstTest extends PluginTest {

    @Test
    void thirstFallsByActivityBiomeAndArmourAndShowsOnTheActionBar() throws Exception {
        start("thirst.tick-interval", 20, "thirst.base-decrease", 2, "thirst.idle-decrease", 1,
                "thirst.multipliers.sprinting", 2, "thirst.multipliers.sneaking", 0.5,
                "thirst.multipliers.swimming", 3, "thirst.multipliers.jumping", 2,
                "thirst.multipliers.in-desert", 1.5, "thirst.multipliers.armor.LEATHER", 2);
        Player idle = join("Alex");
        // Alex drinks a beer and does not move, so he loses only the idle decrease: 100 - 1 = 99.
        consume(idle, give(idle, "beer"));

        Player runner = join("Steve");
        // The non-zero velocity marks Steve as moving, so the base decrease of 2 applies to him
        // instead of the idle one.
        runner.setVelocity(new Vector(0.5, 0, 0));
        runner.setSprinting(true);
        // The last armour slot is the helmet, which brings in the leather multiplier.
        runner.getInventory().setArmorContents(new ItemStack[] {null, null, null, new ItemStack(Material.LEATHER_HELMET)});
        runner.teleport(new Location(world, 10.5, 64, 0.5));
        // The biome is set on the block Steve stands on after the teleport.
        world.getBlockAt(10, 64, 0).setBiome(Biome.DESERT);

        Player swimmer = join("Sam");
        swimmer.setSneaking(true);
        swimmer.setSwimming(true);
        // Upward velocity while not on the ground counts as jumping.
        swimmer.setVelocity(new Vector(0, 0.5, 0));
        swimmer.setOnGround(false);
        swimmer.teleport(new Location(world, 20.5, 64, 0.5));
        // Badlands gets the same 1.5 as the in-desert multiplier, as the trace below shows.
        world.getBlockAt(20, 64, 0).setBiome(Biome.BADLANDS);

        Player creative = join("Bob");
        creative.setGameMode(GameMode.CREATIVE);
        creative.setSprinting(true);

        server.tick(20);
        assertEquals(99, data(idle).getThirst());
        // 2 base x 2 sprinting x 1.5 desert x 2 leather
        assertEquals(88, data(runner).getThirst());
        // 2 base x 0.5 sneaking x 3 swimming x 2 jumping x 1.5 badlands
        assertEquals(91, data(swimmer).getThirst());
        // The creative player loses nothing even though he is sprinting.
        assertEquals(100, data(creative).getThirst());
        assertEquals("§bThirst: §f88§7/§f100", runner.getActionBar());
        // Only Alex's bar has the alcohol part, showing 10 after the beer; Steve's bar has none.
        assertEquals("§bThirst: §f99§7/§f100   §6Alcohol: §f10", idle.getActionBar());
    }

    @Test
    void thirstKillsWithAThirstDeathMessageWhileOtherDeathsKeepTheirs() throws Exception {
        // With an idle decrease of 0, thirst stays at 0, so 10 damage per interval takes 20 health
        // to 10 and then to 0.
        start("thirst.tick-interval", 20, "thirst.idle-decrease", 0, "thirst.damage-per-tick", 10);
        Player steve = join("Steve");
        data(steve).setThirst(0);
        server.tick(20);
        assertEquals(10.0, steve.getHealth());
        server.tick(20);
        assertTrue(steve.isDead());
        assertTrue(List.of("§cSteve died of thirst.", "§cSteve dried out.").contains(lastMessage(steve)), lastMessage(steve));

        Player alex = join("Alex");
        // A fall death is left alone and keeps the default message.
        alex.setLastDamageCause(new EntityDamageEvent(alex, EntityDamageEvent.DamageCause.FALL, 20));
        alex.setHealth(0);
        assertEquals("Alex died", lastMessage(alex));
    }

    @Test
    void deathAndRespawnResetAsTheDeathKeysSay() throws Exception {
        // Only reset-alcohol is switched off; thirst still resets to 100 on death, as shown below.
        start("death.reset-alcohol", false);
        Player steve = join("Steve");
        data(steve).setThirst(10);
        data(steve).setAlcohol(30);
        steve.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, 140, 0, false, false));
        steve.damage(20);
        assertEquals(100, data(steve).getThirst());
        assertEquals(30, data(steve).getAlcohol());

        data(steve).setThirst(10);
        // A respawn also resets thirst and removes the nausea effect, while alcohol stays at 30.
        server.respawn(steve);
        assertEquals(100, data(steve).getThirst());
        assertEquals(30, data(steve).getAlcohol());
        assertNull(steve.getPotionEffect(PotionEffectType.CONFUSION));

        // With the flags swapped, a death keeps thirst at 10 and clears alcohol to 0.
        configure("death.reset-alcohol", true, "death.reset-thirst", false);
        console("thirst reload");
        data(steve).setThirst(10);
        steve.damage(20);
        assertEquals(10, data(steve).getThirst());
        assertEquals(0, data(steve).getAlcohol());
    }

    @Test
    void foodChangesThirstByItsModifier() throws Exception {
        // Trace: an apple adds 5 (50 to 55), bread takes 3 (to 52), a potato takes 1, the default
        // modifier set here (to 51), and the water drink adds 20 (to 71).
        start("food.default-modifier", -1);
        Player steve = join("Steve");
        data(steve).setThirst(50);
        consume(steve, new ItemStack(Material.APPLE));
        assertEquals(55, data(steve).getThirst());
        consume(steve, new ItemStack(Material.BREAD));
        assertEquals(52, data(steve).getThirst());
        consume(steve, new ItemStack(Material.POTATO));
        assertEquals(51, data(steve).getThirst());
        consume(steve, give(steve, "water"));
        assertEquals(71, data(steve).getThirst());
        // The action bar is refreshed at once on eating, without a tick.
        assertEquals("§bThirst: §f71§7/§f100", steve.getActionBar());
    }

    @Test
    void foodThirstStaysWithinZeroAndMaxAndCanBeSwitchedOff() throws Exception {
        start();
        Player steve = join("Steve");
        // 98 plus the melon's gain is capped at the maximum of 100, and 2 plus the dried kelp's
        // loss stops at 0.
        data(steve).setThirst(98);
        consume(steve, new ItemStack(Material.MELON_SLICE));
        assertEquals(100, data(steve).getThirst());
        data(steve).setThirst(2);
        consume(steve, new ItemStack(Material.DRIED_KELP));
        assertEquals(0, data(steve).getThirst());

        // With food switched off after the reload, eating leaves thirst unchanged.
        configure("food.enabled", false);
        console("thirst reload");
        consume(steve, new ItemStack(Material.APPLE));
        assertEquals(0, data(steve).getThirst());
    }

    @Test
    void playerDataIsLoadedOnJoinAndSavedOnQuitAndDisable() throws Exception {
        start();
        // On a first join, the client locale "de_DE" is stored as the language "de".
        Player anna = server.join("Anna", "de_DE");
        assertEquals("de", data(anna).getLanguage());
        data(anna).setThirst(42);
        data(anna).setAlcohol(7);
        server.quit(anna);
        // Quitting writes playerdata/<uuid>.yml with the current thirst.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(file("playerdata/" + anna.getUniqueId() + ".yml"));
        assertEquals(42, saved.getInt("thirst", -1));

        // The stored language wins over the new client locale on a later join.
        anna = server.join("Anna", "en_us");
        assertEquals(42, data(anna).getThirst());
        assertEquals("de", data(anna).getLanguage());
        data(anna).setThirst(60);
        // Disabling saves thirst and alcohol, which the restarted plug-in loads again.
        stop();
        restart();
        anna = server.join("Anna", "en_us");
        assertEquals(60, data(anna).getThirst());
        assertEquals(7, data(anna).getAlcohol());

        stop();
        // The saved 60 is above the new maximum of 50, so it loads as 50.
        configure("thirst.max", 50);
        restart();
        anna = server.join("Anna", "en_us");
        assertEquals(50, data(anna).getThirst());
    }
}
