// The stand-in's example session (not part of the mod): starts Coal Quarry in the stand-in host,
// places a quarry over stone with a chest beside it, fuels it, and prints what was mined and where it went.
package standin;

import com.quariza.coalquarry.ClientSetup;
import com.quariza.coalquarry.CoalQuarryDiggerBlockEntity;
import com.quariza.coalquarry.CoalQuarryMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public final class Example {
    private Example() {}

    public static void main(String[] args) {
        StandInGame game = StandInGame.start(CoalQuarryMod.class, ClientSetup.class);
        ServerLevel level = game.level();

        // A 7 x 7 pit of stone, two layers deep, with coal ore in it, over bedrock.
        BlockPos quarryPos = new BlockPos(0, -61, 0);
        for (int x = -3; x <= 3; x++) {
            for (int z = -7; z <= -1; z++) {
                level.setBlock(new BlockPos(x, -64, z), Blocks.BEDROCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, -63, z), Blocks.STONE.defaultBlockState(), 3);
                level.setBlock(new BlockPos(x, -62, z), (x + z) % 4 == 0 ? Blocks.COAL_ORE.defaultBlockState() : Blocks.STONE.defaultBlockState(), 3);
            }
        }
        game.player().moveTo(0.5, -61, 2.5);
        game.place(quarryPos, CoalQuarryMod.COAL_QUARRY_DIGGER_BLOCK.get(), Direction.NORTH);
        BlockPos chestPos = quarryPos.east();
        game.place(chestPos, Blocks.CHEST, Direction.WEST);
        System.out.println("Placed a quarry at " + quarryPos + " digging north, with a chest to its east.");

        // Open the quarry's screen and send its output to the right (east) through the screen's button.
        game.use(quarryPos);
        System.out.println("Opened: " + game.screen().getTitle().getString());
        int left = (StandInGame.GUI_WIDTH - 176) / 2;
        int top = (StandInGame.GUI_HEIGHT - 166) / 2;
        game.click(left + 162, top + 45);
        CoalQuarryDiggerBlockEntity quarry = (CoalQuarryDiggerBlockEntity) level.getBlockEntity(quarryPos);
        System.out.println("Output side: " + quarry.getOutputDirection());
        game.press(org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE);

        // Fuel it the way a hopper would, through the item handler capability.
        IItemHandler fuel = level.getCapability(Capabilities.ItemHandler.BLOCK, quarryPos, Direction.UP);
        ItemStack left8 = fuel.insertItem(0, new ItemStack(Items.COAL, 16), false);
        System.out.println("Fuelled with " + (16 - left8.getCount()) + " coal.");

        for (int second = 1; second <= 60; second++) {
            game.tick(20);
            if (second % 15 == 0) {
                System.out.println("After " + second + " s: mined " + quarry.getTotalBlocksMined() + " blocks, "
                        + quarry.getFuelInventory().getStackInSlot(0).getCount() + " coal left, target " + quarry.getCurrentTarget());
            }
        }

        IItemHandler chest = ((ChestBlockEntity) level.getBlockEntity(chestPos)).getItems();
        System.out.println("In the chest:");
        for (int i = 0; i < chest.getSlots(); i++) {
            ItemStack stack = chest.getStackInSlot(i);
            if (!stack.isEmpty()) System.out.println("  " + stack);
        }
        System.out.println("Popped above the quarry: " + game.itemsOnGround());
        System.out.println("Quarry mined " + quarry.getTotalBlocksMined() + " blocks in all.");
    }
}
