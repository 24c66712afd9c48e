/*
 * Registers the mod's blocks, block items and module items through two deferred registers. The
 * constructor attaches those registers, plus the menu, block entity, entity and creative tab
 * registers, to the mod event bus. It also adds two listeners: one exposes the digger block
 * entity's fuel inventory as an item-handler capability, and the other registers five network
 * payloads, four client-to-server and one server-to-client. The static fields are only handles;
 * the objects behind them exist once the registers fire during loading, so their get() calls
 * belong after registration.
 */
package com.quariza.coalquarry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(CoalQuarryMod.MOD_ID)
public class CoalQuarryMod {
    /**
     * Namespace passed to every register and payload id in these files, so each id here reads
     * "coalquarry:<name>".
     */
    public static final String MOD_ID = "coalquarry";

    /**
     * Deferred until the constructor calls register(modBus); until then, the entries below are
     * only names paired with factories.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);

    // Coal Quarry Digger Block
    public static final DeferredBlock<CoalQuarryDiggerBlock> COAL_QUARRY_DIGGER_BLOCK = BLOCKS.registerBlock(
            "coal_quarry_digger_block",
            CoalQuarryDiggerBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(4.0f)
    );

    /**
     * Takes the same name as the block, so the block and its item share one registry id; the
     * BlockItem gets default item properties.
     */
    public static final DeferredItem<BlockItem> COAL_QUARRY_DIGGER_ITEM = ITEMS.registerSimpleBlockItem(
            "coal_quarry_digger_block",
            COAL_QUARRY_DIGGER_BLOCK
    );

    // Quarry Computer Block
    public static final DeferredBlock<QuarryComputerBlock> QUARRY_COMPUTER_BLOCK = BLOCKS.registerBlock(
            "quarry_computer",
            QuarryComputerBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5f)
                    .requiresCorrectToolForDrops()
    );

    /**
     * Same id as the computer block, so placing this item places that block.
     */
    public static final DeferredItem<BlockItem> QUARRY_COMPUTER_ITEM = ITEMS.registerSimpleBlockItem(
            "quarry_computer",
            QUARRY_COMPUTER_BLOCK
    );

    // Quarry Module Items - Radius
    public static final DeferredItem<RadiusModuleItem> RADIUS_MODULE_1 = ITEMS.register(
            "radius_module_1",
            () -> new RadiusModuleItem(1, new Item.Properties())
    );

    /**
     * The int passed to each module constructor is its tier; the registered tiers run from 1 to 3.
     */
    public static final DeferredItem<RadiusModuleItem> RADIUS_MODULE_2 = ITEMS.register(
            "radius_module_2",
            () -> new RadiusModuleItem(2, new Item.Properties())
    );

    public static final DeferredItem<RadiusModuleItem> RADIUS_MODULE_3 = ITEMS.register(
            "radius_module_3",
            () -> new RadiusModuleItem(3, new Item.Properties())
    );

    // Quarry Module Items - Speed
    public static final DeferredItem<SpeedModuleItem> SPEED_MODULE_1 = ITEMS.register(
            "speed_module_1",
            () -> new SpeedModuleItem(1, new Item.Properties())
    );

    /**
     * Tier 2 of the speed module; tier 1 and tier 3 differ only in the int passed.
     */
    public static final DeferredItem<SpeedModuleItem> SPEED_MODULE_2 = ITEMS.register(
            "speed_module_2",
            () -> new SpeedModuleItem(2, new Item.Properties())
    );

    public static final DeferredItem<SpeedModuleItem> SPEED_MODULE_3 = ITEMS.register(
            "speed_module_3",
            () -> new SpeedModuleItem(3, new Item.Properties())
    );

    // Quarry Module Items - Silk Touch
    public static final DeferredItem<SilkTouchModuleItem> SILK_TOUCH_MODULE = ITEMS.register(
            "silk_touch_module",
            () -> new SilkTouchModuleItem(new Item.Properties())
    );

    // Quarry Module Items - Fortune
    public static final DeferredItem<FortuneModuleItem> FORTUNE_MODULE_1 = ITEMS.register(
            "fortune_module_1",
            () -> new FortuneModuleItem(1, new Item.Properties())
    );

    /**
     * Fortune tier 2; FortuneModuleItem keeps the highest installed tier rather than summing
     * tiers.
     */
    public static final DeferredItem<FortuneModuleItem> FORTUNE_MODULE_2 = ITEMS.register(
            "fortune_module_2",
            () -> new FortuneModuleItem(2, new Item.Properties())
    );

    public static final DeferredItem<FortuneModuleItem> FORTUNE_MODULE_3 = ITEMS.register(
            "fortune_module_3",
            () -> new FortuneModuleItem(3, new Item.Properties())
    );

    // Quarry Module Items - Fuel Efficiency
    public static final DeferredItem<FuelEfficiencyModuleItem> FUEL_EFFICIENCY_MODULE_1 = ITEMS.register(
            "fuel_efficiency_module_1",
            () -> new FuelEfficiencyModuleItem(1, new Item.Properties())
    );

    /**
     * Fuel efficiency tier 2, which FuelEfficiencyModuleItem maps to a 2.0x multiplier.
     */
    public static final DeferredItem<FuelEfficiencyModuleItem> FUEL_EFFICIENCY_MODULE_2 = ITEMS.register(
            "fuel_efficiency_module_2",
            () -> new FuelEfficiencyModuleItem(2, new Item.Properties())
    );

    public static final DeferredItem<FuelEfficiencyModuleItem> FUEL_EFFICIENCY_MODULE_3 = ITEMS.register(
            "fuel_efficiency_module_3",
            () -> new FuelEfficiencyModuleItem(3, new Item.Properties())
    );

    // Quarry Module Items - Void Filter
    public static final DeferredItem<VoidFilterModuleItem> VOID_FILTER_MODULE = ITEMS.register(
            "void_filter_module",
            () -> new VoidFilterModuleItem(new Item.Properties())
    );

    // XP Collector Block
    public static final DeferredBlock<XPCollectorBlock> XP_COLLECTOR_BLOCK = BLOCKS.registerBlock(
            "xp_collector_block",
            XPCollectorBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(3.5f)
                    .requiresCorrectToolForDrops()
                    .lightLevel(state -> 4)
    );

    /**
     * Shares the "xp_collector_block" id with the block above.
     */
    public static final DeferredItem<BlockItem> XP_COLLECTOR_ITEM = ITEMS.registerSimpleBlockItem(
            "xp_collector_block",
            XP_COLLECTOR_BLOCK
    );

    /**
     * NeoForge passes the mod event bus to this constructor; each register must be attached here,
     * before registry events fire, or its entries never exist.
     */
    public CoalQuarryMod(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        MenuTypeInit.MENUS.register(modBus);
        BlockEntityTypeInit.BLOCK_ENTITIES.register(modBus);
        EntityTypeInit.ENTITIES.register(modBus);
        CreativeTabInit.register(modBus);

        // addListener subscribes each method by the event type of its parameter, so these two
        // methods run when the capability and payload events fire.
        modBus.addListener(this::registerCapabilities);
        modBus.addListener(this::registerPayloads);

        System.out.println("[CoalQuarry] Mod initialized");
    }

    @SubscribeEvent
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so a query from any face gets the same fuel inventory; the
        // block entity type is resolved with get() inside the event because registration has
        // finished by then.
        event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            BlockEntityTypeInit.COAL_QUARRY_DIGGER_BLOCK_ENTITY.get(),
            (blockEntity, side) -> blockEntity.getFuelInventory()
        );
    }

    @SubscribeEvent
    public void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under version "1", and the client and server must
        // agree on that version.
        PayloadRegistrar registrar = event.registrar("1");
        
        // playToServer: a client sends the packet and the handler runs on the server.
        registrar.playToServer(
            SetOutputDirectionPayload.TYPE,
            SetOutputDirectionPayload.STREAM_CODEC,
            (payload, context) -> SetOutputDirectionPayload.handle(payload, context)
        );
        
        registrar.playToServer(
            OpenVoidFilterConfigPayload.TYPE,
            OpenVoidFilterConfigPayload.STREAM_CODEC,
            (payload, context) -> OpenVoidFilterConfigPayload.handle(payload, context)
        );

        registrar.playToServer(
            ExecuteCommandPayload.TYPE,
            ExecuteCommandPayload.STREAM_CODEC,
            (payload, context) -> ExecuteCommandPayload.handle(payload, context)
        );

        // The only server-to-client payload here; its handler runs on the receiving client.
        registrar.playToClient(
            TerminalOutputPayload.TYPE,
            TerminalOutputPayload.STREAM_CODEC,
            (payload, context) -> TerminalOutputPayload.handle(payload, context)
        );

        // Another client-to-server request, decoded with the payload's own stream codec.
        registrar.playToServer(
            UpdateTerminalSettingsPayload.TYPE,
            UpdateTerminalSettingsPayload.STREAM_CODEC,
            (payload, context) -> UpdateTerminalSettingsPayload.handle(payload, context)
        );
    }
}
