/*
 * Checks that every resource the mod names can be found on the classpath and parses, and that its
 * screens and tooltips draw translated text rather than raw lang keys. The resource, json and png
 * helpers open a classpath file and fail the test at once if it is missing or unreadable.
 * renderAt, slotCentre and gui turn screen positions into hover points and collect every string
 * the game draws there, and assertNoRawKeys scans those strings. The first two tests build a
 * quarry through TestGame, open each screen and hover its buttons and slots. The third walks the
 * registries and checks mods.toml, blockstates, models, loot tables, the pickaxe tag and the
 * drill's geometry and animation.
 */
package com.quariza.coalquarry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The resources the code names exist and parse, and every screen and tooltip draws lang text. */
class ResourcesTest {
    /**
     * A match is one of the listed prefixes at a word boundary, a dot, then lowercase letters,
     * digits or underscores, so "tooltip.coalquarry" would match while "Output: Up" would not;
     * find() is used, so a key anywhere inside a longer string still counts.
     */
    private static final Pattern RAW_KEY =
            Pattern.compile("\\b(gui|container|tooltip|item|block|entity|itemGroup|jei)\\.[a-z0-9_]+");
    /**
     * Namespace "coalquarry" with this path is the same file png() loads from
     * "assets/coalquarry/..." further down, so the blit check and the pixel check concern one
     * sheet.
     */
    private static final ResourceLocation DIGGER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("coalquarry", "textures/gui/container/coal_quarry_digger.png");

    /**
     * A null stream means the class loader found no such file, and the assert turns that into a
     * failure that names the path. The caller owns the returned stream and must close it.
     */
    private static InputStream resource(String path) {
        InputStream in = ResourcesTest.class.getClassLoader().getResourceAsStream(path);
        assertNotNull(in, "missing resource " + path);
        return in;
    }

    /**
     * The stream is read as UTF-8 and closed by try-with-resources; getAsJsonObject throws if the
     * file's top level is not a JSON object.
     */
    private static JsonObject json(String path) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(resource(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * ImageIO.read returns null when no reader recognises the bytes, so the assert reports a
     * broken image by its path instead of failing later on a null.
     */
    private static BufferedImage png(String path) throws IOException {
        try (InputStream in = resource(path)) {
            BufferedImage image = ImageIO.read(in);
            assertNotNull(image, path + " is not an image");
            return image;
        }
    }

    /** Renders with the mouse at each point and gathers every string drawn. */
    private static List<String> renderAt(StandInGame game, int[]... points) {
        // The frame at (0, 0) gathers the labels that are always drawn; each extra point adds that
        // frame's texts, including any tooltip under the mouse. Duplicates are kept.
        List<String> texts = new ArrayList<>(game.render(0, 0).texts());
        for (int[] p : points) {
            texts.addAll(game.render(p[0], p[1]).texts());
        }
        return texts;
    }

    /**
     * Slot x and y are relative to the screen's GUI origin, so the origin is added and 8 more
     * centres the point on the 16-pixel slot: a slot at (8, 84) on a screen whose left edge is 125
     * is hovered at x 141.
     */
    private static int[] slotCentre(StandInGame game, int index) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) game.screen();
        Slot slot = screen.getMenu().getSlot(index);
        return new int[] {screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8};
    }

    /**
     * Offsets from TestGame.LEFT and TOP, which centre a 176 x 166 container, so these points are
     * only right on screens of that size, such as the digger's.
     */
    private static int[] gui(int x, int y) {
        return new int[] {TestGame.LEFT + x, TestGame.TOP + y};
    }

    /**
     * A drawn string that still holds a key means the text came from a key with no lang entry,
     * since untranslated components are drawn as their key.
     */
    private static void assertNoRawKeys(List<String> texts) {
        for (String text : texts) {
            assertTrue(!RAW_KEY.matcher(text).find(), "raw translation key drawn: " + text);
        }
    }

    @Test
    void theDiggerScreenBlitsItsTextureAndEveryLabelAndTooltipReadsTheLang() throws IOException {
        // Renders the digger screen with a full inventory and an installed filter and radius
        // module, and checks its texture and every label and tooltip.
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        List<ItemStack> modItems = StandInGame.creativeTabItems(CoalQuarryMod.MOD_ID);
        // Each creative-tab item goes to main inventory index 9 onward, which appears as digger
        // menu slots 7 onward, so hovering those slots later shows every mod item's tooltip.
        for (int i = 0; i < modItems.size(); i++) {
            game.player().getInventory().setItem(9 + i, modItems.get(i).copy());
        }
        // Border installed, then fuel gone and a radius module queues surface blocks: the coal warning shows
        TestGame.fuel(quarry, 64);
        // With fuel in place the quarry runs for 130 ticks before the fuel slot is emptied below.
        game.tick(130);
        quarry.getFuelInventory().setStackInSlot(0, ItemStack.EMPTY);
        // A row of stone at y -60, one layer above the quarry, across x -3..3 at z -4 inside the
        // grid.
        for (int x = -3; x <= 3; x++) {
            game.level().setBlock(new BlockPos(x, -60, -4), Blocks.STONE.defaultBlockState(), 3);
        }
        // Module slots 0 and 1 are filled directly on the block entity rather than through the
        // menu.
        quarry.getModuleInventory().setStackInSlot(0, new ItemStack(CoalQuarryMod.RADIUS_MODULE_1.get()));
        quarry.getModuleInventory().setStackInSlot(1, new ItemStack(CoalQuarryMod.VOID_FILTER_MODULE.get()));
        // The warning state is confirmed before the screen opens, so "Needs coal or charcoal" is
        // expected among the drawn texts.
        assertTrue(quarry.needsMoreCoal());

        game.use(TestGame.QUARRY);
        assertInstanceOf(CoalQuarryDiggerScreen.class, game.screen());
        game.click(TestGame.LEFT + 150, TestGame.TOP + 33); // output up
        GuiGraphics frame = game.render(0, 0);
        // The frame must blit the digger texture, and its pixel at GUI origin + 3 must equal pixel
        // (3, 3) of the sheet, which holds only when the background is drawn from the sheet's
        // top-left corner with no offset.
        assertTrue(frame.blits().contains(DIGGER_TEXTURE));
        BufferedImage texture = png("assets/coalquarry/textures/gui/container/coal_quarry_digger.png");
        assertEquals(256, texture.getWidth(), "the screen blits from a 256 x 256 sheet");
        assertEquals(texture.getRGB(3, 3), frame.pixelAt(TestGame.LEFT + 3, TestGame.TOP + 3));

        // Hover points over the digger's buttons and labels in GUI coordinates, plus menu slots 1
        // and 2, which hold the two installed modules.
        List<int[]> points = new ArrayList<>(List.of(gui(150, 33), gui(138, 45), gui(162, 45), gui(117, 44),
                gui(143, 65), gui(88, 26), slotCentre(game, 1), slotCentre(game, 2)));
        for (int i = 0; i < modItems.size(); i++) {
            points.add(slotCentre(game, 7 + i));
        }
        // Every point adds its own frame, so each tooltip is collected separately.
        List<String> texts = renderAt(game, points.toArray(int[][]::new));
        assertNoRawKeys(texts);
        // Labels, button tooltips, status lines and item tooltips all have to appear word for
        // word.
        for (String expected : List.of("Coal Quarry Digger", "Inventory", "14x14", "Output: Up", "Current output side",
                "Output: Left", "Output: Right", "Mining progress", "Idle", "Configure void filter",
                "Needs coal or charcoal", "Radius Module II", "Area: +21 blocks per side", "Fortune Module III",
                "Silk Touch Module", "Sneak and use to configure", "Quarry Computer", "XP Collector")) {
            assertTrue(texts.contains(expected), expected + " not in " + texts);
        }
    }

    @Test
    void theComputerFilterAndXpCollectorScreensDrawLangText() {
        // Opens the quarry computer, XP collector and void filter screens in turn and gathers all
        // their text for one raw-key check at the end.
        StandInGame game = TestGame.start();
        TestGame.quarryOver(game, Blocks.STONE);
        // The computer goes beside the quarry at x 2, near the player that TestGame.start places
        // at (0.5, -61, 2.5).
        BlockPos computer = new BlockPos(2, -61, 1);
        game.place(computer, CoalQuarryMod.QUARRY_COMPUTER_BLOCK.get(), Direction.NORTH);
        game.use(computer);
        assertInstanceOf(QuarryComputerScreen.class, game.screen());
        AbstractContainerScreen<?> terminal = (AbstractContainerScreen<?>) game.screen();
        List<String> texts = renderAt(game);
        // The sum lands at guiLeft + 288 and guiTop + 11 on the terminal's own origin, which is
        // read from the screen because it is not laid out like a 176 x 166 container.
        game.click(terminal.getGuiLeft() + 300 - 2 - 16 + 6, terminal.getGuiTop() + 2 + 3 + 6); // settings
        // The settings page is rendered after the click, so "Color Theme:" can only come from the
        // page the click opened.
        texts.addAll(renderAt(game));
        assertTrue(texts.contains("Color Theme:"), texts.toString());
        // Closing the container before the next use lets the next block open its own menu.
        game.player().closeContainer();

        BlockPos collector = new BlockPos(-2, -61, 1);
        game.place(collector, CoalQuarryMod.XP_COLLECTOR_BLOCK.get(), Direction.NORTH);
        game.use(collector);
        assertInstanceOf(XPCollectorScreen.class, game.screen());
        List<String> xp = renderAt(game);
        // A fresh collector draws its title, an empty XP count out of 1000 and the inventory
        // label.
        assertTrue(xp.containsAll(List.of("XP Collector", "XP: 0 / 1000", "Inventory")), xp.toString());
        texts.addAll(xp);
        game.player().closeContainer();

        game.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CoalQuarryMod.VOID_FILTER_MODULE.get()));
        game.player().setShiftKeyDown(true);
        // A sneaking use of the held module opens the filter screen, the same path VoidFilterTest
        // covers.
        game.useItem();
        assertInstanceOf(VoidFilterScreen.class, game.screen());
        // Absolute points on the filter screen, whose origin is (125, 42): the mode button and the
        // centre of filter slot 3, matching VoidFilterTest.filterSlot(3).
        int[] mode = {125 + 134 + 5, 42 + 4 + 5};
        int[] lastSlot = {125 + 70 + 18 + 9, 42 + 18 + 18 + 9};
        // Menu slot 27 comes after the 27 main-inventory slots and supplies the held module's
        // tooltip lines, "Void Filter Module" and "Filter slots: 4".
        List<String> filter = renderAt(game, mode, lastSlot, slotCentre(game, 27));
        game.click(lastSlot[0], lastSlot[1]); // takes the fourth item out
        // After the last slot is emptied and the mode toggled, the second pass shows the whitelist
        // lines and the "Empty slot" tooltip.
        game.click(mode[0], mode[1]);
        filter.addAll(renderAt(game, mode, lastSlot));
        for (String expected : List.of("Void Filter", "Inventory", "Mode: Blacklist", "Listed items are voided",
                "Mode: Whitelist", "Only listed items are kept", "Empty slot", "Void Filter Module", "Filter slots: 4")) {
            assertTrue(filter.contains(expected), expected + " not in " + filter);
        }
        texts.addAll(filter);
        assertNoRawKeys(texts);
    }

    @Test
    void theModsTomlBlockstatesModelsLootTablesTagAndDrillFilesParseAndNameTheRightIds() throws IOException {
        // Starting the game registers the mod, so the registry walks below see its blocks and
        // items.
        TestGame.start();
        String toml = new String(resource("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        // (?s) lets .* cross line breaks, so the file must contain a [[mods]] header followed on
        // the next line by modId = "coalquarry".
        assertTrue(toml.matches("(?s).*\\[\\[mods]]\\s*\\n\\s*modId\\s*=\\s*\"coalquarry\".*"), toml);

        Set<String> needPickaxe = new HashSet<>();
        // Only blocks in the coalquarry namespace are checked, and each must have a blockstate,
        // model, textures and loot table named after its registry path.
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (!id.getNamespace().equals("coalquarry")) continue;
            Block block = BuiltInRegistries.BLOCK.get(id);
            String name = id.getPath();
            JsonObject variants = json("assets/coalquarry/blockstates/" + name + ".json").getAsJsonObject("variants");
            Set<String> keys = new HashSet<>();
            // Expected variant keys are one per property value: a four-value facing property gives
            // "facing=north" and three more, and a block with no properties expects the single ""
            // variant.
            for (Property<?> property : block.getStateDefinition().getProperties()) {
                for (Object value : property.getPossibleValues()) {
                    keys.add(property.getName() + "=" + value);
                }
            }
            assertEquals(keys.isEmpty() ? Set.of("") : keys, variants.keySet(), name);
            for (var variant : variants.entrySet()) {
                // Every variant of a block must point at that block's own model.
                assertEquals("coalquarry:block/" + name, variant.getValue().getAsJsonObject().get("model").getAsString());
            }
            for (var texture : json("assets/coalquarry/models/block/" + name + ".json").getAsJsonObject("textures").entrySet()) {
                // A texture id such as "coalquarry:block/digger_side" resolves to
                // assets/coalquarry/textures/block/digger_side.png, which must load as an image.
                ResourceLocation tex = ResourceLocation.parse(texture.getValue().getAsString());
                png("assets/" + tex.getNamespace() + "/textures/" + tex.getPath() + ".png");
            }
            JsonObject loot = json("data/coalquarry/loot_table/blocks/" + name + ".json");
            assertEquals("minecraft:block", loot.get("type").getAsString());
            // The first entry of the first pool must name the block itself, so the block drops
            // itself.
            assertEquals(id.toString(), loot.getAsJsonArray("pools").get(0).getAsJsonObject().getAsJsonArray("entries")
                    .get(0).getAsJsonObject().get("name").getAsString());
            // Blocks that require the correct tool are gathered, and each must be in the vanilla
            // pickaxe tag or it would drop nothing when mined.
            if (block.properties().requiresCorrectTool()) needPickaxe.add(id.toString());
        }
        Set<String> tagged = new HashSet<>();
        json("data/minecraft/tags/block/mineable/pickaxe.json").getAsJsonArray("values").forEach(v -> tagged.add(v.getAsString()));
        assertTrue(tagged.containsAll(needPickaxe), "blocks that need a pickaxe to drop: " + needPickaxe + " tag: " + tagged);

        // Each coalquarry item model either names a layer0 texture that must exist or has the
        // block model of the same name as its parent.
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (!id.getNamespace().equals("coalquarry")) continue;
            JsonObject model = json("assets/coalquarry/models/item/" + id.getPath() + ".json");
            if (model.has("textures")) {
                ResourceLocation tex = ResourceLocation.parse(model.getAsJsonObject("textures").get("layer0").getAsString());
                png("assets/" + tex.getNamespace() + "/textures/" + tex.getPath() + ".png");
            } else {
                assertEquals("coalquarry:block/" + id.getPath(), model.get("parent").getAsString());
            }
        }

        // The drill: its geometry's texture size is the texture's, and the spin animation moves its bones
        JsonObject geometry = json("assets/coalquarry/geo/drill.geo.json").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        BufferedImage drill = png("assets/coalquarry/textures/entity/drill.png");
        // The geometry's declared texture size must equal the PNG's, since UVs in the geometry are
        // given in those units.
        assertEquals(drill.getWidth(), geometry.getAsJsonObject("description").get("texture_width").getAsInt());
        assertEquals(drill.getHeight(), geometry.getAsJsonObject("description").get("texture_height").getAsInt());
        Set<String> bones = new HashSet<>();
        for (JsonElement bone : geometry.getAsJsonArray("bones")) bones.add(bone.getAsJsonObject().get("name").getAsString());
        JsonObject spin = json("assets/coalquarry/animations/drill.animation.json").getAsJsonObject("animations")
                .getAsJsonObject("animation.drill.spin");
        // Every bone the spin animation drives must exist in the geometry; extra bones that do not
        // move are allowed.
        assertTrue(bones.containsAll(spin.getAsJsonObject("bones").keySet()), bones.toString());
    }
}
