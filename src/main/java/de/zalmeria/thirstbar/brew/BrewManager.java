/*
 * Runs barrel brewing. A registered barrel holds ingredient stacks, and a sneaking right-click
 * picks the best matching recipe, empties those stacks and starts a timed session. Once the
 * session is ready, a plain right-click with the recipe's bottle turns bottles into tagged drink
 * items. Sessions live in one map keyed by barrel location, shared by the click handlers, a
 * once-per-second timer that announces finished brews, and the hologram manager that is redrawn
 * from it. Place and break handlers keep the barrel registry and holograms in step, and a config
 * flag gates placing, clicking and the timer.
 */
package de.zalmeria.thirstbar.brew;

import de.zalmeria.thirstbar.ThirstPlugin;
import de.zalmeria.thirstbar.drinks.DrinkDefinition;
import de.zalmeria.thirstbar.drinks.DrinkManager;
import de.zalmeria.thirstbar.items.CustomItemManager;
import de.zalmeria.thirstbar.lang.LangManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BrewManager implements Listener {

    private final ThirstPlugin plugin;
    private final LangManager lang;
    private final DrinkManager drinkManager;
    private final CustomItemManager customItemManager;
    private final BrewBarrelRegistry barrelRegistry;
    private final BrewRecipeRegistry recipeRegistry;
    private final BrewHologramManager hologramManager;

    /**
     * True only when all three config switches are on, each defaulting to true; when false,
     * placing, interacting and the timer do nothing, but breaking a registered barrel still drops
     * its session.
     */
    private boolean brewingEnabled;

    /**
     * An entry exists from brew start until its last portion is bottled, its barrel is broken, or
     * shutdown clears the map.
     */
    private final Map<Location, BrewSession> activeBrews = new HashMap<>();

    /**
     * The plugin's lang, drink and custom item managers must already exist. The barrel registry is
     * built before the hologram manager because that manager is given it, and config is loaded
     * before the timer starts.
     */
    public BrewManager(ThirstPlugin plugin) {
        this.plugin = plugin;
        this.lang = plugin.getLangManager();
        this.drinkManager = plugin.getDrinkManager();
        this.customItemManager = plugin.getCustomItemManager();

        this.barrelRegistry = new BrewBarrelRegistry(plugin);
        this.recipeRegistry = new BrewRecipeRegistry(plugin);
        this.hologramManager = new BrewHologramManager(plugin, lang, drinkManager, barrelRegistry);

        loadConfig();
        startTask();
        hologramManager.spawnHologramsForExistingBarrels();
        hologramManager.updateAllHolograms(activeBrews);
    }

    /**
     * Sessions in the map survive a reload; only the flag, both registries and the holograms are
     * rebuilt.
     */
    public void reload() {
        loadConfig();
        barrelRegistry.reload();
        recipeRegistry.reload();
        hologramManager.spawnHologramsForExistingBarrels();
        hologramManager.updateAllHolograms(activeBrews);
    }

    private void loadConfig() {
        FileConfiguration cfg = plugin.getConfig();
        // For example, brewing enabled but alcohol.enabled set to false turns brewing off.
        brewingEnabled = cfg.getBoolean("brewing.enabled", true)
                && cfg.getBoolean("features.alcohol-enabled", true)
                && cfg.getBoolean("alcohol.enabled", true);
    }

    private void startTask() {
        // runTaskTimer runs on the server thread, first after 20 ticks and then every 20 ticks, so
        // the session map and worlds are touched without locking.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!brewingEnabled) return;

            long now = System.currentTimeMillis();

            for (Map.Entry<Location, BrewSession> entry : activeBrews.entrySet()) {
                BrewSession session = entry.getValue();
                // The flag keeps a finished brew from sounding and messaging again on later runs,
                // while its session stays until it is emptied.
                if (session.announced) continue;
                if (now >= session.readyAt) {
                    session.announced = true;
                    Location loc = entry.getKey();
                    loc.getWorld().playSound(loc, Sound.BLOCK_BREWING_STAND_BREW, 1f, 1f);
                    loc.getWorld().spawnParticle(Particle.CLOUD,
                            loc.clone().add(0.5, 1.2, 0.5), 15, 0.3, 0.3, 0.3, 0.01);

                    // Sound and particles play even when the owner is offline; the message falls
                    // back to the raw drink id when no definition exists.
                    if (session.owner != null) {
                        Player owner = Bukkit.getPlayer(session.owner);
                        if (owner != null && owner.isOnline()) {
                            DrinkDefinition def = drinkManager
                                    .getAlcoholDefinitionById(session.recipe.getDrinkId());
                            String drinkName = (def != null)
                                    ? BrewLangUtil.getLocalizedDrinkName(lang, owner, def)
                                    : session.recipe.getDrinkId();
                            owner.sendMessage(lang.tr(owner, "brewing.barrel-ready")
                                    .replace("%drink%", drinkName));
                        }
                    }
                }
            }

            // Runs every cycle, also when nothing finished, so holograms follow every session each
            // second.
            hologramManager.updateAllHolograms(activeBrews);
        }, 20L, 20L);
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        if (!brewingEnabled) return;

        Block block = event.getBlockPlaced();
        if (block.getType() != Material.BARREL) return;

        ItemStack inHand = event.getItemInHand();
        if (inHand == null) return;

        // A placed barrel is registered only if its item matches the brew_barrel base item by
        // material and custom model data. A missing model value counts as 0, so base 1001 against
        // a plain barrel (0) fails, while two items without model data match.
        ItemStack base = customItemManager.getBaseItem("brew_barrel");
        if (base == null) return;

        if (inHand.getType() == base.getType()) {
            int cmdBase = base.hasItemMeta() && base.getItemMeta().hasCustomModelData()
                    ? base.getItemMeta().getCustomModelData()
                    : 0;
            int cmdItem = inHand.hasItemMeta() && inHand.getItemMeta().hasCustomModelData()
                    ? inHand.getItemMeta().getCustomModelData()
                    : 0;
            if (cmdBase == cmdItem) {
                barrelRegistry.addBarrel(block.getLocation());
                hologramManager.spawnForBarrel(block.getLocation());
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // Not gated by the brewing flag; only barrels the registry knows lose their session and
        // hologram.
        Block block = event.getBlock();
        if (block.getType() != Material.BARREL) return;

        Location loc = block.getLocation();
        if (barrelRegistry.removeBarrel(loc)) {
            activeBrews.remove(loc);
            hologramManager.removeForBarrel(loc);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (!brewingEnabled) return;

        if (event.getClickedBlock() == null) return;
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        // Only the main-hand event passes, so one click is not handled a second time for the off
        // hand.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Block block = event.getClickedBlock();
        if (!barrelRegistry.isBrewBarrel(block)) return;

        Player player = event.getPlayer();
        Location loc = block.getLocation();
        ItemStack hand = player.getInventory().getItemInMainHand();

        // A sneaking click is always cancelled, so the barrel's inventory does not open.
        if (player.isSneaking()) {
            event.setCancelled(true);

            // A volume or time checker only reports; any other item, or an empty hand, tries to
            // start a brew.
            String cid = customItemManager.matchCustomItemId(hand);
            if (cid != null) {
                cid = cid.toLowerCase();
                if (cid.equals("volume_checker")) {
                    showVolumeInfo(player, loc);
                    return;
                }
                if (cid.equals("time_checker")) {
                    showTimeInfo(player, loc);
                    return;
                }
            }

            startBrewFromInventory(player, loc);
            return;
        }

        // A plain click is cancelled only when a ready session still has portions; otherwise the
        // event is left alone.
        BrewSession session = activeBrews.get(loc);
        if (session == null) return;

        if (System.currentTimeMillis() < session.readyAt) return;
        if (session.remainingAmount <= 0) return;

        event.setCancelled(true);
        fillBottle(player, loc, session, hand);
    }

    private void startBrewFromInventory(Player player, Location barrelLoc) {
        // The block state must be a container so its inventory can be read; the error text is
        // fixed rather than translated.
        if (!(barrelLoc.getBlock().getState() instanceof Container container)) {
            player.sendMessage("§cKein gültiges Fass.");
            return;
        }

        // One session per barrel: a running or unbottled brew must be used up or broken before
        // another can start.
        if (activeBrews.containsKey(barrelLoc)) {
            player.sendMessage(lang.tr(player, "brewing.barrel-already-brewing"));
            return;
        }

        Inventory inv = container.getInventory();

        // Totals are summed per lower-cased custom id or per plain material across all slots, so
        // two stacks of 32 wheat count as 64; an item recognised as custom never adds to its
        // material's count.
        Map<String, Integer> customCounts = new HashMap<>();
        Map<Material, Integer> materialCounts = new HashMap<>();

        for (ItemStack item : inv.getContents()) {
            if (item == null || item.getType() == Material.AIR) continue;

            String cid = customItemManager.matchCustomItemId(item);
            if (cid != null) {
                String key = cid.toLowerCase();
                customCounts.put(key, customCounts.getOrDefault(key, 0) + item.getAmount());
            } else {
                materialCounts.put(item.getType(),
                        materialCounts.getOrDefault(item.getType(), 0) + item.getAmount());
            }
        }

        // A recipe is eligible only if every base ingredient is present. The one with the most
        // ingredients wins, so wheat plus sugar beats a wheat-only recipe. Equal counts go to the
        // better quality, and full ties keep the first recipe in the registry's order.
        BrewRecipe selected = null;
        BrewQuality overallQuality = BrewQuality.PERFECT;
        int selectedIngredientCount = -1;

        for (BrewRecipe recipe : recipeRegistry.getRecipes().values()) {
            BrewQuality worst = BrewQuality.PERFECT;
            boolean allPresent = true;

            for (BrewRecipe.BaseIngredientSpec spec : recipe.getBaseIngredients()) {
                int count = 0;

                if (spec.getType() == BrewRecipe.ItemSourceType.CUSTOM) {
                    count = customCounts.getOrDefault(spec.getId().toLowerCase(), 0);
                } else {
                    // An id that matches no material leaves the count at 0, which rejects the
                    // recipe.
                    Material mat = Material.matchMaterial(spec.getId());
                    if (mat != null) {
                        count = materialCounts.getOrDefault(mat, 0);
                    }
                }

                if (count <= 0) {
                    allPresent = false;
                    break;
                }

                // The recipe's quality is its worst ingredient. One LOW makes it LOW, and MIDDLE
                // only lowers a PERFECT.
                BrewQuality q = spec.classify(count);
                if (q == BrewQuality.LOW) {
                    worst = BrewQuality.LOW;
                } else if (q == BrewQuality.MIDDLE && worst == BrewQuality.PERFECT) {
                    worst = BrewQuality.MIDDLE;
                }
            }

            if (allPresent) {
                int ingredientCount = recipe.getBaseIngredients().size();
                // PERFECT has the lowest ordinal, so a smaller ordinal means a better quality.
                if (selected == null
                        || ingredientCount > selectedIngredientCount
                        || (ingredientCount == selectedIngredientCount && worst.ordinal() < overallQuality.ordinal())) {
                    selected = recipe;
                    overallQuality = worst;
                    selectedIngredientCount = ingredientCount;
                }
            }
        }

        if (selected == null) {
            player.sendMessage(lang.tr(player, "brewing.no-ready-brew"));
            return;
        }

        // Looked up before any stack is taken, so a missing drink leaves the barrel as it was.
        DrinkDefinition def = drinkManager.getAlcoholDefinitionById(selected.getDrinkId());
        if (def == null) {
            player.sendMessage("§cInternal error: DrinkDefinition '" + selected.getDrinkId() + "' not found.");
            return;
        }

        // Every stack matching an ingredient of the chosen recipe is used up completely
        for (BrewRecipe.BaseIngredientSpec spec : selected.getBaseIngredients()) {
            // Whole stacks are cleared, so amounts beyond the perfect range are consumed too. A
            // material spec matches on item type alone.
            for (int slot = 0; slot < inv.getSize(); slot++) {
                ItemStack item = inv.getItem(slot);
                if (item == null || item.getType() == Material.AIR) continue;
                if (!matchesBaseItem(spec, item)) continue;

                inv.setItem(slot, null);
            }
        }

        // Example: base drunkenness 10 at multiplier 1.25 gives Math.round(12.5) = 13; a negative
        // multiplier is clamped to 0.
        double mul = selected.getMultiplier(overallQuality);
        int baseDrunk = def.getDrunkness();
        int effectiveDrunk = (int) Math.round(baseDrunk * mul);
        if (effectiveDrunk < 0) effectiveDrunk = 0;

        BrewSession session = new BrewSession();
        session.recipe = selected;
        session.quality = overallQuality;
        session.effectiveDrunkness = effectiveDrunk;
        session.remainingAmount = selected.getAmountPerBrew();
        // Multiplying by 1000L makes the product a long, so long brew times cannot overflow int.
        session.readyAt = System.currentTimeMillis() + selected.getTimeSeconds() * 1000L;
        session.announced = false;
        session.owner = player.getUniqueId();

        // The session is registered only after the ingredients are gone, so a failed start above
        // consumes nothing.
        activeBrews.put(barrelLoc, session);

        String drinkName = BrewLangUtil.getLocalizedDrinkName(lang, player, def);
        player.sendMessage(lang.tr(player, "brewing.barrel-start")
                .replace("%drink%", drinkName));

        barrelLoc.getWorld().playSound(barrelLoc, Sound.BLOCK_BREWING_STAND_BREW, 1f, 0.8f);
        barrelLoc.getWorld().spawnParticle(Particle.BUBBLE_POP,
                barrelLoc.clone().add(0.5, 1.2, 0.5), 10, 0.3, 0.3, 0.01);
    }

    /**
     * Custom specs accept a recognised custom id (case-insensitive) or any item similar to the
     * configured base item; material specs compare the type only.
     */
    private boolean matchesBaseItem(BrewRecipe.BaseIngredientSpec spec, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;

        if (spec.getType() == BrewRecipe.ItemSourceType.CUSTOM) {
            String id = customItemManager.matchCustomItemId(item);
            if (id != null && id.equalsIgnoreCase(spec.getId())) return true;
            ItemStack base = customItemManager.getBaseItem(spec.getId());
            return base != null && base.isSimilar(item);
        } else {
            Material mat = Material.matchMaterial(spec.getId());
            return mat != null && item.getType() == mat;
        }
    }

    /**
     * Reached only when the session is ready and has portions left; a wrong item in hand just gets
     * a message naming the expected bottle.
     */
    private void fillBottle(Player player, Location barrelLoc, BrewSession session, ItemStack hand) {
        BrewRecipe recipe = session.recipe;

        if (!matchesBottle(recipe, hand)) {
            String bottleName;
            if (recipe.getBottleType() == BrewRecipe.ItemSourceType.MATERIAL) {
                String matId = recipe.getBottleId();
                // A material bottle's name comes from the key brewing.bottle.<ID in upper case>.
                String key = "brewing.bottle." + matId.toUpperCase();
                bottleName = lang.tr(player, key);
                // lang.tr returning the key itself counts as a missing translation; GLASS_BOTTLE
                // then becomes "Glass bottle", and an unknown id is shown as is.
                if (bottleName.equals(key)) {
                    Material m = Material.matchMaterial(matId);
                    if (m != null) {
                        String nice = m.name().toLowerCase().replace('_', ' ');
                        bottleName = Character.toUpperCase(nice.charAt(0)) + nice.substring(1);
                    } else {
                        bottleName = matId;
                    }
                }
            } else {
                // A custom bottle is named by its base item's display name, or by its id.
                ItemStack base = customItemManager.getBaseItem(recipe.getBottleId());
                if (base != null && base.hasItemMeta() && base.getItemMeta().hasDisplayName()) {
                    bottleName = base.getItemMeta().getDisplayName();
                } else {
                    bottleName = recipe.getBottleId();
                }
            }
            player.sendMessage(lang.tr(player, "brewing.wrong-bottle")
                    .replace("%bottle%", bottleName));
            return;
        }

        int availableBottles = hand.getAmount();
        // Example: 16 bottles in hand with 5 portions left fills 5 and leaves 11 bottles.
        int toFill = Math.min(availableBottles, session.remainingAmount);
        if (toFill <= 0) {
            player.sendMessage(lang.tr(player, "brewing.no-ready-brew"));
            return;
        }

        // Checked before the bottles are taken, so a missing definition costs the player nothing.
        DrinkDefinition def = drinkManager.getAlcoholDefinitionById(recipe.getDrinkId());
        if (def == null) {
            player.sendMessage("§cInternal error: DrinkDefinition missing.");
            return;
        }

        // The hand is replaced by an adjusted clone, and a count of 0 sets it to null, which
        // empties the slot.
        ItemStack newHand = hand.clone();
        newHand.setAmount(hand.getAmount() - toFill);
        if (newHand.getAmount() <= 0) newHand = null;
        player.getInventory().setItemInMainHand(newHand);

        // Each drink is created and tagged on its own and added one at a time; whatever does not
        // fit is dropped at the player's location.
        for (int i = 0; i < toFill; i++) {
            ItemStack drinkItem = drinkManager.createDrinkItem(player, def);
            tagDrinkWithAlcohol(drinkItem, session.effectiveDrunkness, session.quality, player);

            Map<Integer, ItemStack> leftover =
                    player.getInventory().addItem(drinkItem);

            for (ItemStack drop : leftover.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
        }

        session.remainingAmount -= toFill;

        String drinkName = BrewLangUtil.getLocalizedDrinkName(lang, player, def);
        player.sendMessage(lang.tr(player, "brewing.filled-bottles")
                .replace("%x%", String.valueOf(toFill))
                .replace("%drink%", drinkName));

        // An emptied session frees the barrel for a new brew.
        if (session.remainingAmount <= 0) {
            activeBrews.remove(barrelLoc);
        }
    }

    /**
     * Custom bottles match only by recognised custom id, unlike base ingredients, which also
     * accept items similar to the base item.
     */
    private boolean matchesBottle(BrewRecipe recipe, ItemStack item) {
        if (item == null || item.getType() == Material.AIR) return false;

        if (recipe.getBottleType() == BrewRecipe.ItemSourceType.MATERIAL) {
            Material mat = Material.matchMaterial(recipe.getBottleId());
            return mat != null && item.getType() == mat;
        } else {
            String id = customItemManager.matchCustomItemId(item);
            return id != null && id.equalsIgnoreCase(recipe.getBottleId());
        }
    }

    /**
     * Appends lore to an item that has meta: a quality line, then two lines with the black colour
     * code holding the drunkenness value and the quality's enum name.
     */
    private void tagDrinkWithAlcohol(ItemStack item, int effectiveDrunkness, BrewQuality quality, Player player) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        if (lore == null) {
            lore = new ArrayList<>();
        }

        String qKey = "brewing.quality." + quality.name().toLowerCase(Locale.ROOT);
        String qText = lang.tr(player, qKey);
        // A missing translation falls back to built-in English text per quality.
        if (qText.equals(qKey)) {
            switch (quality) {
                case PERFECT -> qText = "&aQuality: Perfect";
                case MIDDLE -> qText = "&eQuality: Middle";
                case LOW -> qText = "&cQuality: Low";
            }
        }

        // Every & becomes a § formatting code, in translated and fallback text alike.
        lore.add(qText.replace("&", "§"));
        lore.add("§0ALC:" + effectiveDrunkness);
        lore.add("§0Q:" + quality.name());

        meta.setLore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Reports the remaining portions against the recipe's yield, or that no brew runs here.
     */
    private void showVolumeInfo(Player player, Location barrelLoc) {
        BrewSession session = activeBrews.get(barrelLoc);
        if (session == null) {
            player.sendMessage(lang.tr(player, "brewing.no-brew"));
            return;
        }

        DrinkDefinition def = drinkManager.getAlcoholDefinitionById(session.recipe.getDrinkId());
        String drinkName = BrewLangUtil.getLocalizedDrinkName(lang, player, def);

        int current = session.remainingAmount;
        int max = session.recipe.getAmountPerBrew();

        player.sendMessage(lang.tr(player, "brewing.volume-info")
                .replace("%current%", String.valueOf(current))
                .replace("%max%", String.valueOf(max))
                .replace("%drink%", drinkName));
    }

    private void showTimeInfo(Player player, Location barrelLoc) {
        BrewSession session = activeBrews.get(barrelLoc);
        if (session == null) {
            player.sendMessage(lang.tr(player, "brewing.no-brew"));
            return;
        }
        long now = System.currentTimeMillis();
        DrinkDefinition def = drinkManager.getAlcoholDefinitionById(session.recipe.getDrinkId());
        String drinkName = BrewLangUtil.getLocalizedDrinkName(lang, player, def);

        if (now >= session.readyAt) {
            player.sendMessage(lang.tr(player, "brewing.time-ready")
                    .replace("%drink%", drinkName));
        } else {
            long remainingMs = session.readyAt - now;
            // Rounds up, so 1500 ms left shows 2 seconds and 1 ms shows 1; it never shows 0 before
            // the ready time.
            long seconds = (remainingMs + 999L) / 1000L;
            player.sendMessage(lang.tr(player, "brewing.time-info")
                    .replace("%seconds%", String.valueOf(seconds))
                    .replace("%drink%", drinkName));
        }
    }

    public BrewHologramManager getHologramManager() {
        return hologramManager;
    }

    /**
     * Drops every session and removes all holograms.
     */
    public void shutdown() {
        activeBrews.clear();
        hologramManager.removeAll();
    }
}
