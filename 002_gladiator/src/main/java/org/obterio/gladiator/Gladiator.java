/*
 * Registers the mod's ore, block, portal, armor material, armor, tools, flint and steel and
 * creative tab on deferred registers attached to the mod event bus, and enforces server-side rules
 * inside the arena dimension. The runtime handlers share two static maps, a cobweb respawn
 * schedule and per-player last-combat ticks, and both are cleared at server start. Damage events
 * mark players in the arena as in combat and cancel damage in rest or safe lobby areas, and the
 * lobby command refuses to run until ten seconds after the last mark or while in a combat zone.
 * Block break and place events keep non-operators from editing near generated structures and
 * record or drop player-placed blocks in ArenaBuildSavedData, which the arena tick purges every
 * ten seconds.
 */
package org.obterio.gladiator;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

@Mod(Gladiator.MODID)
public class Gladiator {
    public static final String MODID = "gladiator";
    /**
     * Radius passed to isNearGeneratedStructure by both the break and place handlers; the same
     * number is shown in the refusal message.
     */
    private static final int GENERATED_STRUCTURE_SAFE_RADIUS_BLOCKS = 30;
	/**
	 * 20 ticks per second times 60 times 30 gives 36000 ticks, passed as the age limit to
	 * cleanupExpired.
	 */
	private static final long COMBAT_ZONE_BUILD_TTL_TICKS = 20L * 60L * 30L;
	/**
	 * 200 ticks; the arena tick runs build cleanup only on game ticks that are exact multiples of
	 * this.
	 */
	private static final long PLAYER_BUILD_CLEANUP_PERIOD_TICKS = 20L * 10L;
	/**
	 * 200 ticks between breaking an unowned cobweb in a combat zone and its return.
	 */
	private static final long COBWEB_RESPAWN_DELAY_TICKS = 20L * 10L;
	/**
	 * 200 ticks; the lobby command stays refused while fewer than this have passed since the
	 * player's last combat mark.
	 */
	private static final long LOBBY_COMMAND_COMBAT_LOCK_TICKS = 20L * 10L;
	/**
	 * Compared with == against player and level dimensions throughout, which relies on
	 * ResourceKey.create returning one shared instance per registry and name.
	 */
	public static final ResourceKey<Level> ARENA_DIMENSION = ResourceKey.create(
			Registries.DIMENSION,
			ResourceLocation.fromNamespaceAndPath(MODID, "arena")
		);
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Key is a block position packed with BlockPos.asLong and value is the game tick at which the
	 * cobweb is put back; scheduling the same position again overwrites the earlier due tick.
	 */
	private static final Map<Long, Long> PENDING_COBWEB_RESPAWNS = new HashMap<>();
	/**
	 * Maps a player to the game tick of the last arena damage dealt or taken. It is held in memory
	 * only and cleared at each server start, so a restart clears every lock.
	 */
	private static final Map<UUID, Long> LAST_COMBAT_TICK = new HashMap<>();

	/**
	 * Each register only collects suppliers until the constructor attaches it to the mod bus;
	 * calling get on the holders below before registration has run fails.
	 */
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
	public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS = DeferredRegister.create(Registries.ARMOR_MATERIAL, MODID);
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
	public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

	/**
	 * Hardness 4 and blast resistance 3; requiresCorrectToolForDrops means breaking it with the
	 * wrong tool yields nothing.
	 */
	public static final DeferredBlock<Block> GLADIUM_ORE = BLOCKS.registerSimpleBlock(
			"gladium_ore",
			BlockBehaviour.Properties.of()
				.mapColor(MapColor.STONE)
				.strength(4.0F, 3.0F)
				.requiresCorrectToolForDrops()
		);

	public static final DeferredBlock<Block> GLADIUM_BLOCK = BLOCKS.registerSimpleBlock(
			"gladium_block",
			BlockBehaviour.Properties.of()
				.mapColor(MapColor.METAL)
				.strength(5.0F, 6.0F)
				.requiresCorrectToolForDrops()
		);

	/**
	 * Strength -1 makes the portal unbreakable, noCollission lets entities walk into it,
	 * PushReaction.BLOCK stops pistons moving it, and it emits light level 11 and drops nothing.
	 */
	public static final DeferredBlock<Block> GLADIUM_PORTAL = BLOCKS.register(
			"gladium_portal",
			() -> new GladiumPortalBlock(
				BlockBehaviour.Properties.of()
					.mapColor(MapColor.COLOR_MAGENTA)
					.noCollission()
					.strength(-1.0F)
					.sound(SoundType.GLASS)
					.lightLevel(state -> 11)
					.pushReaction(PushReaction.BLOCK)
					.noLootTable()
			)
		);

	/**
	 * Block items reuse the block ids, so each item and its block share one name.
	 */
	public static final DeferredItem<BlockItem> GLADIUM_ORE_ITEM = ITEMS.registerSimpleBlockItem("gladium_ore", GLADIUM_ORE);
	public static final DeferredItem<BlockItem> GLADIUM_BLOCK_ITEM = ITEMS.registerSimpleBlockItem("gladium_block", GLADIUM_BLOCK);
	public static final DeferredItem<Item> RAW_GLADIUM = ITEMS.registerSimpleItem("raw_gladium");
	public static final DeferredItem<Item> GLADIUM_INGOT = ITEMS.registerSimpleItem("gladium_ingot");
	/**
	 * Arguments in order: defense per slot, enchantability 20, equip sound, repair ingredient,
	 * texture layer, toughness 6.0 and knockback resistance 0.25; the ingredient is a supplier so
	 * the ingot is looked up only after items exist.
	 */
	public static final DeferredHolder<ArmorMaterial, ArmorMaterial> GLADIUM_ARMOR_MATERIAL = ARMOR_MATERIALS.register(
			"gladium",
			() -> new ArmorMaterial(
				Map.of(
					ArmorItem.Type.HELMET, 4,
					ArmorItem.Type.CHESTPLATE, 10,
					ArmorItem.Type.LEGGINGS, 7,
					ArmorItem.Type.BOOTS, 4,
					ArmorItem.Type.BODY, 15
				),
				20,
				SoundEvents.ARMOR_EQUIP_NETHERITE,
				() -> Ingredient.of(GLADIUM_INGOT.get()),
				List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath(MODID, "gladium"))),
				6.0F,
				0.25F
			)
		);
	/**
	 * Each piece sets its own durability directly, from 480 for the helmet up to 600 for the
	 * chestplate.
	 */
	public static final DeferredItem<Item> GLADIUM_HELMET = ITEMS.register(
		"gladium_helmet",
		() -> new ArmorItem(
			GLADIUM_ARMOR_MATERIAL,
			ArmorItem.Type.HELMET,
			new Item.Properties().stacksTo(1).durability(480)
		)
	);
	public static final DeferredItem<Item> GLADIUM_CHESTPLATE = ITEMS.register(
		"gladium_chestplate",
		() -> new ArmorItem(
			GLADIUM_ARMOR_MATERIAL,
			ArmorItem.Type.CHESTPLATE,
			new Item.Properties().stacksTo(1).durability(600)
		)
	);
	public static final DeferredItem<Item> GLADIUM_LEGGINGS = ITEMS.register(
		"gladium_leggings",
		() -> new ArmorItem(
			GLADIUM_ARMOR_MATERIAL,
			ArmorItem.Type.LEGGINGS,
			new Item.Properties().stacksTo(1).durability(560)
		)
	);
	public static final DeferredItem<Item> GLADIUM_BOOTS = ITEMS.register(
		"gladium_boots",
		() -> new ArmorItem(
			GLADIUM_ARMOR_MATERIAL,
			ArmorItem.Type.BOOTS,
			new Item.Properties().stacksTo(1).durability(520)
		)
	);
	/**
	 * One shared tier for sword, pickaxe and axe: 2400 uses, mining speed 12, +6 attack damage,
	 * and netherite's incorrect-blocks tag so it can mine whatever netherite tools can.
	 */
	public static final Tier GLADIUM_TIER = new Tier() {
		@Override
		public int getUses() {
			return 2400;
		}

		@Override
		public float getSpeed() {
			return 12.0F;
		}

		@Override
		public float getAttackDamageBonus() {
			return 6.0F;
		}

		@Override
		public TagKey<Block> getIncorrectBlocksForDrops() {
			return BlockTags.INCORRECT_FOR_NETHERITE_TOOL;
		}

		@Override
		public int getEnchantmentValue() {
			return 20;
		}

		@Override
		public Ingredient getRepairIngredient() {
			// Built on each call, which needs GLADIUM_INGOT to be registered first.
			return Ingredient.of(GLADIUM_INGOT.get());
		}
	};
	/**
	 * createAttributes takes the base damage 4 and the tier's 6 bonus and an attack speed modifier
	 * of -2.2, so against the player's base speed of 4 the sword swings 1.8 times per second.
	 */
	public static final DeferredItem<Item> GLADIUM_SWORD = ITEMS.register(
	"gladium_sword",
	() -> new SwordItem(
		GLADIUM_TIER,
		new Item.Properties().stacksTo(1).fireResistant().attributes(SwordItem.createAttributes(GLADIUM_TIER, 4, -2.2F))
	)
	);
	/**
	 * Pickaxe uses damage 1.0 plus the tier bonus and speed -2.6, slower than the sword.
	 */
	public static final DeferredItem<Item> GLADIUM_PICKAXE = ITEMS.register(
	"gladium_pickaxe",
	() -> new PickaxeItem(
		GLADIUM_TIER,
		new Item.Properties().stacksTo(1).fireResistant().attributes(PickaxeItem.createAttributes(GLADIUM_TIER, 1.0F, -2.6F))
	)
	);
	/**
	 * Axe uses damage 6.0 plus the tier bonus and speed -2.8, the slowest of the three tools.
	 */
	public static final DeferredItem<Item> GLADIUM_AXE = ITEMS.register(
	"gladium_axe",
	() -> new AxeItem(
		GLADIUM_TIER,
		new Item.Properties().stacksTo(1).fireResistant().attributes(AxeItem.createAttributes(GLADIUM_TIER, 6.0F, -2.8F))
	)
	);
	public static final DeferredItem<Item> GLADIUM_FLINT_AND_STEEL = ITEMS.register(
		"gladium_flint_and_steel",
		() -> new GladiumFlintAndSteelItem(new Item.Properties().stacksTo(1).durability(128))
	);

	/**
	 * Tab id is the mod id; it sits after the vanilla combat tab and lists items in the order
	 * accepted below.
	 */
	public static final DeferredHolder<CreativeModeTab, CreativeModeTab> GLADIATOR_TAB = CREATIVE_MODE_TABS.register(
			MODID,
			() -> CreativeModeTab.builder()
				.title(Component.translatable("itemGroup.gladiator.main"))
				.icon(() -> GLADIUM_SWORD.toStack())
				.withTabsBefore(CreativeModeTabs.COMBAT)
				.displayItems((parameters, output) -> {
					output.accept(GLADIUM_ORE_ITEM.get());
					output.accept(RAW_GLADIUM.get());
					output.accept(GLADIUM_INGOT.get());
					output.accept(GLADIUM_BLOCK_ITEM.get());
					output.accept(GLADIUM_HELMET.get());
					output.accept(GLADIUM_CHESTPLATE.get());
					output.accept(GLADIUM_LEGGINGS.get());
					output.accept(GLADIUM_BOOTS.get());
					output.accept(GLADIUM_SWORD.get());
					output.accept(GLADIUM_PICKAXE.get());
					output.accept(GLADIUM_AXE.get());
					output.accept(GLADIUM_FLINT_AND_STEEL.get());
				})
				.build()
		);

	/**
	 * NeoForge supplies the mod event bus; attaching every deferred register here is what makes
	 * all the holders above resolve.
	 */
	public Gladiator(IEventBus modEventBus) {
		BLOCKS.register(modEventBus);
		ARMOR_MATERIALS.register(modEventBus);
		ITEMS.register(modEventBus);
		CREATIVE_MODE_TABS.register(modEventBus);

		modEventBus.addListener(Gladiator::onBuildCreativeModeTabContents);

		LOGGER.info("Gladiator loaded");
	}

	/**
	 * Also lists the flint and steel in two vanilla tabs, besides the mod's own tab.
	 */
	private static void onBuildCreativeModeTabContents(BuildCreativeModeTabContentsEvent event) {
		if (event.getTabKey().equals(CreativeModeTabs.TOOLS_AND_UTILITIES) || event.getTabKey().equals(CreativeModeTabs.COMBAT)) {
			event.accept(GLADIUM_FLINT_AND_STEEL.get());
		}
	}

	/**
	 * Due tick is now plus 200, so a cobweb broken at game tick 1000 comes back at tick 1200.
	 */
	private static void scheduleCobwebRespawn(ServerLevel arena, BlockPos pos) {
		PENDING_COBWEB_RESPAWNS.put(pos.asLong(), arena.getGameTime() + COBWEB_RESPAWN_DELAY_TICKS);
	}

	/**
	 * Entries whose due tick has passed are placed back and removed through the iterator, which
	 * avoids a ConcurrentModificationException; entries not yet due stay for later ticks.
	 */
	private static void tickCobwebRespawns(ServerLevel arena) {
		if (PENDING_COBWEB_RESPAWNS.isEmpty()) {
			return;
		}

		long now = arena.getGameTime();
		Iterator<Map.Entry<Long, Long>> it = PENDING_COBWEB_RESPAWNS.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Long, Long> entry = it.next();
			if (now < entry.getValue()) {
				continue;
			}

			BlockPos pos = BlockPos.of(entry.getKey());
			// Puts a cobweb at the position whatever block is there by then.
			arena.setBlockAndUpdate(pos, Blocks.COBWEB.defaultBlockState());
			it.remove();
		}
	}

	/**
	 * Stores the game time of the player's current level, which is the arena for every caller.
	 */
	private static void markCombat(ServerPlayer player) {
		LAST_COMBAT_TICK.put(player.getUUID(), player.serverLevel().getGameTime());
	}

	/**
	 * Example: last mark at tick 1000 and now 1150 gives 150 < 200, so refused; at tick 1200 it is
	 * allowed. A player never marked is allowed outside combat zones.
	 */
	private static boolean canUseLobbyCommand(ServerPlayer player) {
		if (player.level().dimension() != ARENA_DIMENSION) {
			return false;
		}

		if (GladiumPortalBlock.isInsideCombatZone(player.serverLevel(), player.blockPosition())) {
			return false;
		}

		long now = player.serverLevel().getGameTime();
		Long last = LAST_COMBAT_TICK.get(player.getUUID());
		return last == null || now - last >= LOBBY_COMMAND_COMBAT_LOCK_TICKS;
	}

	/**
	 * Returns 1 on teleport and 0 on any refusal, as the command result; a source without a player
	 * returns 0 with no message.
	 */
	private static int executeLobbyCommand(CommandSourceStack source, boolean middleLobby) {
		ServerPlayer player;
		try {
			player = source.getPlayerOrException();
		} catch (Exception e) {
			return 0;
		}

		if (player.level().dimension() != ARENA_DIMENSION) {
			source.sendFailure(Component.literal("Commande utilisable uniquement dans la dimension gladiator."));
			return 0;
		}

		if (!canUseLobbyCommand(player)) {
			Long last = LAST_COMBAT_TICK.get(player.getUUID());
			long now = player.serverLevel().getGameTime();
			// The combat-zone message is checked first, so only players outside a zone get the
			// countdown.
			if (GladiumPortalBlock.isInsideCombatZone(player.serverLevel(), player.blockPosition())) {
				source.sendFailure(Component.literal("Commande indisponible en zone de combat."));
				return 0;
			}

			// Example: last mark 1000, now 1150 gives 200 - 150 = 50 ticks left, and (50 + 19) /
			// 20 = 3 rounds up to whole seconds; the floor of 1 keeps the message from reading 0s.
			long remainingTicks = Math.max(0L, LOBBY_COMMAND_COMBAT_LOCK_TICKS - (last == null ? LOBBY_COMMAND_COMBAT_LOCK_TICKS : now - last));
			long remainingSeconds = Math.max(1L, (remainingTicks + 19L) / 20L);
			source.sendFailure(Component.literal("Tu es en combat. Reessaie dans " + remainingSeconds + "s."));
			return 0;
		}

		if (middleLobby) {
			GladiumPortalBlock.teleportPlayerToMiddleLobby(player);
		} else {
			GladiumPortalBlock.teleportPlayerToLobby(player);
		}

		return 1;
	}

	@EventBusSubscriber(modid = MODID)
	public static class RuntimeEvents {
		@SubscribeEvent
		public static void onRegisterCommands(RegisterCommandsEvent event) {
			// /lobby and /lobby home both send to the home lobby, /lobby middle to the middle
			// lobby; requires hides the command from sources that are not players.
			event.getDispatcher().register(
				Commands.literal("lobby")
					.requires(source -> source.getEntity() instanceof ServerPlayer)
					.executes(ctx -> executeLobbyCommand(ctx.getSource(), false))
					.then(Commands.literal("home")
						.executes(ctx -> executeLobbyCommand(ctx.getSource(), false))
					)
					.then(Commands.literal("middle")
						.executes(ctx -> executeLobbyCommand(ctx.getSource(), true))
					)
			);
		}

		@SubscribeEvent
		public static void onServerStarted(ServerStartedEvent event) {
			// The state held in memory belongs to one world, so a second world loaded in the same
			// process starts without it.
			PENDING_COBWEB_RESPAWNS.clear();
			LAST_COMBAT_TICK.clear();
			GladiumPortalBlock.resetServerState();
		}

		@SubscribeEvent
		public static void onLevelTick(LevelTickEvent.Post event) {
			// Level ticks fire for client levels too; only the server arena is handled.
			if (!(event.getLevel() instanceof ServerLevel level)) {
				return;
			}

			if (level.dimension() == ARENA_DIMENSION) {
				// Resets the time of day to 6000 on each tick, so the arena's clock never
				// advances.
				level.setDayTime(6000L);
				// Combat zones are loaded before the cobweb and cleanup steps run on this tick.
				GladiumPortalBlock.ensureCombatZonesLoaded(level);
				tickCobwebRespawns(level);

				// Game time rises by one per tick, so this is true once every 200 ticks.
				if (level.getGameTime() % PLAYER_BUILD_CLEANUP_PERIOD_TICKS == 0) {
					ArenaBuildSavedData.get(level).cleanupExpired(level, level.getGameTime(), COMBAT_ZONE_BUILD_TTL_TICKS);
				}
			}
		}

		@SubscribeEvent
		public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
			// Players in a rest area or the safe lobby take no damage and return here before being
			// marked, so being hit there never starts the lobby lock.
			if (event.getEntity() instanceof ServerPlayer targetInRest
					&& targetInRest.level().dimension() == ARENA_DIMENSION
					&& (GladiumPortalBlock.isInsideRestArea(targetInRest.serverLevel(), targetInRest.blockPosition())
						|| GladiumPortalBlock.isInsideSafeLobby(targetInRest.serverLevel(), targetInRest.blockPosition()))) {
				event.setCanceled(true);
				return;
			}

			// Any damage to an arena player marks them, whether or not another player caused it.
			if (event.getEntity() instanceof ServerPlayer target && target.level().dimension() == ARENA_DIMENSION) {
				markCombat(target);
			}

			// The attacker is marked only when a player in the arena deals the damage.
			if (event.getSource().getEntity() instanceof ServerPlayer attacker
					&& attacker.level().dimension() == ARENA_DIMENSION
					&& event.getEntity() instanceof LivingEntity) {
				markCombat(attacker);
			}
		}

		@SubscribeEvent
		public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
			// Players logging in inside the arena have their lobbies loaded, are moved to the
			// overworld spawn and then straight back to where they logged in; outside the arena
			// nothing happens.
			if (event.getEntity() instanceof ServerPlayer player) {
				if (player.level().dimension() != ARENA_DIMENSION) {
					return;
				}

				GladiumPortalBlock.ensurePlayerLobbiesLoaded(player);

				ServerLevel arena = player.serverLevel();
				ServerLevel overworld = player.server.overworld();
				if (overworld == null) {
					return;
				}

				// Position and rotation are read before the first teleport changes them.
				double x = player.getX();
				double y = player.getY();
				double z = player.getZ();
				float yRot = player.getYRot();
				float xRot = player.getXRot();

				// Hop to the overworld spawn, then straight back to the saved arena position.
				BlockPos spawn = overworld.getSharedSpawnPos();
				player.teleportTo(
					overworld,
					spawn.getX() + 0.5D,
					spawn.getY() + 1.0D,
					spawn.getZ() + 0.5D,
					yRot,
					xRot
				);
				player.teleportTo(arena, x, y, z, yRot, xRot);
			}
		}

		@SubscribeEvent
		public static void onBlockBreak(BlockEvent.BreakEvent event) {
			// Operators at permission level 2 bypass all rules. For others: near a generated
			// structure and outside combat zones the break is refused; inside a combat zone an
			// unowned cobweb breaks and is scheduled to return, other unowned blocks are refused,
			// and owned blocks break.
			if (event.getPlayer() instanceof ServerPlayer player) {
				if (player.level().dimension() != ARENA_DIMENSION) {
					return;
				}

				if (player.hasPermissions(2)) {
					return;
				}

				ServerLevel arena = player.serverLevel();
				BlockPos pos = event.getPos();
				boolean inCombatZone = GladiumPortalBlock.isInsideCombatZone(arena, pos);
				boolean nearGeneratedStructure = GladiumPortalBlock.isNearGeneratedStructure(arena, pos, GENERATED_STRUCTURE_SAFE_RADIUS_BLOCKS);

				if (nearGeneratedStructure && !inCombatZone) {
					event.setCanceled(true);
					player.displayClientMessage(
						Component.literal("Construction interdite: reste a plus de " + GENERATED_STRUCTURE_SAFE_RADIUS_BLOCKS + " blocs des structures generees."),
						true
					);
					return;
				}

				ArenaBuildSavedData data = ArenaBuildSavedData.get(arena);

				if (inCombatZone) {
					UUID owner = data.getOwner(pos);
					// The event fires before the block is removed, so the state still shows the
					// cobweb being broken.
					if (arena.getBlockState(pos).is(Blocks.COBWEB) && owner == null) {
						scheduleCobwebRespawn(arena, pos);
						data.remove(pos);
						return;
					}

					if (owner == null) {
						event.setCanceled(true);
						player.displayClientMessage(Component.literal("Structure generee protegee: bloc indestructible."), true);
						return;
					}
				}

				// Every break that goes ahead clears the ownership record, so a later block at
				// that spot does not inherit it.
				data.remove(pos);
			}
		}

		@SubscribeEvent
		public static void onBlockRemoveByAdmin(BlockEvent.BreakEvent event) {
			if (event.getPlayer() instanceof ServerPlayer player) {
				if (player.level().dimension() != ARENA_DIMENSION) {
					return;
				}

				if (!player.hasPermissions(2)) {
					return;
				}

				ArenaBuildSavedData.get(player.serverLevel()).remove(event.getPos());
			}
		}

		@SubscribeEvent
		public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
			if (event.getEntity() instanceof ServerPlayer player) {
				if (player.level().dimension() != ARENA_DIMENSION) {
					return;
				}

				if (player.hasPermissions(2)) {
					return;
				}

				ServerLevel arena = player.serverLevel();
				BlockPos pos = event.getPos();
				boolean inCombatZone = GladiumPortalBlock.isInsideCombatZone(arena, pos);
				boolean nearGeneratedStructure = GladiumPortalBlock.isNearGeneratedStructure(arena, pos, GENERATED_STRUCTURE_SAFE_RADIUS_BLOCKS);

				if (nearGeneratedStructure && !inCombatZone) {
					event.setCanceled(true);
					player.displayClientMessage(
						Component.literal("Construction interdite: reste a plus de " + GENERATED_STRUCTURE_SAFE_RADIUS_BLOCKS + " blocs des structures generees."),
						true
					);
					return;
				}

				// Only placements inside a combat zone are recorded, with owner and tick; the
				// break handler then lets them be broken and cleanupExpired receives the tick as
				// its age reference.
				if (inCombatZone) {
					ArenaBuildSavedData.get(arena).markPlaced(pos, player.getUUID(), arena.getGameTime());
				}
			}
		}
	}
}
