// Stand-in for the game server's API: the foot or head of a bed.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class Bed extends BlockData {
    private boolean head;

    public Bed(final Material material) {
        super(material);
    }

    public void setHead(final boolean head) {
        this.head = head;
    }

    @Override
    protected String state() {
        return head ? "part=head" : "part=foot";
    }
}
