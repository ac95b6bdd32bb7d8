// Stand-in for the game server's API: a mutable 3D vector; each operation changes it and returns it.
package org.bukkit.util;

/**
 * Unlike Bukkit's Vector, equals and hashCode are not overridden, so two vectors with the same
 * coordinates are not equal.
 */
public final class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector add(final Vector other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    public Vector subtract(final Vector other) {
        return add(other.clone().multiply(-1));
    }

    public Vector multiply(final double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public double dot(final Vector other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public double lengthSquared() {
        return dot(this);
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public Vector normalize() {
        return multiply(1 / length());
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
