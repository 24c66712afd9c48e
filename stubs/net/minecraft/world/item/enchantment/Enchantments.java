// Stand-in for Minecraft 1.21.1's Enchantments: the keys the mod names, with their entries.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    private Enchantments() {}

    public static final ResourceKey<Enchantment> SILK_TOUCH = register("silk_touch");
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune");

    private static ResourceKey<Enchantment> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Puts a bare entry in a built-in registry; in the game, enchantments come from data
        // packs.
        Registry.register(BuiltInRegistries.ENCHANTMENT, id, new Enchantment(name));
        return ResourceKey.create(Registries.ENCHANTMENT, id);
    }

    public static void bootstrap() {}
}
