package org.obterio.gladiator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Lights a gladium portal: used on a block face, it tries to fill the frame around the cell in
 * front of that face. Success costs the held stack one point of durability; anything else passes.
 */
public class GladiumFlintAndSteelItem extends Item {
    public GladiumFlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos inside = context.getClickedPos().relative(context.getClickedFace());
        if (!GladiumPortalBlock.trySpawnPortal(context.getLevel(), inside)) {
            return InteractionResult.PASS;
        }

        if (context.getPlayer() != null) {
            context.getItemInHand().hurtAndBreak(1, context.getPlayer(), LivingEntity.getSlotForHand(context.getHand()));
        }
        return InteractionResult.SUCCESS;
    }
}
