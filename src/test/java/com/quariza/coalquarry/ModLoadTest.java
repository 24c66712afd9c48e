/*
 * Checks, in a game started by TestGame.start, that the mod's registries hold the expected counts
 * and that the quarry's item capability accepts coal from any side. It also checks that the five
 * network payloads survive encode and decode in their registered direction, that the border and
 * drill renderers emit the expected geometry, and that the JEI plugin adds info pages with
 * translated text. Several tests build a quarry over stone with TestGame.quarryOver and drive it
 * with game.tick.
 */
package com.quariza.coalquarry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.quariza.coalquarry.compat.jei.CoalQuarryJeiPlugin;

import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/** The mod loads in the host, and its capability, payloads, renderers and JEI plugin work. */
class ModLoadTest {

    /**
     * Counts only ids in the mod's namespace, so vanilla entries in the same registry leave the
     * totals alone.
     */
    private static long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(CoalQuarryMod.MOD_ID)).count();
    }

    @Test
    void registersEverythingAndTheCreativeTabListsAllItems() {
        TestGame.start();
        assertEquals(3, count(BuiltInRegistries.BLOCK));
        assertEquals(17, count(BuiltInRegistries.ITEM));
        assertEquals(3, count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(2, count(BuiltInRegistries.ENTITY_TYPE));
        assertEquals(4, count(BuiltInRegistries.MENU));
        List<ItemStack> tab = StandInGame.creativeTabItems(CoalQuarryMod.MOD_ID);
        // The distinct items in the tab must equal the 17 registered items, all under the mod's
        // namespace.
        assertEquals(17, tab.stream().map(ItemStack::getItem).distinct().count());
        assertTrue(tab.stream().allMatch(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace().equals("coalquarry")));
    }

    @Test
    void automationFillsTheFuelSlotFromAnySideWithCoalOnly() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        for (Direction side : Direction.values()) {
            IItemHandler handler = game.level().getCapability(Capabilities.ItemHandler.BLOCK, TestGame.QUARRY, side);
            // Every side's handler takes 2 coal into slot 0 and hands all 5 stone back.
            assertTrue(handler.insertItem(0, new ItemStack(Items.COAL, 2), false).isEmpty());
            assertEquals(5, handler.insertItem(0, new ItemStack(Items.STONE, 5), false).getCount());
        }
        // Six sides times 2 coal gives 12 in the fuel slot.
        assertEquals(12, quarry.getFuelInventory().getStackInSlot(0).getCount());
    }

    @Test
    void allFivePayloadsTravelThroughTheirCodecsOnlyTheWayTheyAreRegistered() {
        TestGame.start();
        BlockPos pos = new BlockPos(-5, 70, 123);
        // The four to-server kinds, with one direction left null so the codec must carry an absent
        // value.
        List<CustomPacketPayload> toServer = List.of(new SetOutputDirectionPayload(pos, Direction.WEST),
                new SetOutputDirectionPayload(pos, null), new OpenVoidFilterConfigPayload(pos),
                new ExecuteCommandPayload(pos, "stats"), new UpdateTerminalSettingsPayload(pos, (byte) 2, (byte) 3));
        // Five registrations: those four kinds plus TerminalOutputPayload.
        assertEquals(5, PayloadRegistrar.REGISTERED.size());
        for (CustomPacketPayload payload : toServer) {
            assertEquals(payload, roundTrip(payload));
            assertTrue(PayloadRegistrar.REGISTERED.get(payload.type().id()).toServer());
        }
        // Includes an empty line and a non-ASCII character, which must decode unchanged.
        TerminalOutputPayload output = new TerminalOutputPayload(pos, List.of("> help", "", "=== é ==="));
        assertEquals(output, roundTrip(output));
        // Sending this output toward the server must throw, which shows its registered direction
        // is enforced.
        assertThrows(IllegalStateException.class, () -> PacketDistributor.sendToServer(output));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(T payload) {
        // The codec is found by the payload's type id, the same key it was registered under.
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.REGISTERED.get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(net.minecraft.core.RegistryAccess.BUILT_IN);
        registration.codec().encode(buf, payload);
        T decoded = registration.codec().decode(buf);
        // No bytes may be left unread: the decoder must consume exactly what was written.
        assertEquals(0, buf.readableBytes());
        return decoded;
    }

    @Test
    void theBorderDrawsItsInstalledElementsAndTheDrillItsArmRodAndSpinningModel() {
        StandInGame game = TestGame.start();
        CoalQuarryDiggerBlockEntity quarry = TestGame.quarryOver(game, Blocks.STONE);
        TestGame.fuel(quarry, 64);
        game.tick(1);
        QuarryBorderEntity border = game.entities(QuarryBorderEntity.class).get(0);
        RenderType iron = RenderType.entityTranslucentCull(ResourceLocation.withDefaultNamespace("textures/block/iron_block.png"));
        // One tick in, the border exists but draws no iron yet.
        assertEquals(0, game.render(border, 0).vertices(iron).size());
        // Elements appear one per 15 ticks as 24-vertex boxes: 45 ticks give 3, and 75 more make
        // 8, which is 192 vertices.
        game.tick(15 * 3);
        assertEquals(3 * 24, game.render(border, 0).vertices(iron).size());
        game.tick(15 * 5);
        assertEquals(8 * 24, game.render(border, 0).vertices(iron).size());

        QuarryDrillEntity drill = game.entities(QuarryDrillEntity.class).get(0);
        RenderType model = RenderType.entityCutoutNoCull(ResourceLocation.fromNamespaceAndPath("coalquarry", "textures/entity/drill.png"));
        // Tick until BREAKING, the state in which the bit spins.
        while (drill.getDrillState() != QuarryDrillEntity.DrillState.BREAKING) {
            game.tick(1);
        }
        RecordingBufferSource breaking = game.render(drill, 0);
        game.tick(3);
        RecordingBufferSource later = game.render(drill, 0);
        assertEquals(breaking.vertices(model).size(), later.vertices(model).size());
        // Equal vertex counts but different positions three ticks apart show the rotation.
        assertNotEquals(breaking.vertices(model), later.vertices(model), "the bit spins while breaking");
        // Arm segments and bit, plus the rod down to the target
        int withRod = breaking.vertices(iron).size();
        // A client-side copy of the drill, rendered on its own, must emit the rod as well.
        List<RecordingBufferSource.Vertex> client = game.render(TestGame.clientCopy(drill), 0).vertices(iron);
        assertEquals(withRod, client.size(), "a client draws the rod too");
        // The rod is the last 24 iron vertices; its lowest y, relative to the drill, must be the
        // target's centre: a target at y 60 and a drill at y 70 give 60 + 0.5 - 70 = -9.5.
        double rodBottom = client.subList(withRod - 24, withRod).stream().mapToDouble(RecordingBufferSource.Vertex::y).min().orElseThrow();
        assertEquals(quarry.getCurrentTarget().getY() + 0.5 - drill.getY(), rodBottom, 1e-4, "down to the target's centre");
        drill.setTargetBlock(null);
        RecordingBufferSource idle = game.render(drill, 0);
        // Without a target the rod's 24 vertices go away, and a tick later the model is unchanged.
        assertEquals(withRod - 24, idle.vertices(iron).size());
        game.tick(1);
        assertEquals(idle.vertices(model), game.render(drill, 0).vertices(model), "no spin while idle");
    }

    @Test
    void theJeiPluginRegistersFourteenInfoPagesWithLangText() {
        TestGame.start();
        List<StandInGame.InfoPage> pages = StandInGame.runJeiPlugin(CoalQuarryJeiPlugin.class);
        assertEquals(14, pages.size());
        assertEquals(14, pages.stream().map(p -> p.stack().getItem()).distinct().count());
        for (StandInGame.InfoPage page : pages) {
            // The first line must be a translatable component whose key exists in the loaded
            // language.
            String key = ((MutableComponent) page.lines().get(0)).getKey();
            assertTrue(Language.getInstance().has(key), key);
        }
    }
}
