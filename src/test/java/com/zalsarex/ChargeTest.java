/*
 * Covers how charges are shown, lost and bounded: the action bar for a held upgraded tool, the
 * share lost on death, the upgraded totem's effect on resurrection, and ChargeManager's set, add
 * and use calls within 0 to 25000.
 */
package com.zalsarex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsarex.charge.ChargeManager;

import java.io.IOException;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ChargeTest extends PluginTestBase {

    /**
     * Items dropped on death, in the order the world lists them; the death test reads the pickaxe
     * at 0 and the axe at 1.
     */
    private ItemStack dropped(int index) {
        return world.getItems().get(index).getItemStack();
    }

    @Test
    void actionBarShowsEnabledToolInEitherHand() {
        // 12500 of 25000 shows 50% and 2500 shows 10%; the admin's axe sits only in the off hand
        // and is still reported.
        give(steve, "pickaxe", 12500);
        ItemStack axe = give(admin, "axe", 2500);
        admin.getInventory().setItemInMainHand(null);
        admin.getInventory().setItemInOffHand(axe);
        server.tick(1);
        String steveBar = steve.getActionBars().get(0);
        assertTrue(steveBar.contains("3x3 Mining"), steveBar);
        assertTrue(steveBar.contains(String.format("Charges: %,d/%,d (50%%)", 12500, 25000)), steveBar);
        String adminBar = admin.getActionBars().get(0);
        assertTrue(adminBar.contains("Timber"), adminBar);
        assertTrue(adminBar.contains(String.format("Charges: %,d/%,d (10%%)", 2500, 25000)), adminBar);

        // After rt off, 20 ticks pass without any action bar sent to Steve.
        server.dispatch(steve, "rt off");
        steve.getActionBars().clear();
        server.tick(20);
        assertEquals(List.of(), steve.getActionBars());
    }

    @Test
    void deathCostsAQuarterRoundedUpUnlessSwitchedOff() throws IOException {
        // A quarter is rounded up per tool: 101 loses 26 to reach 75 and 5 loses 2 to reach 3, 28
        // in total.
        give(steve, "pickaxe", 101);
        give(steve, "axe", 5);
        assertTrue(steve.damageLethal());
        assertEquals(75, charges(dropped(0)));
        assertEquals(3, charges(dropped(1)));
        assertTrue(last(steve).endsWith("You died: your upgraded tools lost 28 charges (25%)."), last(steve));

        // With keepInventory the shovel stays with the admin and still loses a quarter: 8 becomes
        // 6.
        world.setKeepInventory(true);
        ItemStack kept = give(admin, "shovel", 8);
        admin.damageLethal();
        assertEquals(6, charges(kept));
        assertTrue(last(admin).endsWith("lost 2 charges (25%)."), last(admin));

        // With the setting off, the kept shovel stays at 6 and no message is added.
        editConfig("lose-charges-on-death: true", "lose-charges-on-death: false");
        server.dispatch(server.getConsoleSender(), "rt reload");
        int messages = admin.getMessages().size();
        admin.damageLethal();
        assertEquals(6, charges(kept));
        assertEquals(messages, admin.getMessages().size());
    }

    @Test
    void architectsTotemInAHandStopsResurrection() {
        // The upgraded totem is a player head; while a hand holds it, a plain totem in the other
        // hand does not prevent death, tried both ways round.
        assertEquals(Material.PLAYER_HEAD, give(steve, "totem", 100).getType());
        steve.getInventory().setItemInOffHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        assertTrue(steve.damageLethal());

        admin.getInventory().setItemInOffHand(give(admin, "totem", 100));
        admin.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        assertTrue(admin.damageLethal());

        // A plain totem in the main hand now saves Steve and is used up.
        steve.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        assertFalse(steve.damageLethal());
        assertTrue(steve.getInventory().getItemInMainHand().getType().isAir(), "the totem was used up");
    }

    @Test
    void chargesStayBetweenZeroAndMaximum() {
        ChargeManager chargeManager = plugin.getChargeManager();
        // Negative amounts clamp to 0 and too-large ones to 25000.
        assertEquals(0, charges(give(admin, "pickaxe", -5)));
        ItemStack tool = give(steve, "pickaxe", 99999);
        assertEquals(25000, charges(tool));
        chargeManager.setCharges(tool, 24900);
        // addCharges returns what it actually added: from 24900, 250 is cut to 100, and at the
        // maximum it adds 0.
        assertEquals(100, chargeManager.addCharges(tool, 250));
        assertEquals(25000, charges(tool));
        assertEquals(0, chargeManager.addCharges(tool, 250));
        assertEquals(25000, charges(tool));
    }

    @Test
    void useChargesRefusesWhenTooFew() {
        ChargeManager chargeManager = plugin.getChargeManager();
        ItemStack tool = give(steve, "pickaxe", 5);
        // Asking for more than the tool holds fails without spending; asking for exactly what it
        // holds leaves 0.
        assertFalse(chargeManager.useCharges(tool, 6));
        assertEquals(5, charges(tool));
        assertTrue(chargeManager.useCharges(tool, 5));
        assertEquals(0, charges(tool));
    }
}
