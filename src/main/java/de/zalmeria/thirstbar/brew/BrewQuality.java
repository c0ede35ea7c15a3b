/*
 * Three brew quality grades, declared best first; their ordinal ranks them.
 */
package de.zalmeria.thirstbar.brew;

public enum BrewQuality {
    PERFECT,
    MIDDLE,
    LOW
}
