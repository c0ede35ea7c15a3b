/*
 * Holds one configured drink in final fields. Some fields describe how its item looks: material,
 * custom model data, language key, and fallback name and lore. The rest describe what drinking it
 * does: thirst restored, whether it is alcoholic, and drunkness added. DrinkManager builds one per
 * YAML entry and recognises items by material plus model data.
 */
package de.zalmeria.thirstbar.drinks;

import java.util.List;

import org.bukkit.Material;

public class DrinkDefinition {

    /**
     * Read from the 'size' key after upper-casing; any unknown value becomes OTHER.
     */
    public enum Size {
        SMALL,
        BIG,
        SHOT,
        OTHER
    }

    private final String id;
    private final String langKey;
    private final String fallbackDisplayName;
    /**
     * Kept as the list passed in, and getFallbackLore returns that same list.
     */
    private final List<String> fallbackLore;
    private final Material material;
    /**
     * Zero or less means no model data, and the matcher treats it like an item that carries none.
     */
    private final int customModelData;

    private final int thirstRestore;
    private final boolean alcoholic;
    /**
     * The loader sets 0 for non-alcoholic drinks. For alcoholic ones, this value is only used when
     * an item's lore has no parsable ALC: line.
     */
    private final int drunkness;
    private final Size size;

    public DrinkDefinition(String id,
                           String langKey,
                           String fallbackDisplayName,
                           List<String> fallbackLore,
                           Material material,
                           int customModelData,
                           int thirstRestore,
                           boolean alcoholic,
                           int drunkness,
                           Size size) {
        this.id = id;
        this.langKey = langKey;
        this.fallbackDisplayName = fallbackDisplayName;
        this.fallbackLore = fallbackLore;
        this.material = material;
        this.customModelData = customModelData;
        this.thirstRestore = thirstRestore;
        this.alcoholic = alcoholic;
        this.drunkness = drunkness;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getLangKey() {
        return langKey;
    }

    public String getFallbackDisplayName() {
        return fallbackDisplayName;
    }

    public List<String> getFallbackLore() {
        return fallbackLore;
    }

    public Material getMaterial() {
        return material;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public int getThirstRestore() {
        return thirstRestore;
    }

    public boolean isAlcoholic() {
        return alcoholic;
    }

    public int getDrunkness() {
        return drunkness;
    }

    public Size getSize() {
        return size;
    }
}
