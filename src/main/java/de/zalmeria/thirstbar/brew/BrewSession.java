/*
 * Plain holder of one brew session's state, read and written through public fields.
 */
package de.zalmeria.thirstbar.brew;

import java.util.UUID;

public class BrewSession {
    public BrewRecipe recipe;
    public long readyAt;
    public int remainingAmount;
    public BrewQuality quality;
    public int effectiveDrunkness;
    public boolean announced;
    public UUID owner;
}
