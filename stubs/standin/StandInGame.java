// The stand-in host: does the loader's part for a mod and plays the game around it headlessly
// (one shared world for server and client). Not Minecraft, NeoForge, GeckoLib or JEI.
package standin;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RecordingBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInGame {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    private final IEventBus modBus;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private ServerLevel level;
    private final ServerPlayer player;
    private final Minecraft client;
    private int mouseX;
    private int mouseY;

    private StandInGame(IEventBus modBus) {
        this.modBus = modBus;
        this.level = new ServerLevel(0L);
        this.player = new ServerPlayer(level);
        player.moveTo(0.5, 0, 0.5);
        level.players().add(player);
        this.client = Minecraft.start(player, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * The loader's part: a new mod bus, the @Mod class built with it, the @EventBusSubscriber classes
     * registered, registration fired in the game's order, then the capability, payload, screen and
     * renderer events; then a level, a player and a client.
     */
    public static StandInGame start(Class<?> modClass, Class<?>... busSubscribers) {
        Bootstrap.bootStrap();
        PayloadRegistrar.REGISTERED.clear();
        MenuScreens.clear();
        Capabilities.ItemHandler.BLOCK.clearProviders();
        IEventBus bus = BusBuilder.builder().build();
        StandInGame game = new StandInGame(bus);
        try {
            Constructor<?> constructor = modClass.getConstructor(IEventBus.class);
            constructor.newInstance(bus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modClass.getName(), e);
        }
        for (Class<?> subscriber : busSubscribers) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            if (annotation == null || annotation.bus() != EventBusSubscriber.Bus.MOD) {
                throw new IllegalArgumentException(subscriber.getName() + " is not a mod bus subscriber");
            }
            bus.register(subscriber);
        }
        for (var registry : BuiltInRegistries.inRegistrationOrder()) {
            bus.post(new RegisterEvent(registry));
        }
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        capabilities.registerBlockEntity(Capabilities.ItemHandler.BLOCK, BlockEntityType.CHEST, (chest, side) -> chest.getItems());
        bus.post(capabilities);
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new RegisterMenuScreensEvent());
        EntityRenderersEvent.RegisterRenderers renderersEvent = new EntityRenderersEvent.RegisterRenderers();
        bus.post(renderersEvent);
        renderersEvent.getProviders().forEach((type, provider) ->
                game.renderers.put(type, provider.create(new EntityRendererProvider.Context())));
        return game;
    }

    public ServerLevel level() { return level; }
    public ServerPlayer player() { return player; }
    public Screen screen() { return client.screen; }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    /** The player places the block's item at pos while looking toward lookDirection. */
    public BlockState place(BlockPos pos, Block block, Direction lookDirection) {
        player.setYRot(lookDirection.toYRot());
        ItemStack stack = new ItemStack(block);
        BlockPlaceContext context = new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        BlockState state = block.getStateForPlacement(context);
        level.setBlock(pos, state, 3);
        block.setPlacedBy(level, pos, state, player, stack);
        return state;
    }

    /** Right-click on a block with the main-hand item: the block with the item, then without, then the item. */
    public InteractionResult use(BlockPos pos) {
        ItemStack stack = player.getMainHandItem();
        BlockState state = level.getBlockState(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        ItemInteractionResult withItem = state.useItemOn(stack, level, player, InteractionHand.MAIN_HAND, hit);
        if (withItem.consumesAction() || withItem == ItemInteractionResult.FAIL) {
            return withItem.result();
        }
        if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            InteractionResult withoutItem = state.useWithoutItem(level, player, hit);
            if (withoutItem.consumesAction()) {
                return withoutItem;
            }
        }
        return useItem();
    }

    /** Right-click in the air with the main-hand item. */
    public InteractionResult useItem() {
        return player.getMainHandItem().getItem().use(level, player, InteractionHand.MAIN_HAND).getResult();
    }

    /** The player breaks the block, its drops rolled with the main-hand tool. */
    public boolean destroy(BlockPos pos) {
        return level.destroyBlock(pos, true, player);
    }

    // ---- On the open screen, in screen GUI coordinates ----

    public boolean click(int x, int y) {
        mouseX = x;
        mouseY = y;
        return requireScreen().mouseClicked(x, y, 0);
    }

    public boolean shiftClick(int x, int y) {
        client.setShiftDown(true);
        try {
            return click(x, y);
        } finally {
            client.setShiftDown(false);
        }
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            requireScreen().charTyped(c, 0);
        }
    }

    public boolean press(int glfwKey) {
        return requireScreen().keyPressed(glfwKey, 0, 0);
    }

    public boolean scroll(int x, int y, double amount) {
        return requireScreen().mouseScrolled(x, y, 0, amount);
    }

    /** Moves the mouse and draws a frame of the open screen; what was drawn can be read from it. */
    public GuiGraphics render(int x, int y) {
        mouseX = x;
        mouseY = y;
        return render();
    }

    public GuiGraphics render() {
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        requireScreen().render(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    public void screenshot(Path file) {
        render().writePng(file);
    }

    private Screen requireScreen() {
        if (client.screen == null) throw new IllegalStateException("No screen is open");
        return client.screen;
    }

    // ---- World ----

    /** Every block entity and entity written to NBT and read into a fresh level, as a world reload does. */
    public void saveAndReload() {
        saveAndReload(0);
    }

    /** As saveAndReload, with the entities joining that many ticks after the blocks, as the game loads them on their own. */
    public void saveAndReload(int entityTicksLater) {
        player.closeContainer();
        RegistryAccess registries = level.registryAccess();
        ServerLevel fresh = new ServerLevel(level.getGameTime() + 1);
        level.getBlockStates().forEach((pos, state) -> {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            BlockEntity loaded = blockEntity == null ? null
                    : BlockEntity.loadStatic(pos, state, blockEntity.saveWithFullMetadata(registries), registries);
            fresh.loadBlock(pos, state, loaded);
        });
        for (Entity entity : level.getAllEntities()) {
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) {
                EntityType.create(tag, fresh).ifPresent(loaded -> fresh.addLoadedEntity(loaded, entityTicksLater));
            }
        }
        player.setLevel(fresh);
        fresh.players().add(player);
        level = fresh;
    }

    public <T extends Entity> List<T> entities(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            if (type.isInstance(entity)) found.add(type.cast(entity));
        }
        return found;
    }

    /** The stacks lying in the level as item entities. */
    public List<ItemStack> itemsOnGround() {
        return entities(ItemEntity.class).stream().map(ItemEntity::getItem).toList();
    }

    /** Draws the entity with its registered renderer into a recording buffer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RecordingBufferSource render(Entity entity, float partialTick) {
        EntityRenderer renderer = renderers.get(entity.getType());
        if (renderer == null) throw new IllegalStateException("No renderer registered for " + entity.getType().getDescriptionId());
        RecordingBufferSource buffer = new RecordingBufferSource();
        renderer.render(entity, 0f, partialTick, new com.mojang.blaze3d.vertex.PoseStack(), buffer, 0xF000F0);
        return buffer;
    }

    // ---- JEI and the creative tab ----

    public record InfoPage(ItemStack stack, List<Component> lines) {
    }

    /** Creates and runs a @JeiPlugin class as JEI does; returns the info pages it registered. */
    public static List<InfoPage> runJeiPlugin(Class<? extends IModPlugin> pluginClass) {
        if (!pluginClass.isAnnotationPresent(JeiPlugin.class)) {
            throw new IllegalArgumentException(pluginClass.getName() + " has no @JeiPlugin");
        }
        List<InfoPage> pages = new ArrayList<>();
        try {
            IModPlugin plugin = pluginClass.getConstructor().newInstance();
            plugin.getPluginUid();
            IRecipeRegistration registration = (stack, lines) -> pages.add(new InfoPage(stack, List.of(lines)));
            plugin.registerRecipes(registration);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create JEI plugin " + pluginClass.getName(), e);
        }
        return pages;
    }

    /** The display items of every creative tab of a namespace. */
    public static List<ItemStack> creativeTabItems(String namespace) {
        List<ItemStack> items = new ArrayList<>();
        for (var id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            if (id.getNamespace().equals(namespace)) {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
                items.addAll(tab.getDisplayItems());
            }
        }
        return items;
    }
}
