// Stand-in for Minecraft 1.21.1's LiquidBlock: a block whose fluid state is not empty.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FluidState fluid;

    public LiquidBlock(String fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = new FluidState(fluid);
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return fluid;
    }
}
