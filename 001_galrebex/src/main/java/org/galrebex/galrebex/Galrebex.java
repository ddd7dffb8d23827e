/*
 * Adds a per-player PvP flag to a NeoForge server. Players change it with /pvp, and a damage hook
 * lets one player hurt another only when zone rules, the gladiator arena dimension or both
 * players' flags allow it. Every request goes through requestPvpStateChange, which applies it at
 * once or, when another player is within the anti-abuse radius, parks it in PENDING_CHANGES for
 * onPlayerTick to apply once the delay ends or nobody is near. Flags persist in PvpStatusSavedData
 * and zones in PvpZoneSavedData, and each change is echoed to the tab list, to an action-bar
 * message and to the client through PvpStatusPayload. In the arena dimension a shared lobby zone
 * and one claim zone per player are kept as FORCE_OFF areas, and PvP is forced on outside the
 * protected areas there.
 */
package org.galrebex.galrebex;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.obterio.gladiator.Gladiator;
import org.obterio.gladiator.GladiumPortalBlock;
import org.slf4j.Logger;

@Mod(Galrebex.MODID)
public class Galrebex {
    public static final String MODID = "galrebex";
    /**
     * Name of the FORCE_OFF zone that onServerStarted creates around the arena origin and
     * reconfigures at every server start.
     */
    private static final String GLADIATOR_LOBBY_ZONE = "gladiator_lobby_safe";
    /**
     * Key in the player's persistent data whose compound holds the x and z of the player's own
     * lobby; ensurePlayerLobbyClaim returns early when it is absent.
     */
    private static final String PLAYER_LOBBY_TAG = "gladiator_player_lobby";
    private static final String PLAYER_CLAIM_ZONE_PREFIX = "gladiator_claim_";
    /**
     * Half-width of each player claim box: the claim spans center minus 24 to center plus 24 on x
     * and z, a 49 by 49 block column.
     */
    private static final int PLAYER_LOBBY_RADIUS = 24;
    private static final ResourceKey<Level> GLADIATOR_ARENA = Gladiator.ARENA_DIMENSION;
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The tab list icon characters are drawn in this font instead of the default one, so their
     * glyphs come from the mod's own font resource.
     */
    private static final ResourceLocation PVP_FONT = ResourceLocation.fromNamespaceAndPath(MODID, "pvp_icons");
    /**
     * ICON_ON marks a player whose flag is on in the tab list; ICON_OFF marks one whose flag is
     * off.
     */
    private static final String ICON_ON = "\uE000";
    private static final String ICON_OFF = "\uE001";

    /**
     * Normalized name of the zone each player stood in on their last tick, with the empty string
     * meaning no zone; used only to detect zone changes for overlay messages.
     */
    private static final Map<UUID, String> LAST_ZONE = new HashMap<>();
    /**
     * Holds at most one delayed request per player, and a new delayed request replaces the old
     * one. Entries are dropped when applied, on logout, when forced arena PvP applies, by the
     * admin set and cancel commands, and when the mod is switched off.
     */
    private static final Map<UUID, PendingPvpChange> PENDING_CHANGES = new HashMap<>();
    /**
     * Center last written as the player's claim zone, so the claim is upserted only when the lobby
     * coordinates change. It is cleared on login and logout, so the first check after joining
     * writes the claim again.
     */
    private static final Map<UUID, BlockPos> LAST_LOBBY_CLAIM_CENTER = new HashMap<>();
    /**
     * Radius in blocks used by isEnemyNearby, settable from 0 to 128 through /pvpadmin property;
     * it is compared against squared distance.
     */
    private static int antiAbuseRadiusBlocks = 24;
    /**
     * Kept in ticks at 20 per second; the admin command stores seconds times 20, so its 600 second
     * limit gives 12000 ticks.
     */
    private static int antiAbuseDelayTicks = 200; // 10 seconds
    /**
     * Global switch. When false, the tick, damage and block handlers do nothing, the tab list
     * shows bare names and the player commands only report that the mod is off. It starts as true
     * on every server start because no code saves it.
     */
    private static boolean pvpModEnabled = true;

    public Galrebex(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(this);
        modEventBus.addListener(this::registerPayloadHandlers);

        // Keybinds are registered only on the physical client, so a dedicated server never touches
        // those client-side classes.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            PvpKeybinds.register(modEventBus);
        }

        LOGGER.info("PvP Flag loaded");
    }

    /**
     * Registers the single server-to-client payload under protocol version "1". On receipt the
     * client stores the flag in PvpClientState, which is how sendStatus keeps the client's view in
     * step with the server.
     */
    private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        event.registrar("1")
            .playToClient(
                    PvpStatusPayload.TYPE,
                    PvpStatusPayload.STREAM_CODEC,
                    (payload, context) -> PvpClientState.setPvpEnabled(payload.enabled())
            );
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // /pvp with no argument and /pvp status both report the flag, while on, off and toggle go
        // through the same checks. The requires clause hides the command from console and
        // command-block sources, because every branch needs a player.
        event.getDispatcher().register(
                Commands.literal("pvp")
                        .requires(source -> source.getEntity() instanceof ServerPlayer)
                        .executes(ctx -> sendStatus(ctx.getSource().getPlayerOrException()))
                        .then(Commands.literal("status")
                                .executes(ctx -> sendStatus(ctx.getSource().getPlayerOrException())))
                        .then(Commands.literal("on")
                            .executes(ctx -> setPvpState(ctx.getSource().getPlayerOrException(), true)))
                        .then(Commands.literal("off")
                            .executes(ctx -> setPvpState(ctx.getSource().getPlayerOrException(), false)))
                        .then(Commands.literal("toggle")
                            .executes(ctx -> togglePvp(ctx.getSource().getPlayerOrException())))
        );

        // Operator commands at permission level 2. The property branch hangs off the root, so it
        // is typed as /pvpadmin property. Its argument ranges bound what adminSetProperty can
        // store: a radius from 0 to 128 and a delay from 0 to 600 seconds.
        LiteralArgumentBuilder<CommandSourceStack> pvpAdminCommand = Commands.literal("pvpadmin")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("status")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(Galrebex::adminStatus)))
            .then(Commands.literal("set")
                .then(Commands.argument("target", EntityArgument.player())
                .then(Commands.literal("on")
                    .executes(ctx -> adminSetPvp(ctx, true)))
                .then(Commands.literal("off")
                    .executes(ctx -> adminSetPvp(ctx, false)))))
            .then(Commands.literal("cancelpending")
                .then(Commands.argument("target", EntityArgument.player())
                    .executes(Galrebex::adminCancelPending)))
            .then(Commands.literal("mod")
                .then(Commands.literal("status")
                    .executes(Galrebex::adminModStatus))
                .then(Commands.literal("on")
                    .executes(ctx -> adminSetModEnabled(ctx, true)))
                .then(Commands.literal("off")
                    .executes(ctx -> adminSetModEnabled(ctx, false))))
                .then(Commands.literal("property")
                        .then(Commands.literal("get")
                            .then(Commands.literal("anti_abuse_radius")
                                .executes(ctx -> adminGetProperty(ctx, "anti_abuse_radius")))
                            .then(Commands.literal("anti_abuse_delay_seconds")
                                .executes(ctx -> adminGetProperty(ctx, "anti_abuse_delay_seconds"))))
                        .then(Commands.literal("set")
                            .then(Commands.literal("anti_abuse_radius")
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 128))
                                    .executes(ctx -> adminSetProperty(ctx, "anti_abuse_radius", IntegerArgumentType.getInteger(ctx, "value")))))
                            .then(Commands.literal("anti_abuse_delay_seconds")
                                .then(Commands.argument("value", IntegerArgumentType.integer(0, 600))
                                    .executes(ctx -> adminSetProperty(ctx, "anti_abuse_delay_seconds", IntegerArgumentType.getInteger(ctx, "value")))))));
        event.getDispatcher().register(pvpAdminCommand);

        // Zone management at permission level 2. Names are single words, and create takes two
        // corners as plain integers that are placed in the dimension of whoever runs the command.
        LiteralArgumentBuilder<CommandSourceStack> pvpZoneCommand = Commands.literal("pvpzone")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("list")
                .executes(Galrebex::listZones))
            .then(Commands.literal("create")
                .then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.argument("x1", IntegerArgumentType.integer())
                .then(Commands.argument("y1", IntegerArgumentType.integer())
                .then(Commands.argument("z1", IntegerArgumentType.integer())
                .then(Commands.argument("x2", IntegerArgumentType.integer())
                .then(Commands.argument("y2", IntegerArgumentType.integer())
                .then(Commands.argument("z2", IntegerArgumentType.integer())
                    .executes(Galrebex::createZone)))))))))
            .then(Commands.literal("remove")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(Galrebex::removeZone)))
            .then(Commands.literal("info")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(Galrebex::zoneInfo)))
            .then(Commands.literal("setpriority")
                .then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.argument("value", IntegerArgumentType.integer())
                    .executes(Galrebex::setZonePriority))))
            .then(Commands.literal("setrule")
                .then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.literal("default")
                    .executes(ctx -> setZoneRule(ctx, PvpZoneSavedData.PvpRule.DEFAULT)))
                .then(Commands.literal("force_on")
                    .executes(ctx -> setZoneRule(ctx, PvpZoneSavedData.PvpRule.FORCE_ON)))
                .then(Commands.literal("force_off")
                    .executes(ctx -> setZoneRule(ctx, PvpZoneSavedData.PvpRule.FORCE_OFF)))))
            .then(Commands.literal("settoggle")
                .then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.argument("value", BoolArgumentType.bool())
                    .executes(Galrebex::setZoneToggle))))
            .then(Commands.literal("setenabled")
                .then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.argument("value", BoolArgumentType.bool())
                    .executes(Galrebex::setZoneEnabled))))
            .then(Commands.literal("setmessages")
                .then(Commands.argument("name", StringArgumentType.word())
                .then(Commands.argument("value", BoolArgumentType.bool())
                    .executes(Galrebex::setZoneMessages))));
        event.getDispatcher().register(pvpZoneCommand);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are tracked by the maps and the saved data, so other player entities
        // are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Clearing the cached zone and the claim center makes the first tick treat the player as
        // newly arrived: the zone entry message shows again and the claim zone is upserted again.
        LAST_ZONE.remove(player.getUUID());
        LAST_LOBBY_CLAIM_CENTER.remove(player.getUUID());
        // Refreshing the tab name fires onTabListName so the icon matches the saved flag, and
        // sendStatus pushes the flag to the client.
        player.refreshTabListName();
        sendStatus(player);
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Pending requests do not survive a logout, so a player who leaves during the delay keeps
        // their old flag.
        LAST_ZONE.remove(event.getEntity().getUUID());
        PENDING_CHANGES.remove(event.getEntity().getUUID());
        LAST_LOBBY_CLAIM_CENTER.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        // With the mod off, pending requests, forced arena PvP, claim upkeep and zone messages all
        // stop. The pending map was already emptied when the mod was switched off.
        if (!pvpModEnabled) {
            return;
        }

        // A pending request is applied once its target game time is reached or once no other
        // non-spectator player is within the radius. Example: with radius 24 and a delay of 200
        // ticks, a request made at game time 1000 applies at 1050 if the nearby player walks 30
        // blocks away then, and at 1200 otherwise.
        PendingPvpChange pending = PENDING_CHANGES.get(player.getUUID());
        if (pending != null) {
            boolean delayElapsed = player.serverLevel().getGameTime() >= pending.applyAtGameTime();
            boolean outOfRange = !isEnemyNearby(player);
            if (delayElapsed || outOfRange) {
                PENDING_CHANGES.remove(player.getUUID());
                applyPvpState(player, pending.enabled());
                sendPlayerOverlay(player, Component.translatable("message.galrebex.pvp_change_applied"));
            }
        }

        // Claim upkeep runs in the arena only on game times divisible by 40, once every two
        // seconds, and ensurePlayerLobbyClaim skips the write when the center has not changed.
        if (player.level().dimension() == GLADIATOR_ARENA && (player.serverLevel().getGameTime() % 40L == 0L)) {
            ensurePlayerLobbyClaim(player);
        }

        // Outside the arena's protected areas the flag is forced on, checked on every tick. Any
        // pending request, on or off, is discarded here.
        if (isForcedPvpInGladiator(player)) {
            PENDING_CHANGES.remove(player.getUUID());
            PvpStatusSavedData data = PvpStatusSavedData.get(player.getServer());
            if (!data.isPvpEnabled(player.getUUID())) {
                applyPvpState(player, true);
            }
        }

        // The current zone is reduced to its normalized name so that two lookups of the same zone
        // compare equal; the handler returns early when nothing changed.
        PvpZoneSavedData zones = PvpZoneSavedData.get(player.getServer());
        PvpZoneSavedData.Zone currentZone = zones.findZoneAt(player);
        String current = currentZone == null ? "" : PvpZoneSavedData.normalizeName(currentZone.getName());
        String previous = LAST_ZONE.getOrDefault(player.getUUID(), "");

        if (previous.equals(current)) {
            return;
        }

        LAST_ZONE.put(player.getUUID(), current);

        // The leave message needs only a non-empty previous name and does not check the left
        // zone's message setting, because only the name is kept. Moving straight from one zone
        // into another sends both the leave and the enter message on the same tick.
        if (!previous.isEmpty()) {
            sendPlayerOverlay(player, Component.translatable("message.galrebex.zone_left"));
        }

        // Entry is announced only for zones with messages turned on; the lobby zone and the claim
        // zones set this to false.
        if (currentZone != null && currentZone.isShowMessages()) {
            sendPlayerOverlay(player, Component.translatable("message.galrebex.zone_entered", currentZone.getName()));
        }
    }

    @SubscribeEvent
    public void onTabListName(PlayerEvent.TabListNameFormat event) {
        // Fires when refreshTabListName is called. The name gets a prefix: one icon character
        // drawn in PVP_FONT, then a space.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!pvpModEnabled) {
            event.setDisplayName(player.getName().copy());
            return;
        }

        PvpStatusSavedData data = PvpStatusSavedData.get(player.getServer());
        boolean enabled = data.isPvpEnabled(player.getUUID());

        String iconChar = enabled ? ICON_ON : ICON_OFF;
        Component icon = Component.literal(iconChar).withStyle(style -> style.withFont(PVP_FONT));

        event.setDisplayName(
                Component.empty()
                        .append(icon)
                        .append(Component.literal(" "))
                        .append(player.getName().copy())
        );
    }

    /**
     * Only damage dealt by a server player to a server player is handled; damage from mobs, from
     * the environment and from sources without a player entity passes untouched. The order of
     * checks matters: safe areas cancel first, the arena dimension then lets every remaining hit
     * through, a FORCE_ON rule does the same elsewhere, and only otherwise must both players have
     * their flag on.
     */
    @SubscribeEvent
    public void onPlayerVsPlayerDamage(LivingIncomingDamageEvent event) {
        if (!pvpModEnabled) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer target)) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }

        // The rule combines both players' zones, so an attacker outside a safe zone still cannot
        // hit a target standing inside one, and the reverse holds too.
        PvpZoneSavedData zones = PvpZoneSavedData.get(attacker.getServer());
        PvpZoneSavedData.Zone attackerZone = zones.findZoneAt(attacker);
        PvpZoneSavedData.Zone targetZone = zones.findZoneAt(target);
        PvpZoneSavedData.PvpRule rule = resolveRule(attackerZone, targetZone);

        if (rule == PvpZoneSavedData.PvpRule.FORCE_OFF || isInSafeRestArea(attacker) || isInSafeRestArea(target) || isInSafeMiniLobby(attacker) || isInSafeMiniLobby(target)) {
            event.setCanceled(true);
            return;
        }

        // It is enough for either player to be in the arena dimension to skip the flag check; the
        // arena's protected spots were already handled by the cancel above.
        if (attacker.level().dimension() == GLADIATOR_ARENA || target.level().dimension() == GLADIATOR_ARENA) {
            return;
        }

        if (rule == PvpZoneSavedData.PvpRule.FORCE_ON) {
            return;
        }

        // Under DEFAULT, an attacker with the flag on and a target with it off means the hit is
        // cancelled; when both have it on, the damage lands.
        PvpStatusSavedData data = PvpStatusSavedData.get(attacker.getServer());
        if (!data.isPvpEnabled(attacker.getUUID()) || !data.isPvpEnabled(target.getUUID())) {
            event.setCanceled(true);
        }
    }

    /**
     * Breaking blocks inside a FORCE_OFF zone is refused to everyone but the zone's owner, with an
     * overlay message explaining why; zones with other rules do not limit building.
     */
    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!pvpModEnabled) {
            return;
        }

        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        PvpZoneSavedData.Zone zone = PvpZoneSavedData.get(player.getServer()).findZoneAt(player, event.getPos());
        // Building is blocked for everyone except the owner in FORCE_OFF zones. The zone is looked
        // up at the block's position, not at the player's.
        if (zone != null && zone.getPvpRule() == PvpZoneSavedData.PvpRule.FORCE_OFF && !zone.isOwner(player)) {
            event.setCanceled(true);
            sendPlayerOverlay(player, Component.translatable("message.galrebex.safe_zone_build_blocked"));
        }
    }

    /**
     * Applies the same rule as onBlockBreak to blocks placed by a server player, again using the
     * block's position to find the zone.
     */
    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!pvpModEnabled) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PvpZoneSavedData.Zone zone = PvpZoneSavedData.get(player.getServer()).findZoneAt(player, event.getPos());
        if (zone != null && zone.getPvpRule() == PvpZoneSavedData.PvpRule.FORCE_OFF && !zone.isOwner(player)) {
            event.setCanceled(true);
            sendPlayerOverlay(player, Component.translatable("message.galrebex.safe_zone_build_blocked"));
        }
    }

    /**
     * Does nothing when the arena dimension is not loaded. Otherwise it creates the lobby zone
     * only if it is missing: a 49 by 49 column from y 0 to 319 around the origin. It then
     * reapplies every setting on each start, so admin edits to this zone last only until the next
     * restart. Its priority of 10000 is above the 9500 used for player claims.
     */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        ServerLevel arena = event.getServer().getLevel(GLADIATOR_ARENA);
        if (arena == null) {
            return;
        }

        PvpZoneSavedData zones = PvpZoneSavedData.get(event.getServer());
        boolean created = zones.createZone(
                GLADIATOR_LOBBY_ZONE,
                arena.dimension().location().toString(),
                new BlockPos(-24, 0, -24),
                new BlockPos(24, 319, 24)
        );

        if (created) {
            LOGGER.info("Created safe zone '{}' for gladiator lobby.", GLADIATOR_LOBBY_ZONE);
        }

        zones.setRule(GLADIATOR_LOBBY_ZONE, PvpZoneSavedData.PvpRule.FORCE_OFF);
        zones.setToggleAllowed(GLADIATOR_LOBBY_ZONE, false);
        zones.setEnabled(GLADIATOR_LOBBY_ZONE, true);
        zones.setShowMessages(GLADIATOR_LOBBY_ZONE, false);
        zones.setPriority(GLADIATOR_LOBBY_ZONE, 10000);
    }

    /**
     * Reads the saved flag and requests its opposite, along the same path as /pvp on and off.
     */
    private static int togglePvp(ServerPlayer player) {
        if (!pvpModEnabled) {
            sendPlayerOverlay(player, Component.translatable("message.galrebex.mod_disabled"));
            return 0;
        }

        if (!isToggleAllowed(player)) {
            sendPlayerOverlay(player, Component.translatable("message.galrebex.toggle_blocked_zone"));
            return 0;
        }

        PvpStatusSavedData data = PvpStatusSavedData.get(player.getServer());
        boolean updated = !data.isPvpEnabled(player.getUUID());
        return requestPvpStateChange(player, updated);
    }

    /**
     * Both player entry points refuse when the mod is off or when the zone the player stands in
     * forbids toggling; a player outside every zone may always toggle.
     */
    private static int setPvpState(ServerPlayer player, boolean enabled) {
        if (!pvpModEnabled) {
            sendPlayerOverlay(player, Component.translatable("message.galrebex.mod_disabled"));
            return 0;
        }

        if (!isToggleAllowed(player)) {
            sendPlayerOverlay(player, Component.translatable("message.galrebex.toggle_blocked_zone"));
            return 0;
        }

        return requestPvpStateChange(player, enabled);
    }

    /**
     * Returns 1 for success and 0 for refusal, as the command framework expects. Asking for the
     * state the player already has just resends the status and leaves any pending request in
     * place. A different state is delayed while another player is near, and applied at once
     * otherwise.
     */
    private static int requestPvpStateChange(ServerPlayer player, boolean enabled) {
        // Inside the arena's forced area only turning the flag off is refused; a request to turn
        // it on passes.
        if (isForcedPvpInGladiator(player) && !enabled) {
            sendPlayerOverlay(player, Component.literal("PvP force ON dans cette zone de la dimension gladiator."));
            return 0;
        }

        PvpStatusSavedData data = PvpStatusSavedData.get(player.getServer());
        if (data.isPvpEnabled(player.getUUID()) == enabled) {
            sendStatus(player);
            return 1;
        }

        if (isEnemyNearby(player)) {
            // A delay of 0 sets the target to the current game time, so the next tick applies the
            // change.
            long applyAt = player.serverLevel().getGameTime() + antiAbuseDelayTicks;
            PENDING_CHANGES.put(player.getUUID(), new PendingPvpChange(enabled, applyAt));
            // The seconds shown round down, with a floor of 1: 200 ticks show 10, and 0 ticks
            // still show 1.
            int seconds = Math.max(1, antiAbuseDelayTicks / 20);
            sendPlayerOverlay(player, Component.translatable("message.galrebex.pvp_change_delayed", seconds));
            return 1;
        }

        applyPvpState(player, enabled);
        return 1;
    }

    /**
     * The only place the flag is written. It also refreshes the tab list icon and sends the status
     * to the player's screen and to the client.
     */
    private static void applyPvpState(ServerPlayer player, boolean enabled) {
        PvpStatusSavedData data = PvpStatusSavedData.get(player.getServer());
        data.setPvpEnabled(player.getUUID(), enabled);
        player.refreshTabListName();
        sendStatus(player);
    }

    /**
     * Any other non-spectator player in the same level counts, whatever their own flag; players in
     * other dimensions are never seen. A radius of 24 gives a squared limit of 576, so a player
     * exactly 24 blocks away counts and one 24.1 blocks away does not. A radius of 0 matches only
     * a player at the exact same position.
     */
    private static boolean isEnemyNearby(ServerPlayer player) {
        double maxDistSqr = antiAbuseRadiusBlocks * antiAbuseRadiusBlocks;
        for (ServerPlayer other : player.serverLevel().players()) {
            if (other == player || other.isSpectator()) {
                continue;
            }

            if (player.distanceToSqr(other) <= maxDistSqr) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 1 in both cases. When the mod is off it reports that instead of the flag and sends
     * no payload.
     */
    private static int sendStatus(ServerPlayer player) {
        if (!pvpModEnabled) {
            sendPlayerOverlay(player, Component.translatable("message.galrebex.mod_disabled"));
            return 1;
        }

        PvpStatusSavedData data = PvpStatusSavedData.get(player.getServer());
        boolean enabled = data.isPvpEnabled(player.getUUID());
        // The payload keeps the client's stored flag equal to the saved flag; the overlay is only
        // the visible confirmation.
        PacketDistributor.sendToPlayer(player, new PvpStatusPayload(enabled));
        sendPlayerOverlay(
                player,
                Component.translatable(enabled ? "message.galrebex.pvp_enabled" : "message.galrebex.pvp_disabled")
        );
        return 1;
    }

    private static void sendPlayerOverlay(ServerPlayer player, Component message) {
        player.displayClientMessage(message, true);
    }

    /**
     * Being in no zone means toggling is allowed.
     */
    private static boolean isToggleAllowed(ServerPlayer player) {
        PvpZoneSavedData.Zone zone = PvpZoneSavedData.get(player.getServer()).findZoneAt(player);
        return zone == null || zone.isAllowToggle();
    }

    /**
     * Safe here means that the zone findZoneAt returns for the player has the FORCE_OFF rule.
     */
    private static boolean isInSafeZone(ServerPlayer player) {
        PvpZoneSavedData.Zone zone = PvpZoneSavedData.get(player.getServer()).findZoneAt(player);
        return zone != null && zone.getPvpRule() == PvpZoneSavedData.PvpRule.FORCE_OFF;
    }

    /**
     * Both of these helpers return false outside the arena, and otherwise leave the test to
     * GladiumPortalBlock at the player's block position.
     */
    private static boolean isInSafeRestArea(ServerPlayer player) {
        if (player.level().dimension() != GLADIATOR_ARENA) {
            return false;
        }

        if (!(player.level() instanceof ServerLevel arena)) {
            return false;
        }

        return GladiumPortalBlock.isInsideRestArea(arena, player.blockPosition());
    }

    private static boolean isInSafeMiniLobby(ServerPlayer player) {
        if (player.level().dimension() != GLADIATOR_ARENA) {
            return false;
        }

        if (!(player.level() instanceof ServerLevel arena)) {
            return false;
        }

        return GladiumPortalBlock.isInsideSafeLobby(arena, player.blockPosition());
    }

    /**
     * True only in the arena dimension, and only when the player is in none of the three protected
     * kinds of area: a FORCE_OFF zone, a rest area or a mini lobby.
     */
    private static boolean isForcedPvpInGladiator(ServerPlayer player) {
        return player.level().dimension() == GLADIATOR_ARENA
                && !isInSafeZone(player)
                && !isInSafeRestArea(player)
                && !isInSafeMiniLobby(player);
    }

    /**
     * Keeps a FORCE_OFF claim zone for the player around the lobby center stored in their
     * persistent data. Nothing happens when that data is missing, or when it lacks either x or z.
     */
    private static void ensurePlayerLobbyClaim(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.contains(PLAYER_LOBBY_TAG)) {
            return;
        }

        CompoundTag lobby = root.getCompound(PLAYER_LOBBY_TAG);
        if (!lobby.contains("x") || !lobby.contains("z")) {
            return;
        }

        // Only x and z take part; y is fixed at 0, and the claim always spans heights 0 to 319.
        BlockPos center = new BlockPos(lobby.getInt("x"), 0, lobby.getInt("z"));
        BlockPos previous = LAST_LOBBY_CLAIM_CENTER.get(player.getUUID());
        if (previous != null && previous.getX() == center.getX() && previous.getZ() == center.getZ()) {
            return;
        }

        // The name is the prefix plus the first 12 hex digits of the UUID with its dashes removed,
        // so it stays the same for a given player.
        String zoneName = PLAYER_CLAIM_ZONE_PREFIX + player.getUUID().toString().replace("-", "").substring(0, 12);
        PvpZoneSavedData zones = PvpZoneSavedData.get(player.getServer());
        BlockPos min = new BlockPos(center.getX() - PLAYER_LOBBY_RADIUS, 0, center.getZ() - PLAYER_LOBBY_RADIUS);
        BlockPos max = new BlockPos(center.getX() + PLAYER_LOBBY_RADIUS, 319, center.getZ() + PLAYER_LOBBY_RADIUS);

        // The player's UUID is passed along with the new box, and every setting is reapplied after
        // it, so the claim always ends up FORCE_OFF, non-toggleable, enabled and silent.
        zones.upsertZone(zoneName, GLADIATOR_ARENA.location().toString(), min, max, player.getUUID());
        zones.setRule(zoneName, PvpZoneSavedData.PvpRule.FORCE_OFF);
        zones.setToggleAllowed(zoneName, false);
        zones.setEnabled(zoneName, true);
        zones.setShowMessages(zoneName, false);
        // 9500 places the claims just below the shared lobby zone, which uses 10000.
        zones.setPriority(zoneName, 9500);

        LAST_LOBBY_CLAIM_CENTER.put(player.getUUID(), center);
    }

    /**
     * A FORCE_OFF rule from either zone wins over FORCE_ON from the other, and a null zone counts
     * as DEFAULT. Example: attacker in a FORCE_ON zone and target in a FORCE_OFF zone resolves to
     * FORCE_OFF.
     */
    private static PvpZoneSavedData.PvpRule resolveRule(
            PvpZoneSavedData.Zone attackerZone,
            PvpZoneSavedData.Zone targetZone
    ) {
        // && binds tighter than ||, so each side is a null check combined with a rule test.
        if (attackerZone != null && attackerZone.getPvpRule() == PvpZoneSavedData.PvpRule.FORCE_OFF
                || targetZone != null && targetZone.getPvpRule() == PvpZoneSavedData.PvpRule.FORCE_OFF) {
            return PvpZoneSavedData.PvpRule.FORCE_OFF;
        }

        if (attackerZone != null && attackerZone.getPvpRule() == PvpZoneSavedData.PvpRule.FORCE_ON
                || targetZone != null && targetZone.getPvpRule() == PvpZoneSavedData.PvpRule.FORCE_ON) {
            return PvpZoneSavedData.PvpRule.FORCE_ON;
        }

        return PvpZoneSavedData.PvpRule.DEFAULT;
    }

    /**
     * The zone is placed in the command source's dimension, and the corners are passed in the
     * order they were typed. When createZone returns false the command reports zone_exists and
     * returns 0.
     */
    private static int createZone(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        int x1 = IntegerArgumentType.getInteger(ctx, "x1");
        int y1 = IntegerArgumentType.getInteger(ctx, "y1");
        int z1 = IntegerArgumentType.getInteger(ctx, "z1");
        int x2 = IntegerArgumentType.getInteger(ctx, "x2");
        int y2 = IntegerArgumentType.getInteger(ctx, "y2");
        int z2 = IntegerArgumentType.getInteger(ctx, "z2");

        ServerLevel level = ctx.getSource().getLevel();
        PvpZoneSavedData zones = PvpZoneSavedData.get(level.getServer());
        boolean created = zones.createZone(name, level.dimension().location().toString(),
                new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2));

        if (!created) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.zone_exists", name));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_created", name), true);
        return 1;
    }

    private static int removeZone(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        PvpZoneSavedData zones = PvpZoneSavedData.get(ctx.getSource().getServer());
        if (!zones.removeZone(name)) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.zone_not_found", name));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_removed", name), true);
        return 1;
    }

    /**
     * A header with the count comes first, then one line per zone with its name, rule and
     * priority. None of these lines is broadcast to other operators.
     */
    private static int listZones(CommandContext<CommandSourceStack> ctx) {
        PvpZoneSavedData zones = PvpZoneSavedData.get(ctx.getSource().getServer());
        if (zones.getZones().isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_list_empty"), false);
            return 1;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_list_header", zones.getZones().size()), false);

        for (PvpZoneSavedData.Zone zone : zones.getZones()) {
            ctx.getSource().sendSuccess(() -> Component.translatable(
                    "message.galrebex.zone_list_entry",
                    zone.getName(),
                    localizeRule(zone.getPvpRule()),
                    zone.getPriority()
            ), false);
        }
        return 1;
    }

    /**
     * Reports the dimension, both corners and all settings as four feedback lines.
     */
    private static int zoneInfo(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        PvpZoneSavedData.Zone zone = PvpZoneSavedData.get(ctx.getSource().getServer()).getZone(name);
        if (zone == null) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.zone_not_found", name));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_info_title", zone.getName()), false);
        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_info_dim", zone.getDimension()), false);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "message.galrebex.zone_info_pos",
                zone.getMinX(), zone.getMinY(), zone.getMinZ(),
                zone.getMaxX(), zone.getMaxY(), zone.getMaxZ()
        ), false);
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "message.galrebex.zone_info_settings",
                localizeRule(zone.getPvpRule()),
                zone.getPriority(),
                localizeBoolean(zone.isEnabled()),
                localizeBoolean(zone.isAllowToggle()),
                localizeBoolean(zone.isShowMessages())
        ), false);
        return 1;
    }

    /**
     * Each zone setter from here on follows one pattern: the saved-data method returns false for
     * an unknown name, which becomes a zone_not_found failure and result 0, and success is
     * broadcast to other operators.
     */
    private static int setZonePriority(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        int value = IntegerArgumentType.getInteger(ctx, "value");

        PvpZoneSavedData zones = PvpZoneSavedData.get(ctx.getSource().getServer());
        if (!zones.setPriority(name, value)) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.zone_not_found", name));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_priority_set", name, value), true);
        return 1;
    }

    private static int setZoneRule(CommandContext<CommandSourceStack> ctx, PvpZoneSavedData.PvpRule rule) {
        String name = StringArgumentType.getString(ctx, "name");
        PvpZoneSavedData zones = PvpZoneSavedData.get(ctx.getSource().getServer());
        if (!zones.setRule(name, rule)) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.zone_not_found", name));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_rule_set", name, localizeRule(rule)), true);
        return 1;
    }

    private static int setZoneToggle(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        boolean value = BoolArgumentType.getBool(ctx, "value");

        PvpZoneSavedData zones = PvpZoneSavedData.get(ctx.getSource().getServer());
        if (!zones.setToggleAllowed(name, value)) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.zone_not_found", name));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_toggle_set", name, localizeBoolean(value)), true);
        return 1;
    }

    private static int setZoneEnabled(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        boolean value = BoolArgumentType.getBool(ctx, "value");

        PvpZoneSavedData zones = PvpZoneSavedData.get(ctx.getSource().getServer());
        if (!zones.setEnabled(name, value)) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.zone_not_found", name));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_enabled_set", name, localizeBoolean(value)), true);
        return 1;
    }

    private static int setZoneMessages(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        boolean value = BoolArgumentType.getBool(ctx, "value");

        PvpZoneSavedData zones = PvpZoneSavedData.get(ctx.getSource().getServer());
        if (!zones.setShowMessages(name, value)) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.zone_not_found", name));
            return 0;
        }

        ctx.getSource().sendSuccess(() -> Component.translatable("message.galrebex.zone_messages_set", name, localizeBoolean(value)), true);
        return 1;
    }

    /**
     * Shows the target's flag and either "none" or the pending state with its remaining time; the
     * pending entry is read from the in-memory map.
     */
    private static int adminStatus(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        PvpStatusSavedData data = PvpStatusSavedData.get(target.getServer());
        boolean enabled = data.isPvpEnabled(target.getUUID());
        PendingPvpChange pending = PENDING_CHANGES.get(target.getUUID());

        if (pending == null) {
            ctx.getSource().sendSuccess(
                    () -> Component.translatable(
                            "message.galrebex.admin_status",
                            target.getName(),
                            localizePvpState(enabled),
                            Component.translatable("message.galrebex.admin_pending.none")
                    ),
                    false
            );
            return 1;
        }

        long remainingTicks = Math.max(0L, pending.applyAtGameTime() - target.serverLevel().getGameTime());
        // Remaining ticks round up to whole seconds: 21 ticks give (21+19)/20 = 2, 20 ticks give
        // 1, and a target time already passed gives 0.
        long remainingSeconds = (remainingTicks + 19L) / 20L;
        ctx.getSource().sendSuccess(
                () -> Component.translatable(
                        "message.galrebex.admin_status",
                        target.getName(),
                        localizePvpState(enabled),
                        Component.translatable(
                                "message.galrebex.admin_pending.time",
                                remainingSeconds,
                                localizePvpState(pending.enabled())
                        )
                ),
                false
        );
        return 1;
    }

    /**
     * Skips the zone, arena and proximity checks, and drops any pending request first so that it
     * cannot overwrite the forced value later. In the arena's forced area, the next tick turns the
     * flag back on.
     */
    private static int adminSetPvp(CommandContext<CommandSourceStack> ctx, boolean enabled) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        PENDING_CHANGES.remove(target.getUUID());
        applyPvpState(target, enabled);
        ctx.getSource().sendSuccess(
                () -> Component.translatable("message.galrebex.admin_set", target.getName(), localizePvpState(enabled)),
                true
        );
        return 1;
    }

    private static int adminModStatus(CommandContext<CommandSourceStack> ctx) {
        ctx.getSource().sendSuccess(
                () -> Component.translatable("message.galrebex.admin_mod_status", localizeBoolean(pvpModEnabled)),
                false
        );
        return 1;
    }

    /**
     * Turning the mod off drops every pending request, and turning it back on does not restore
     * them. All tab names are then refreshed so the icons appear or disappear at once.
     */
    private static int adminSetModEnabled(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        pvpModEnabled = enabled;
        if (!enabled) {
            PENDING_CHANGES.clear();
        }

        refreshAllTabNames(ctx.getSource().getServer());
        ctx.getSource().sendSuccess(
                () -> Component.translatable("message.galrebex.admin_mod_set", localizeBoolean(enabled)),
                true
        );
        return 1;
    }

    private static Component localizePvpState(boolean enabled) {
        return Component.translatable(enabled ? "message.galrebex.state.on" : "message.galrebex.state.off");
    }

    private static Component localizeBoolean(boolean value) {
        return Component.translatable(value ? "message.galrebex.boolean.true" : "message.galrebex.boolean.false");
    }

    private static Component localizeRule(PvpZoneSavedData.PvpRule rule) {
        return switch (rule) {
            case DEFAULT -> Component.translatable("message.galrebex.rule.default");
            case FORCE_ON -> Component.translatable("message.galrebex.rule.force_on");
            case FORCE_OFF -> Component.translatable("message.galrebex.rule.force_off");
        };
    }

    /**
     * Returns 0 with a failure message when the target had nothing pending.
     */
    private static int adminCancelPending(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "target");
        PendingPvpChange removed = PENDING_CHANGES.remove(target.getUUID());
        if (removed == null) {
            ctx.getSource().sendFailure(Component.translatable("message.galrebex.admin_no_pending", target.getName()));
            return 0;
        }

        ctx.getSource().sendSuccess(
                () -> Component.translatable("message.galrebex.admin_pending_cancelled", target.getName()),
                true
        );
        return 1;
    }

    /**
     * The delay is shown in whole seconds, by dividing the stored ticks by 20.
     */
    private static int adminGetProperty(CommandContext<CommandSourceStack> ctx, String key) {
        String value = switch (key) {
            case "anti_abuse_radius" -> Integer.toString(antiAbuseRadiusBlocks);
            case "anti_abuse_delay_seconds" -> Integer.toString(antiAbuseDelayTicks / 20);
            default -> "unknown";
        };

        ctx.getSource().sendSuccess(
                () -> Component.translatable("message.galrebex.admin_property_value", key, value),
                false
        );
        return 1;
    }

    /**
     * Values arrive already bounded by the argument ranges. A radius change affects the next
     * proximity check, while a delay change affects only requests made afterwards, because pending
     * entries keep the target time they were given.
     */
    private static int adminSetProperty(CommandContext<CommandSourceStack> ctx, String key, int value) {
        switch (key) {
            case "anti_abuse_radius" -> antiAbuseRadiusBlocks = value;
            case "anti_abuse_delay_seconds" -> antiAbuseDelayTicks = value * 20;
            default -> {
                ctx.getSource().sendFailure(Component.translatable("message.galrebex.admin_property_unknown", key));
                return 0;
            }
        }

        ctx.getSource().sendSuccess(
                () -> Component.translatable("message.galrebex.admin_property_set", key, value),
                true
        );
        return 1;
    }

    /**
     * Each refreshTabListName call fires onTabListName for that online player.
     */
    private static void refreshAllTabNames(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.refreshTabListName();
        }
    }

    /**
     * applyAtGameTime is an absolute game time of the player's level, not a countdown.
     */
    private record PendingPvpChange(boolean enabled, long applyAtGameTime) {
    }
}
