/*
 * Tests recipe registration. craftings.yml entries are checked whole and skipped on any fault,
 * while drink recipes in drinks.yml are fitted to a three-by-three grid. Each test writes its YAML
 * into the data folder before start(), so the plug-in reads it while enabling. It then rewrites
 * the file and runs /thirst reload to show that recipes no longer listed are removed and the new
 * ones are registered.
 */
package de.zalmeria.thirstbar;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.Test;

class RecipeTest extends PluginTest {

    @Test
    void craftingsYmlRegistersWholeShapedRecipesAndReloadRegistersThemAgain() throws Exception {
        // Only checker_kit is valid. stray_symbol defines X, which its shape never uses;
        // plain_paper names an unknown material; no_result has no result; two_rows has only two
        // rows; long_key uses a two-letter symbol.
        write("craftings.yml", """
                stray_symbol:
                  result: APPLE
                  shape: ["SSS", "   ", "   "]
                  ingredients: {S: SUGAR, X: PAPER}
                checker_kit:
                  result: "custom:time_checker"
                  shape: ["PCP", " S ", "   "]
                  ingredients: {P: "material:oak_planks", C: "custom:brew_barrel", S: sugar}
                plain_paper:
                  result: "material:PAPER"
                  shape: ["SSS", "   ", "   "]
                  ingredients: {S: SUGAR_CANE_NOT}
                no_result:
                  shape: ["SSS", "   ", "   "]
                  ingredients: {S: SUGAR}
                two_rows:
                  result: APPLE
                  shape: ["SSS", "SSS"]
                  ingredients: {S: SUGAR}
                long_key:
                  result: APPLE
                  shape: ["SSS", "   ", "   "]
                  ingredients: {SS: SUGAR}
                """);
        start();
        ShapedRecipe kit = (ShapedRecipe) Bukkit.getRecipe(new NamespacedKey(plugin, "checker_kit"));
        // A "custom:" result is the custom item's base stack, compared with isSimilar.
        assertTrue(kit.getResult().isSimilar(plugin.getCustomItemManager().getBaseItem("time_checker")));
        assertArrayEquals(new String[] {"PCP", " S ", "   "}, kit.getShape());
        Map<Character, RecipeChoice> choices = kit.getChoiceMap();
        assertTrue(choices.get('P').test(new ItemStack(Material.OAK_PLANKS)));
        assertTrue(choices.get('S').test(new ItemStack(Material.SUGAR)));
        // The custom ingredient accepts the brew barrel's base item but not a plain BARREL, so it
        // matches more than the material.
        assertTrue(choices.get('C').test(plugin.getCustomItemManager().getBaseItem("brew_barrel")));
        assertFalse(choices.get('C').test(new ItemStack(Material.BARREL)));
        for (String skipped : List.of("stray_symbol", "plain_paper", "no_result", "two_rows", "long_key")) {
            // The skipped key is passed as the failure message, so a failing run names the entry.
            assertNull(Bukkit.getRecipe(new NamespacedKey(plugin, skipped)), skipped);
        }

        write("craftings.yml", """
                plain_paper:
                  result: "material:PAPER"
                  shape: ["SSS", "   ", "   "]
                  ingredients: {S: SUGAR}
                """);
        // The reload removes checker_kit, which the new file no longer has, and registers
        // plain_paper, whose ingredient is now valid.
        console("thirst reload");
        assertNull(Bukkit.getRecipe(new NamespacedKey(plugin, "checker_kit")));
        assertEquals(Material.PAPER, Bukkit.getRecipe(new NamespacedKey(plugin, "plain_paper")).getResult().getType());
    }

    @Test
    void drinkRecipesMakeTheDrinkFitTheirRowsToThreeByThreeAndReloadRegistersThemAgain() throws Exception {
        // water is shapeless, with the lower-case type, amount 2 and the unknown ingredient
        // "nothing". tea has no type, so it is treated as shaped, with a four-wide first row and
        // four rows. cocoa is disabled, and ghost names an unknown material.
        write("drinks.yml", """
                water:
                  display-name: "&bWater"
                  lore: ["&7Clear."]
                  custom-model-data: 1001
                  recipe: {enabled: true, type: shapeless, amount: 2, ingredients: ["material:GLASS_BOTTLE", "custom:volume_checker", "nothing"]}
                tea:
                  custom-model-data: 1002
                  recipe: {enabled: true, amount: 1, shape: ["LWLW", "G", "L", "W"], ingredients: {L: OAK_LEAVES, W: WATER_BUCKET, G: GLASS_BOTTLE}}
                cocoa:
                  custom-model-data: 1003
                  recipe: {enabled: false, type: SHAPELESS, ingredients: [SUGAR]}
                ghost:
                  material: NO_SUCH_THING
                  recipe: {enabled: true, type: SHAPELESS, ingredients: [SUGAR]}
                "ice tea":
                  recipe: {enabled: true, type: SHAPELESS, ingredients: [SUGAR]}
                """);
        start();
        // Drink recipes are keyed as "drink_" plus the drink id.
        ShapelessRecipe water = (ShapelessRecipe) Bukkit.getRecipe(new NamespacedKey(plugin, "drink_water"));
        ItemStack result = water.getResult();
        // No material is given for water, so the result is a POTION carrying the drink's name,
        // lore and model data, in the recipe's amount.
        assertEquals(List.of(Material.POTION, 2, "§bWater", List.of("§7Clear."), 1001), List.of(result.getType(),
                result.getAmount(), name(result), result.getItemMeta().getLore(), result.getItemMeta().getCustomModelData()));
        List<RecipeChoice> ingredients = water.getChoiceList();
        // The unknown "nothing" is dropped, which leaves the glass bottle and the volume checker.
        assertEquals(2, ingredients.size());
        assertTrue(ingredients.get(1).test(plugin.getCustomItemManager().getBaseItem("volume_checker")));

        ShapedRecipe tea = (ShapedRecipe) Bukkit.getRecipe(new NamespacedKey(plugin, "drink_tea"));
        // Trace: "LWLW" is cut to "LWL", "G" and "L" are padded to three characters, and the
        // fourth row "W" is dropped.
        assertArrayEquals(new String[] {"LWL", "G  ", "L  "}, tea.getShape());
        assertEquals(1002, tea.getResult().getItemMeta().getCustomModelData());
        assertTrue(tea.getChoiceMap().get('G').test(new ItemStack(Material.GLASS_BOTTLE)));
        assertNull(Bukkit.getRecipe(new NamespacedKey(plugin, "drink_cocoa")));
        assertNull(Bukkit.getRecipe(new NamespacedKey(plugin, "drink_ghost")));

        // After the reload, water is registered again with amount 3, and tea, now absent from the
        // file, is removed.
        write("drinks.yml", """
                water:
                  recipe: {enabled: true, type: SHAPELESS, amount: 3, ingredients: [GLASS_BOTTLE]}
                """);
        console("thirst reload");
        assertEquals(3, Bukkit.getRecipe(new NamespacedKey(plugin, "drink_water")).getResult().getAmount());
        assertNull(Bukkit.getRecipe(new NamespacedKey(plugin, "drink_tea")));
    }
}
