/*
 * Handles the /thirst command and its three subcommands: reload refreshes the config and the
 * managers, lang sets a player's language and retags their inventory, and give hands out drinks,
 * alcoholic drinks or custom items. Each branch checks its permission first. Players get
 * translated text from LangManager, while other senders get fixed English strings. For give,
 * giveThirstItem resolves the id by trying the drink, alcohol and custom-item lookups in turn,
 * then giveItemStack splits the amount into stacks and drops what does not fit. Every path returns
 * true, so Bukkit never prints the command's usage line.
 */
package de.zalmeria.thirstbar;

import de.zalmeria.thirstbar.drinks.DrinkDefinition;
import de.zalmeria.thirstbar.drinks.DrinkManager;
import de.zalmeria.thirstbar.items.CustomItemManager;
import de.zalmeria.thirstbar.lang.LangManager;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ThirstCommand implements CommandExecutor {

    private final ThirstPlugin plugin;

    public ThirstCommand(ThirstPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        LangManager lang = plugin.getLangManager();

        // With no arguments the sender gets the list of subcommands, in color only for players.
        if (args.length == 0) {
            if (sender instanceof Player p) {
                p.sendMessage("§b/thirst reload§7, §b/thirst lang <code>, §b/thirst give <player> <itemId> [amount]");
            } else {
                sender.sendMessage("/thirst reload, /thirst lang <code>, /thirst give <player> <itemId> [amount]");
            }
            return true;
        }

        // Lowercasing makes the subcommand match case-insensitive, so "RELOAD" works the same as
        // "reload".
        String sub = args[0].toLowerCase();

        // /thirst reload
        if (sub.equals("reload")) {

            if (!sender.hasPermission("thirst.reload")) {
                if (sender instanceof Player p) {
                    p.sendMessage(lang.tr(p, "commands.no-permission"));
                } else {
                    sender.sendMessage("No permission.");
                }
                return true;
            }

            // Config neu laden
            plugin.reloadConfig();

            // Alle Managers neu initialisieren / Config neu lesen
            plugin.getLangManager().reload();
            // Each manager re-reads its settings after reloadConfig, so moving one of these calls
            // above it would make that manager read the old config.
            plugin.getThirstManager().reload();
            plugin.getDrinkManager().reload();
            plugin.getCustomItemManager().reload();
            plugin.getDrinkRecipeManager().reload();
            plugin.getCraftingManager().reload();
            plugin.getAlcoholManager().reload();
            plugin.getBrewManager().reload();
            plugin.getFoodManager().reload();

            // DrinkManager nochmal explizit
            plugin.getDrinkManager().reload();

            if (sender instanceof Player p) {
                p.sendMessage(lang.tr(p, "commands.reload"));
            } else {
                sender.sendMessage("ThirstBar reloaded.");
            }
            return true;
        }

        // /thirst lang <code>
        if (sub.equals("lang")) {

            // Only players have a language setting, so the console and command blocks fall through
            // to the player-only reply.
            if (sender instanceof Player player) {

                if (!player.hasPermission("thirst.lang")) {
                    player.sendMessage(lang.tr(player, "commands.no-permission"));
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(lang.tr(player, "commands.lang.usage"));
                    return true;
                }

                // The code is stored lowercased, so "DE" and "de" select the same setting; nothing
                // here checks that a matching language file exists.
                String code = args[1].toLowerCase();
                lang.setPlayerLang(player, code);

                // direkt alle Items im Inventar neu taggen
                plugin.getDrinkManager().retagInventory(player);
                // Custom items are retagged right after the drinks, both while the new language is
                // already set.
                plugin.getCustomItemManager().retagInventory(player);

                // This reply is translated with the language just set, because setPlayerLang ran
                // before it.
                player.sendMessage(lang.tr(player, "commands.lang.set").replace("%lang%", code));
                return true;
            }

            sender.sendMessage("This command is player only.");
            return true;
        }

        // /thirst give <player> <itemId> [amount]
        if (sub.equals("give")) {

            if (!sender.hasPermission("thirst.give")) {
                if (sender instanceof Player p) {
                    p.sendMessage(lang.tr(p, "commands.no-permission"));
                } else {
                    sender.sendMessage("No permission.");
                }
                return true;
            }

            // The player name and item id are required; the amount in args[3] is optional.
            if (args.length < 3) {
                if (sender instanceof Player p) {
                    p.sendMessage("§cUsage: /thirst give <player> <itemId> [amount]");
                } else {
                    sender.sendMessage("Usage: /thirst give <player> <itemId> [amount]");
                }
                return true;
            }

            String targetName = args[1];
            // getPlayerExact only matches online players by their full name, so offline or partial
            // names stop here.
            Player target = Bukkit.getPlayerExact(targetName);
            if (target == null) {
                sender.sendMessage("§cPlayer not found: " + targetName);
                return true;
            }

            String itemId = args[2];
            int amount = 1;

            // A zero or negative amount falls back to 1, while text or a number beyond int range,
            // such as "abc" or "9999999999", throws NumberFormatException and aborts with an
            // error.
            if (args.length >= 4) {
                try {
                    amount = Integer.parseInt(args[3]);
                    if (amount <= 0) amount = 1;
                } catch (NumberFormatException e) {
                    sender.sendMessage("§cInvalid amount: " + args[3]);
                    return true;
                }
            }

            boolean success = giveThirstItem(target, itemId, amount);

            if (!success) {
                sender.sendMessage("§cUnknown itemId: " + itemId);
                return true;
            }

            // The confirmation goes to the sender, not the target, and shows the amount after the
            // fallback to 1.
            sender.sendMessage("§aGave §e" + amount + "§a of §e" + itemId + " §ato §e" + target.getName() + "§a.");
            return true;
        }

        // Unbekannter Subcommand
        if (sender instanceof Player p) {
            p.sendMessage(lang.tr(p, "commands.unknown-subcommand"));
        } else {
            sender.sendMessage("Unknown subcommand.");
        }
        return true;
    }

    /**
     * Generischer Give-Helper für alle itemIds:
     *  - Drinks
     *  - Alkoholgetränke
     *  - Custom Items
     */
    private boolean giveThirstItem(Player target, String itemId, int amount) {
        // Ids are looked up in lowercase, and the lookup order sets precedence: a non-alcoholic
        // drink wins over an alcoholic one with the same id, and both win over a custom item. The
        // method returns false only when all three lookups miss.
        itemId = itemId.toLowerCase();

        DrinkManager dm = plugin.getDrinkManager();
        CustomItemManager cm = plugin.getCustomItemManager();

        // 1) Drinks (alkoholfreie)
        DrinkDefinition drinkDef = dm.getDrinkDefinitionById(itemId);
        if (drinkDef != null) {
            // The item is built for the target, since createDrinkItem takes the receiving player.
            giveItemStack(target, dm.createDrinkItem(target, drinkDef), amount);
            return true;
        }

        // 1b) Alkoholgetränke
        DrinkDefinition alcoholDef = dm.getAlcoholDefinitionById(itemId);
        if (alcoholDef != null) {
            giveItemStack(target, dm.createDrinkItem(target, alcoholDef), amount);
            return true;
        }

        // 2) Custom Items
        ItemStack custom = cm.createCustomItem(target, itemId);
        if (custom != null) {
            giveItemStack(target, custom, amount);
            return true;
        }

        // Nicht gefunden
        return false;
    }

    /**
     * Hilfsmethode, um ItemStacks korrekt aufzustapeln / zu droppen.
     */
    private void giveItemStack(Player target, ItemStack base, int amount) {
        if (base == null) return;

        // The amount is split into stacks no larger than the item's max stack size; for example,
        // 150 of an item that stacks to 64 is given as 64, 64 and 22.
        int maxStack = base.getMaxStackSize();
        int remaining = amount;

        while (remaining > 0) {
            int stackAmount = Math.min(remaining, maxStack);
            // Each stack is a fresh clone, so setting its amount never changes base, which the
            // next pass clones again.
            ItemStack stack = base.clone();
            stack.setAmount(stackAmount);

            // addItem returns whatever did not fit, and those items are dropped at the player's
            // location, so a full inventory loses nothing.
            Map<Integer, ItemStack> leftover = target.getInventory().addItem(stack);
            for (ItemStack drop : leftover.values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), drop);
            }
            remaining -= stackAmount;
        }
    }
}
