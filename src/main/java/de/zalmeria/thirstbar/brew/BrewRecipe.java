/*
 * Describes one brew recipe: the drink it yields, its base ingredients with amount ranges per
 * quality, the bottle that is filled from it, the brew time, the portions per brew, and a
 * multiplier per quality. BrewManager reads the ingredients to pick a recipe and grade it, then
 * uses the multiplier to scale the drink's drunkenness.
 */
package de.zalmeria.thirstbar.brew;

import java.util.ArrayList;
import java.util.List;

public class BrewRecipe {

    private final String drinkId;

    public enum ItemSourceType {
        MATERIAL,
        CUSTOM
    }

    /**
     * Inclusive on both ends, so 4 to 6 contains 4, 5 and 6; a min above max contains nothing.
     */
    public static class IntRange {
        private final int min;
        private final int max;

        public IntRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public boolean contains(int value) {
            return value >= min && value <= max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    /**
     * One required ingredient, given by material name or custom item id, with optional amount
     * ranges for each quality.
     */
    public static class BaseIngredientSpec {
        private final ItemSourceType type;
        private final String id;
        private final IntRange perfect;
        private final IntRange middle;
        private final IntRange low;

        public BaseIngredientSpec(ItemSourceType type, String id,
                                  IntRange perfect, IntRange middle, IntRange low) {
            this.type = type;
            this.id = id;
            this.perfect = perfect;
            this.middle = middle;
            this.low = low;
        }

        public ItemSourceType getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        public IntRange getPerfect() {
            return perfect;
        }

        public IntRange getMiddle() {
            return middle;
        }

        public IntRange getLow() {
            return low;
        }

        /**
         * Ranges are checked perfect, then middle, then low, and the first match wins if they
         * overlap. Null ranges are skipped. Example: perfect 4 to 6 and middle 2 to 8 give 5 as
         * PERFECT, 7 as MIDDLE and 10 as LOW.
         */
        public BrewQuality classify(int amount) {
            if (perfect != null && perfect.contains(amount)) return BrewQuality.PERFECT;
            if (middle != null && middle.contains(amount)) return BrewQuality.MIDDLE;
            if (low != null && low.contains(amount)) return BrewQuality.LOW;
            // Außerhalb der Ranges behandeln wir wie LOW
            return BrewQuality.LOW;
        }
    }

    /**
     * Filled after construction through addBaseIngredient; a recipe needs every entry present to
     * be eligible.
     */
    private final List<BaseIngredientSpec> baseIngredients = new ArrayList<>();

    private final ItemSourceType bottleType;
    private final String bottleId;

    private final int timeSeconds;
    private final int amountPerBrew;

    private final double perfectMultiplier;
    private final double middleMultiplier;
    private final double lowMultiplier;

    public BrewRecipe(String drinkId,
                      ItemSourceType bottleType,
                      String bottleId,
                      int timeSeconds,
                      int amountPerBrew,
                      double perfectMultiplier,
                      double middleMultiplier,
                      double lowMultiplier) {
        this.drinkId = drinkId;
        this.bottleType = bottleType;
        this.bottleId = bottleId;
        this.timeSeconds = timeSeconds;
        this.amountPerBrew = amountPerBrew;
        this.perfectMultiplier = perfectMultiplier;
        this.middleMultiplier = middleMultiplier;
        this.lowMultiplier = lowMultiplier;
    }

    public String getDrinkId() {
        return drinkId;
    }

    /**
     * Returns the live list, so additions made later are seen by callers.
     */
    public List<BaseIngredientSpec> getBaseIngredients() {
        return baseIngredients;
    }

    public void addBaseIngredient(BaseIngredientSpec spec) {
        baseIngredients.add(spec);
    }

    public ItemSourceType getBottleType() {
        return bottleType;
    }

    public String getBottleId() {
        return bottleId;
    }

    public int getTimeSeconds() {
        return timeSeconds;
    }

    public int getAmountPerBrew() {
        return amountPerBrew;
    }

    /**
     * The switch covers all three qualities, so each quality maps to exactly one of the stored
     * multipliers.
     */
    public double getMultiplier(BrewQuality quality) {
        return switch (quality) {
            case PERFECT -> perfectMultiplier;
            case MIDDLE -> middleMultiplier;
            case LOW -> lowMultiplier;
        };
    }
}
