/*
 * Computes where the follower with a given index stands in a triangular formation behind a player,
 * aligned to the player's nearest cardinal facing and level with the player's block.
 */
package com.zalbenor.stillbehindyou.paper;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public final class Formation {
    private Formation() {}

    public static Location target(Player player, int index, int stillDistance) {
        BlockFace forward = cardinal(player.getLocation().getYaw());
        BlockFace right = rightOf(forward);
        int row = 1;
        int first = 0;
        // Rows grow by one: row 1 holds index 0, row 2 holds 1-2, and row 3 holds 3-5. For
        // example, index 4 gives row 3, first 3, slot 1 and lateral 0, which is centred,
        // stillDistance+3 blocks back.
        while (index >= first + row) {
            first += row;
            row++;
        }
        int slot = index - first;
        int lateral = slot * 2 - (row - 1);
        int behind = stillDistance + row;
        Location base = player.getLocation().getBlock().getLocation();
        return base.add(
                -forward.getModX() * behind + right.getModX() * lateral,
                0,
                -forward.getModZ() * behind + right.getModZ() * lateral);
    }

    private static BlockFace cardinal(float yaw) {
        // Yaw 0 maps to south, and each further 90 degrees turns west, north, then east. floorMod
        // keeps negative yaw in range: -90 rounds to -1, which maps to 3, east.
        return switch (Math.floorMod(Math.round(yaw / 90.0f), 4)) {
            case 0 -> BlockFace.SOUTH;
            case 1 -> BlockFace.WEST;
            case 2 -> BlockFace.NORTH;
            default -> BlockFace.EAST;
        };
    }

    private static BlockFace rightOf(BlockFace face) {
        return switch (face) {
            case NORTH -> BlockFace.EAST;
            case EAST -> BlockFace.SOUTH;
            case SOUTH -> BlockFace.WEST;
            default -> BlockFace.NORTH;
        };
    }
}
