/*
 * Holds one entry read from customitems.yml: CustomItemManager builds one per YAML key, stores it
 * by lowercase id and reads it back through these getters when creating, matching or retagging
 * items.
 */
package de.zalmeria.thirstbar.items;

import java.util.List;

import org.bukkit.Material;

public class CustomItemDefinition {

    private final String id; // "cola", "apple_juice"
    /**
     * CustomItemManager splits this at its first dot, so "drinks.cola" is looked up as
     * drinks.cola.name and drinks.cola.lore.
     */
    private final String langKey; // "custom.cola" or "drinks.cola"
    private final String fallbackDisplayName;
    private final List<String> fallbackLore;
    private final Material material;
    /**
     * A value of 0 or below means no model data is set on built items, and matching treats it as
     * unset.
     */
    private final int customModelData;

    public CustomItemDefinition(String id, String langKey, String fallbackDisplayName, List<String> fallbackLore,
            Material material, int customModelData) {
        this.id = id;
        this.langKey = langKey;
        this.fallbackDisplayName = fallbackDisplayName;
        this.fallbackLore = fallbackLore;
        this.material = material;
        this.customModelData = customModelData;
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
}
