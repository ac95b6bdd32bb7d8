/*
 * Builds a mode-dependent set of advancement definitions, loads each one into the server as
 * advancement JSON under the plugin's namespace, then grants them on demand. The constructor
 * chooses titles, descriptions and icons depending on whether the plugin runs in CLASSIC mode.
 * register must run before grant, because grant does nothing for an advancement the server does
 * not know. BEHIND_YOU is the root: it carries the tab background, and every other entry names it
 * as parent. Each criterion uses the impossible trigger, so progress comes only from grant.
 */
package com.zalbenor.stillbehindyou.paper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;

public final class AdvancementManager {
    /**
     * These ids become the key path under the plugin's namespace. Not every id is defined in every
     * mode, so grant finds no advancement for the ones left out.
     */
    public static final String BEHIND_YOU = "behind_you";
    public static final String OFFICE_PARTY = "office_party";
    public static final String CORPORATE_RETREAT = "corporate_retreat";
    public static final String SUPPORT_GROUP = "structural_support_group";
    public static final String URBAN_SPRAWL = "urban_sprawl";
    public static final String CLEARLY_ATTACHED = "clearly_attached";
    public static final String OPEN_FLOOR_PLAN = "open_floor_plan";
    public static final String ROOTLESS_AMBITION = "rootless_ambition";
    public static final String CURRENT_ADDRESS = "current_address";
    public static final String HOT_PURSUIT = "hot_pursuit";
    public static final String MOBILE_HOME = "mobile_home";
    public static final String MOVING_COMPANY = "moving_company";
    public static final String DINNER_TO_GO = "dinner_to_go";
    public static final String RUSH_ORDER = "rush_order";
    public static final String FOLLOWED_HERE = "followed_you_here";
    public static final String SERVED = "you_have_been_served";
    private final PlacedPursuitPlugin plugin;
    /**
     * Insertion order matters: register walks this map in order, so BEHIND_YOU, defined first, is
     * loaded before the children that name it as parent.
     */
    private final Map<String, Definition> definitions = new LinkedHashMap<>();

    public AdvancementManager(PlacedPursuitPlugin plugin) {
        this.plugin = plugin;
        // The mode is read once, so the definitions reflect the mode at construction. CLASSIC gets
        // workstation wording plus the smoker and blast-furnace entries; other modes get the eight
        // block-themed entries instead.
        boolean classic = plugin.mode() == PursuitMode.CLASSIC;
        define(BEHIND_YOU, "Behind You", classic ? "Your first workstation has learned to walk." : "Your first block has learned to walk.", classic ? Material.CRAFTING_TABLE : Material.COBBLESTONE);
        define(OFFICE_PARTY, "Office Party", classic ? "Own eight workstation followers." : "Eight placed blocks have joined the chase.", Material.CAKE);
        define(CORPORATE_RETREAT, "Corporate Retreat", classic ? "Own sixteen workstation followers." : "Sixteen colleagues are following you home.", Material.LEAD);
        if (classic) {
            define(DINNER_TO_GO, "Dinner To Go", "Relocate a lit smoker without interrupting dinner.", Material.SMOKER);
            define(RUSH_ORDER, "Rush Order", "Relocate a lit blast furnace mid-job.", Material.BLAST_FURNACE);
        } else {
            define(SUPPORT_GROUP, "Structural Support Group", "Sixty-four blocks refuse to let go.", Material.BRICKS);
            define(URBAN_SPRAWL, "Urban Sprawl", "Two hundred and fifty-six mobile planning violations.", Material.GRASS_BLOCK);
            define(CLEARLY_ATTACHED, "Clearly Attached", "Relocate some glass.", Material.GLASS);
            define(OPEN_FLOOR_PLAN, "Open Floor Plan", "Take a door for a walk.", Material.OAK_DOOR);
            define(ROOTLESS_AMBITION, "Rootless Ambition", "A plant abandons the soil it knew.", Material.OAK_SAPLING);
            define(CURRENT_ADDRESS, "Current Address", "Your water source has forwarding instructions.", Material.WATER_BUCKET);
            define(HOT_PURSUIT, "Hot Pursuit", "Lava has entered the relationship.", Material.LAVA_BUCKET);
            define(MOBILE_HOME, "Mobile Home", "Move a bed without a mortgage.", Material.RED_BED);
        }
        define(MOVING_COMPANY, "Moving Company", "Move a joined chest without losing its luggage.", Material.CHEST);
        define(FOLLOWED_HERE, "They Followed You Here", "A block pursues you into another dimension.", Material.ENDER_EYE);
        define(SERVED, "You Have Been Served", "Successfully serve a consumable Restraining Order.", Material.PAPER);
    }

    private void define(String id, String title, String description, Material icon) {
        definitions.put(id, new Definition(title, description, icon));
    }

    /**
     * A key the server already knows is skipped, so calling this again leaves loaded advancements
     * as they are, even if their definition text now differs.
     */
    public void register() {
        for (Map.Entry<String, Definition> entry : definitions.entrySet()) {
            NamespacedKey key = key(entry.getKey());
            if (Bukkit.getAdvancement(key) != null) continue;
            Definition definition = entry.getValue();
            // Only the root omits a parent. For the others the parent is the full namespaced key,
            // such as <namespace>:behind_you, followed by a comma so it can precede the display
            // object.
            String parent = entry.getKey().equals(BEHIND_YOU) ? "" : "\"parent\":\"" + key(BEHIND_YOU) + "\",";
            String background = entry.getKey().equals(BEHIND_YOU) ? "\"background\":\"minecraft:textures/gui/advancements/backgrounds/stone.png\"," : "";
            // Title and description pass through escape to keep the JSON valid. The icon is the
            // material's namespaced key, and the single criterion "earned" can only be met by
            // awarding it in code.
            String json = "{" + parent + "\"display\":{\"icon\":{\"id\":\"" + definition.icon().getKey() + "\"},\"title\":\"" + escape(definition.title()) + "\",\"description\":\"" + escape(definition.description()) + "\"," + background + "\"frame\":\"task\",\"show_toast\":true,\"announce_to_chat\":true,\"hidden\":false},\"criteria\":{\"earned\":{\"trigger\":\"minecraft:impossible\"}}}";
            Bukkit.getUnsafe().loadAdvancement(key, json);
        }
    }

    /**
     * Awards every criterion still remaining, which completes the advancement. If the player
     * already has it, the remaining list is empty and nothing happens.
     */
    public void grant(Player player, String id) {
        Advancement advancement = Bukkit.getAdvancement(key(id));
        if (advancement == null) return;
        for (String criterion : player.getAdvancementProgress(advancement).getRemainingCriteria()) {
            player.getAdvancementProgress(advancement).awardCriteria(criterion);
        }
    }

    private NamespacedKey key(String id) {
        return new NamespacedKey(plugin, id);
    }

    /**
     * Backslashes must be doubled before quotes are escaped. In the reverse order, a"b would first
     * become a\"b and then a\\"b, which ends the JSON string early.
     */
    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Display data for one advancement, held until register turns it into JSON.
     */
    private record Definition(String title, String description, Material icon) {}
}
