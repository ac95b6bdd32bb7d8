// Stand-in for the game server's API: a furnace, smoker or blast furnace, lit or not.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Lightable;

public final class Furnace extends BlockData implements Lightable {
    private boolean lit;

    public Furnace(final Material material) {
        super(material);
    }

    @Override
    public boolean isLit() {
        return lit;
    }

    @Override
    public void setLit(final boolean lit) {
        this.lit = lit;
    }

    @Override
    protected String state() {
        return "lit=" + lit;
    }
}
