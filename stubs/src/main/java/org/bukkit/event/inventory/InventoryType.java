// Stand-in for the game server's API: kinds of inventory; CRAFTING and CREATIVE are a player's own.
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, BARREL, FURNACE, SMOKER, BLAST_FURNACE, CRAFTING, CREATIVE, PLAYER }
