/*
 * Mutable holder for one player's thirst level, alcohol level and language code, plus two
 * death-cause flags; its setters apply no checks or ranges. PlayerDataManager.save writes only
 * thirst, alcohol and language, so the two flags exist only in memory and start as false.
 */
package de.zalmeria.thirstbar.player;

public class PlayerData {
    private int thirst;
    private int alcohol;
    /**
     * May hold null or a blank string if set that way; LangManager treats either as the "en"
     * default.
     */
    private String language;

    private boolean deathByThirst;
    private boolean deathByOverdose;

    public PlayerData(int thirst, int alcohol, String language) {
        this.thirst = thirst;
        this.alcohol = alcohol;
        this.language = language;
    }

    public int getThirst() {
        return thirst;
    }

    public void setThirst(int thirst) {
        this.thirst = thirst;
    }

    public int getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(int alcohol) {
        this.alcohol = alcohol;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isDeathByThirst() {
        return deathByThirst;
    }

    public void setDeathByThirst(boolean deathByThirst) {
        this.deathByThirst = deathByThirst;
    }

    public boolean isDeathByOverdose() {
        return deathByOverdose;
    }

    public void setDeathByOverdose(boolean deathByOverdose) {
        this.deathByOverdose = deathByOverdose;
    }
}
