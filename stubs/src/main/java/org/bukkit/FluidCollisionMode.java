// Stand-in for the game server's API: whether a ray trace stops at fluids (the stand-in's never do).
package org.bukkit;

public enum FluidCollisionMode { NEVER }
