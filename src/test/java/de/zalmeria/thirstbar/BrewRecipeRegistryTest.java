/*
 * Tests how brew sections in alcohol.yml become recipes and how an ingredient amount maps to a
 * quality. The first test writes the file before start, so the plugin's loaded config supplies the
 * default time and multipliers, and then builds a new registry over it. The second test builds a
 * spec directly with no plugin.
 */
package de.zalmeria.thirstbar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.zalmeria.thirstbar.brew.BrewQuality;
import de.zalmeria.thirstbar.brew.BrewRecipe;
import de.zalmeria.thirstbar.brew.BrewRecipe.BaseIngredientSpec;
import de.zalmeria.thirstbar.brew.BrewRecipe.IntRange;
import de.zalmeria.thirstbar.brew.BrewRecipe.ItemSourceType;
import de.zalmeria.thirstbar.brew.BrewRecipeRegistry;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BrewRecipeRegistryTest extends PluginTest {

    @Test
    void brewSectionsAreParsedWithTheirSpecsRangesAndConfigDefaults() throws Exception {
        write("alcohol.yml", """
                herbal:
                  brew:
                    enabled: true
                    bottle-item: "Custom:Flask"
                    base-items:
                      - {id: "custom:Herb", perfect: "2-4", middle: 3, low: "lots"}
                      - {id: "material:wheat"}
                      - {id: "Sugar", perfect: "5", middle: "2-"}
                      - {perfect: "1"}
                plain:
                  brew:
                    enabled: true
                    bottle-item: "potion"
                    time-seconds: 7
                    amount: 5
                    quality-multipliers: {perfect: 2.0}
                    base-items:
                      - {id: "WHEAT"}
                empty:
                  brew:
                    enabled: true
                off:
                  brew:
                    base-items:
                      - {id: "WHEAT"}
                """);
        start("brewing.barrel.default-time-seconds", 42, "brewing.quality.default-multipliers.perfect", 1.1,
                "brewing.quality.default-multipliers.middle", 0.6, "brewing.quality.default-multipliers.low", 0.3);
        BrewRecipeRegistry registry = new BrewRecipeRegistry(plugin);
        // "empty" has no base items and "off" lacks enabled: true, so neither is registered.
        assertEquals(Set.of("herbal", "plain"), registry.getRecipes().keySet());

        // Lookup ignores case; the bottle's type prefix is matched in any case and a custom id is
        // lower-cased.
        BrewRecipe herbal = registry.getByDrinkId("HERBAL");
        assertEquals(ItemSourceType.CUSTOM, herbal.getBottleType());
        assertEquals("flask", herbal.getBottleId());
        // Herbal sets no time or amount, so it takes 42 from the config and an amount of 3.
        assertEquals(List.of(42, 3), List.of(herbal.getTimeSeconds(), herbal.getAmountPerBrew()));
        assertEquals(List.of(1.1, 0.6, 0.3), List.of(herbal.getMultiplier(BrewQuality.PERFECT),
                herbal.getMultiplier(BrewQuality.MIDDLE), herbal.getMultiplier(BrewQuality.LOW)));
        List<BaseIngredientSpec> bases = herbal.getBaseIngredients();
        // The fourth entry has no id and is dropped.
        assertEquals(3, bases.size());
        // "2-4" parses to 2-4, a single number n to n-n, and unreadable text such as "lots" or
        // "2-" to null; material ids are upper-cased, and a bare name counts as a material.
        assertEquals("CUSTOM herb 2-4 3-3 null", describe(bases.get(0)));
        assertEquals("MATERIAL WHEAT null null null", describe(bases.get(1)));
        assertEquals("MATERIAL SUGAR 5-5 null null", describe(bases.get(2)));

        BrewRecipe plain = registry.getByDrinkId("plain");
        assertEquals(ItemSourceType.MATERIAL, plain.getBottleType());
        assertEquals("POTION", plain.getBottleId());
        assertEquals(List.of(7, 5), List.of(plain.getTimeSeconds(), plain.getAmountPerBrew()));
        // Plain's own multiplier replaces only perfect; middle still comes from the config.
        assertEquals(List.of(2.0, 0.6), List.of(plain.getMultiplier(BrewQuality.PERFECT), plain.getMultiplier(BrewQuality.MIDDLE)));
    }

    @Test
    void anAmountGetsTheBestQualityWhoseRangeHoldsItAndLowOutsideAll() {
        // Perfect 2-4 and middle 4-6 overlap at 4.
        BaseIngredientSpec spec = new BaseIngredientSpec(ItemSourceType.MATERIAL, "WHEAT",
                new IntRange(2, 4), new IntRange(4, 6), null);
        // 1 and 7 lie outside both ranges and are low; 4 is in both and gets perfect; 6 is only in
        // middle.
        assertEquals(List.of(BrewQuality.LOW, BrewQuality.PERFECT, BrewQuality.PERFECT, BrewQuality.MIDDLE, BrewQuality.LOW),
                List.of(spec.classify(1), spec.classify(2), spec.classify(4), spec.classify(6), spec.classify(7)));
    }

    private static String describe(BaseIngredientSpec spec) {
        // Writes type, id and the three ranges, for example "CUSTOM herb 2-4 3-3 null".
        return spec.getType() + " " + spec.getId() + " " + range(spec.getPerfect()) + " " + range(spec.getMiddle())
                + " " + range(spec.getLow());
    }

    private static String range(IntRange range) {
        return range == null ? "null" : range.getMin() + "-" + range.getMax();
    }
}
