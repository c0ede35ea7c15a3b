package de.zalmeria.thirstbar.brew;

import de.zalmeria.thirstbar.drinks.DrinkDefinition;
import de.zalmeria.thirstbar.lang.LangManager;

import org.bukkit.entity.Player;

public final class BrewLangUtil {

    private BrewLangUtil() {
    }

    /**
     * Liefert einen übersetzten Drinknamen für einen Spieler oder einen vernünftigen Fallback.
     *
     * @param lang   LangManager
     * @param player Spieler (Sprache)
     * @param def    DrinkDefinition
     */
    public static String getLocalizedDrinkName(LangManager lang, Player player, DrinkDefinition def) {
        if (def == null) {
            return "???";
        }

        String langKey = def.getLangKey(); // z.B. "beer" oder "alcohol.beer"
        String category;
        String base;

        // Split limit 2 keeps further dots in base. For example, "alcohol.beer.dark" gives
        // category "alcohol" and base "beer.dark".
        if (langKey.contains(".")) {
            String[] parts = langKey.split("\\.", 2);
            category = parts[0];
            base = parts[1];
        } else {
            // Fall: nur "beer" -> Kategorie alcohol
            category = "alcohol";
            base = langKey;
        }

        String namePath = category + "." + base + ".name";  // z.B. "alcohol.beer.name"
        String name = lang.tr(player, namePath);

        // Wenn kein Eintrag existiert, gibt LangManager meist den Key zurück -> dann Fallback
        if (name.equals(namePath)) {
            // Fallback and translations both turn '&' colour codes into '§'.
            name = def.getFallbackDisplayName().replace("&", "§");
        } else {
            name = name.replace("&", "§");
        }

        return name;
    }
}
