// Stand-in for the game server's API: a block that can be lit.
package org.bukkit.block.data;

public interface Lightable {
    boolean isLit();

    void setLit(boolean lit);
}
