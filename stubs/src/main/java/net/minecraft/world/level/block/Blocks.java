// Stand-in for Minecraft 1.21.1: the vanilla blocks the mods and the flat worlds use, registered
// under their minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Every block here is a plain Block or BedBlock with default strength, sound and no light, so
 * glowstone, lanterns and sea lanterns emit nothing, and fire, magma and cobweb do nothing to
 * entities, unlike Minecraft.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(open()));
    public static final Block STONE = solid("stone");
    public static final Block BEDROCK = solid("bedrock");
    public static final Block DIRT = solid("dirt");
    public static final Block GRASS_BLOCK = solid("grass_block");
    public static final Block COBWEB = register("cobweb", new Block(open()));
    public static final Block FIRE = register("fire", new Block(open()));
    public static final Block WATER = register("water", new Block(open()));
    public static final Block SEA_LANTERN = solid("sea_lantern");
    public static final Block SMOOTH_STONE = solid("smooth_stone");
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", new Block(see()));
    public static final Block GLOWSTONE = solid("glowstone");
    public static final Block CHAIN = register("chain", new Block(see()));
    public static final Block OAK_LOG = solid("oak_log");
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(see()));
    /**
     * Stairs, chests, furnaces and campfires carry only the properties listed, lacking Minecraft's
     * others such as half, shape, lit or waterlogged; slabs, logs, leaves and lanterns carry none.
     */
    public static final Block OAK_STAIRS = register("oak_stairs", new Block(see(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block STONE_STAIRS = register("stone_stairs", new Block(see(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(see()));
    public static final Block RED_BED = register("red_bed", new BedBlock(see()));
    public static final Block CRAFTING_TABLE = solid("crafting_table");
    public static final Block FURNACE = register("furnace", new Block(BlockBehaviour.Properties.of(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block BLAST_FURNACE = register("blast_furnace", new Block(BlockBehaviour.Properties.of(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block SMOKER = register("smoker", new Block(BlockBehaviour.Properties.of(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block CHEST = register("chest", new Block(see(), BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.CHEST_TYPE));
    public static final Block ENDER_CHEST = register("ender_chest", new Block(see(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", new Block(see()));
    public static final Block BOOKSHELF = solid("bookshelf");
    public static final Block ANVIL = register("anvil", new Block(see(), BlockStateProperties.HORIZONTAL_FACING));
    public static final Block SMITHING_TABLE = solid("smithing_table");
    public static final Block MAGMA_BLOCK = solid("magma_block");
    public static final Block STONE_PRESSURE_PLATE = register("stone_pressure_plate", new Block(open()));
    public static final Block MOSSY_COBBLESTONE = solid("mossy_cobblestone");
    public static final Block MOSS_BLOCK = solid("moss_block");
    public static final Block LANTERN = register("lantern", new Block(see()));
    public static final Block CAMPFIRE = register("campfire", new Block(see(), BlockStateProperties.HORIZONTAL_FACING));

    private Blocks() {
    }

    /** Blocks one can walk through. */
    private static BlockBehaviour.Properties open() {
        return BlockBehaviour.Properties.of().noCollission();
    }

    /** Blocks that are not full opaque cubes. */
    private static BlockBehaviour.Properties see() {
        return BlockBehaviour.Properties.of().noOcclusion();
    }

    private static Block solid(String name) {
        return register(name, new Block(BlockBehaviour.Properties.of()));
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", name), block);
    }
}
