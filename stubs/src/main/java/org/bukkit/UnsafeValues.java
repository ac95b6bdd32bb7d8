// Stand-in for the game server's API: loads an advancement from its JSON, as the game's data pack
// loader would, and refuses bad JSON, an unknown parent or a missing title or criteria.
package org.bukkit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

import java.util.Map;
import java.util.Set;

import org.bukkit.advancement.Advancement;

public final class UnsafeValues {
    private final Server server;
    private final Map<NamespacedKey, Advancement> advancements;

    UnsafeValues(final Server server, final Map<NamespacedKey, Advancement> advancements) {
        this.server = server;
        this.advancements = advancements;
    }

    /** Null, with a console line, when the advancement is refused. */
    public Advancement loadAdvancement(final NamespacedKey key, final String json) {
        try {
            final JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (root.has("parent") && !advancements.containsKey(
                    NamespacedKey.fromString(root.get("parent").getAsString()))) {
                throw new JsonParseException("unknown parent " + root.get("parent").getAsString());
            }
            final String title = root.getAsJsonObject("display").get("title").getAsString();
            final Set<String> criteria = root.getAsJsonObject("criteria").keySet();
            if (criteria.isEmpty()) {
                throw new JsonParseException("no criteria");
            }
            final Advancement advancement = new Advancement(key, title, Set.copyOf(criteria));
            advancements.put(key, advancement);
            return advancement;
        } catch (final RuntimeException refused) {
            server.print("Could not load advancement " + key + ": " + refused.getMessage());
            return null;
        }
    }
}
