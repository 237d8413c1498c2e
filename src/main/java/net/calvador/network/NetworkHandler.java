package net.calvador.network;

import com.google.gson.Gson;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.calvador.selection.Selection;
import net.calvador.selection.SelectionManager;
import net.calvador.structure.StructureBlockData;
import net.calvador.structure.StructureData;
import net.calvador.structure.StructureIO;

public class NetworkHandler {
    private static final Gson GSON = new Gson();

    private static final Identifier SAVE_STRUCTURE = Identifier.fromNamespaceAndPath("calvador", "save_structure");
    private static final Identifier REQUEST_STRUCTURE_LIST = Identifier.fromNamespaceAndPath("calvador", "request_structure_list");
    private static final Identifier STRUCTURE_LIST = Identifier.fromNamespaceAndPath("calvador", "structure_list");
    private static final Identifier REQUEST_STRUCTURE_DATA = Identifier.fromNamespaceAndPath("calvador", "request_structure_data");
    private static final Identifier STRUCTURE_DATA = Identifier.fromNamespaceAndPath("calvador", "structure_data");
    private static final Identifier PLACE_STRUCTURE = Identifier.fromNamespaceAndPath("calvador", "place_structure");
    private static final Identifier DELETE_STRUCTURE = Identifier.fromNamespaceAndPath("calvador", "delete_structure");
    private static final Identifier RENAME_STRUCTURE = Identifier.fromNamespaceAndPath("calvador", "rename_structure");
    private static final Identifier SELECTION_SYNC = Identifier.fromNamespaceAndPath("calvador", "selection_sync");
    private static final Identifier PLACE_CONFIRM = Identifier.fromNamespaceAndPath("calvador", "place_confirm");
    private static final Identifier SINGLE_BLOCK_SYNC = Identifier.fromNamespaceAndPath("calvador", "single_block_sync");
    private static final Identifier REQUEST_STRUCTURE_PREVIEW = Identifier.fromNamespaceAndPath("calvador", "request_structure_preview");
    private static final Identifier STRUCTURE_PREVIEW = Identifier.fromNamespaceAndPath("calvador", "structure_preview");
    private static final Identifier EXPORT_NBT = Identifier.fromNamespaceAndPath("calvador", "export_nbt");
    private static final Identifier IMPORT_NBT_LIST = Identifier.fromNamespaceAndPath("calvador", "import_nbt_list");
    private static final Identifier IMPORT_NBT = Identifier.fromNamespaceAndPath("calvador", "import_nbt");

    public record SaveStructurePayload(String name) implements CustomPacketPayload {
        public static final Type<SaveStructurePayload> TYPE = new Type<>(SAVE_STRUCTURE);
        public static final StreamCodec<ByteBuf, SaveStructurePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, SaveStructurePayload::name,
                SaveStructurePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RequestStructureListPayload() implements CustomPacketPayload {
        public static final Type<RequestStructureListPayload> TYPE = new Type<>(REQUEST_STRUCTURE_LIST);
        public static final StreamCodec<ByteBuf, RequestStructureListPayload> CODEC = StreamCodec.unit(new RequestStructureListPayload());
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record StructureEntryInfo(String name, long created) {}

    public record StructureListPayload(List<StructureEntryInfo> entries) implements CustomPacketPayload {
        public static final Type<StructureListPayload> TYPE = new Type<>(STRUCTURE_LIST);
        /**
         * The wire format is a VarInt count, then, for each entry, a UTF-8 name and an 8-byte
         * created value. Encode and decode must keep this order.
         */
        public static final StreamCodec<ByteBuf, StructureListPayload> CODEC = new StreamCodec<>() {
            public StructureListPayload decode(ByteBuf buf) {
                int count = ByteBufCodecs.VAR_INT.decode(buf);
                List<StructureEntryInfo> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    String name = ByteBufCodecs.STRING_UTF8.decode(buf);
                    long created = buf.readLong();
                    list.add(new StructureEntryInfo(name, created));
                }
                return new StructureListPayload(list);
            }
            public void encode(ByteBuf buf, StructureListPayload value) {
                ByteBufCodecs.VAR_INT.encode(buf, value.entries().size());
                for (var info : value.entries()) {
                    ByteBufCodecs.STRING_UTF8.encode(buf, info.name());
                    buf.writeLong(info.created());
                }
            }
        };
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RequestStructureDataPayload(String name) implements CustomPacketPayload {
        public static final Type<RequestStructureDataPayload> TYPE = new Type<>(REQUEST_STRUCTURE_DATA);
        public static final StreamCodec<ByteBuf, RequestStructureDataPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RequestStructureDataPayload::name,
                RequestStructureDataPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record StructureDataPayload(String name, byte[] jsonData) implements CustomPacketPayload {
        public static final Type<StructureDataPayload> TYPE = new Type<>(STRUCTURE_DATA);
        /**
         * This is the upper bound in bytes (ten million) for the JSON array. A longer array fails
         * in the codec, so very large structures cannot be sent.
         */
        private static final int MAX_PACKET_SIZE = 10000000;
        public static final StreamCodec<ByteBuf, StructureDataPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, StructureDataPayload::name,
                ByteBufCodecs.byteArray(MAX_PACKET_SIZE), StructureDataPayload::jsonData,
                StructureDataPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RequestStructurePreviewPayload(String name) implements CustomPacketPayload {
        public static final Type<RequestStructurePreviewPayload> TYPE = new Type<>(REQUEST_STRUCTURE_PREVIEW);
        public static final StreamCodec<ByteBuf, RequestStructurePreviewPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RequestStructurePreviewPayload::name,
                RequestStructurePreviewPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record StructurePreviewPayload(String name, byte[] jsonData) implements CustomPacketPayload {
        public static final Type<StructurePreviewPayload> TYPE = new Type<>(STRUCTURE_PREVIEW);
        /**
         * This uses the same cap and wire format as StructureDataPayload; the two differ only in
         * their type id.
         */
        private static final int MAX_PACKET_SIZE = 10000000;
        public static final StreamCodec<ByteBuf, StructurePreviewPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, StructurePreviewPayload::name,
                ByteBufCodecs.byteArray(MAX_PACKET_SIZE), StructurePreviewPayload::jsonData,
                StructurePreviewPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * The rotation value is read in degrees as 0, 90, 180 or 270; any other value places the
     * structure unrotated.
     */
    public record PlaceStructurePayload(String name, int x, int y, int z, int rotation,
                                        boolean mirrorX, boolean mirrorZ) implements CustomPacketPayload {
        public static final Type<PlaceStructurePayload> TYPE = new Type<>(PLACE_STRUCTURE);
        public static final StreamCodec<ByteBuf, PlaceStructurePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, PlaceStructurePayload::name,
                ByteBufCodecs.INT, PlaceStructurePayload::x,
                ByteBufCodecs.INT, PlaceStructurePayload::y,
                ByteBufCodecs.INT, PlaceStructurePayload::z,
                ByteBufCodecs.INT, PlaceStructurePayload::rotation,
                ByteBufCodecs.BOOL, PlaceStructurePayload::mirrorX,
                ByteBufCodecs.BOOL, PlaceStructurePayload::mirrorZ,
                PlaceStructurePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record DeleteStructurePayload(String name) implements CustomPacketPayload {
        public static final Type<DeleteStructurePayload> TYPE = new Type<>(DELETE_STRUCTURE);
        public static final StreamCodec<ByteBuf, DeleteStructurePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, DeleteStructurePayload::name,
                DeleteStructurePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RenameStructurePayload(String oldName, String newName) implements CustomPacketPayload {
        public static final Type<RenameStructurePayload> TYPE = new Type<>(RENAME_STRUCTURE);
        public static final StreamCodec<ByteBuf, RenameStructurePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RenameStructurePayload::oldName,
                ByteBufCodecs.STRING_UTF8, RenameStructurePayload::newName,
                RenameStructurePayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * When hasSelection is false, the coordinates carry no meaning and are sent as zeros. A lone
     * first corner is sent as a box whose two corners are equal.
     */
    public record SelectionSyncPayload(boolean hasSelection, int x1, int y1, int z1, int x2, int y2, int z2) implements CustomPacketPayload {
        public static final Type<SelectionSyncPayload> TYPE = new Type<>(SELECTION_SYNC);
        public static final StreamCodec<ByteBuf, SelectionSyncPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, SelectionSyncPayload::hasSelection,
                ByteBufCodecs.INT, SelectionSyncPayload::x1,
                ByteBufCodecs.INT, SelectionSyncPayload::y1,
                ByteBufCodecs.INT, SelectionSyncPayload::z1,
                ByteBufCodecs.INT, SelectionSyncPayload::x2,
                ByteBufCodecs.INT, SelectionSyncPayload::y2,
                ByteBufCodecs.INT, SelectionSyncPayload::z2,
                SelectionSyncPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record SingleBlockSelectionPayload(List<BlockPos> blocks) implements CustomPacketPayload {
        public static final Type<SingleBlockSelectionPayload> TYPE = new Type<>(SINGLE_BLOCK_SYNC);
        /**
         * The wire format is a VarInt count followed by three 4-byte ints per block, so 100 blocks
         * take 1 + 1200 bytes. Encode and decode must keep the order x, y, z.
         */
        public static final StreamCodec<ByteBuf, SingleBlockSelectionPayload> CODEC = new StreamCodec<>() {
            @Override
            public SingleBlockSelectionPayload decode(ByteBuf buf) {
                int count = ByteBufCodecs.VAR_INT.decode(buf);
                List<BlockPos> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    int x = buf.readInt();
                    int y = buf.readInt();
                    int z = buf.readInt();
                    list.add(new BlockPos(x, y, z));
                }
                return new SingleBlockSelectionPayload(list);
            }
            @Override
            public void encode(ByteBuf buf, SingleBlockSelectionPayload value) {
                ByteBufCodecs.VAR_INT.encode(buf, value.blocks().size());
                for (BlockPos p : value.blocks()) {
                    buf.writeInt(p.getX());
                    buf.writeInt(p.getY());
                    buf.writeInt(p.getZ());
                }
            }
        };
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record PlaceConfirmPayload(String name, int blockCount, boolean success, String message) implements CustomPacketPayload {
        public static final Type<PlaceConfirmPayload> TYPE = new Type<>(PLACE_CONFIRM);
        public static final StreamCodec<ByteBuf, PlaceConfirmPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, PlaceConfirmPayload::name,
                ByteBufCodecs.INT, PlaceConfirmPayload::blockCount,
                ByteBufCodecs.BOOL, PlaceConfirmPayload::success,
                ByteBufCodecs.STRING_UTF8, PlaceConfirmPayload::message,
                PlaceConfirmPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ExportNbtPayload(String name) implements CustomPacketPayload {
        public static final Type<ExportNbtPayload> TYPE = new Type<>(EXPORT_NBT);
        public static final StreamCodec<ByteBuf, ExportNbtPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ExportNbtPayload::name,
                ExportNbtPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record RequestImportNbtListPayload() implements CustomPacketPayload {
        /**
         * This shares IMPORT_NBT_LIST with ImportNbtListPayload. The two are registered in
         * opposite directions: the request is serverbound and the reply is clientbound.
         */
        public static final Type<RequestImportNbtListPayload> TYPE = new Type<>(IMPORT_NBT_LIST);
        public static final StreamCodec<ByteBuf, RequestImportNbtListPayload> CODEC = StreamCodec.unit(new RequestImportNbtListPayload());
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ImportNbtListPayload(List<String> names) implements CustomPacketPayload {
        public static final Type<ImportNbtListPayload> TYPE = new Type<>(IMPORT_NBT_LIST);
        public static final StreamCodec<ByteBuf, ImportNbtListPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ImportNbtListPayload::names,
                ImportNbtListPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record ImportNbtPayload(String name) implements CustomPacketPayload {
        public static final Type<ImportNbtPayload> TYPE = new Type<>(IMPORT_NBT);
        public static final StreamCodec<ByteBuf, ImportNbtPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ImportNbtPayload::name,
                ImportNbtPayload::new
        );
        @Override
        public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Every payload type must be registered here before registerServerReceivers hooks a receiver
     * for it, since Fabric rejects receivers for unregistered types. Serverbound types travel from
     * client to server, and clientbound types travel the other way.
     */
    public static void registerPackets() {
        PayloadTypeRegistry.serverboundPlay().register(SaveStructurePayload.TYPE, SaveStructurePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestStructureListPayload.TYPE, RequestStructureListPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestStructureDataPayload.TYPE, RequestStructureDataPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PlaceStructurePayload.TYPE, PlaceStructurePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(DeleteStructurePayload.TYPE, DeleteStructurePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RenameStructurePayload.TYPE, RenameStructurePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StructureListPayload.TYPE, StructureListPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StructureDataPayload.TYPE, StructureDataPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SelectionSyncPayload.TYPE, SelectionSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(PlaceConfirmPayload.TYPE, PlaceConfirmPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SingleBlockSelectionPayload.TYPE, SingleBlockSelectionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(StructurePreviewPayload.TYPE, StructurePreviewPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestStructurePreviewPayload.TYPE, RequestStructurePreviewPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ExportNbtPayload.TYPE, ExportNbtPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RequestImportNbtListPayload.TYPE, RequestImportNbtListPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ImportNbtPayload.TYPE, ImportNbtPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ImportNbtListPayload.TYPE, ImportNbtListPayload.CODEC);
    }

    public static void registerServerReceivers() {
        ServerPlayNetworking.registerGlobalReceiver(SaveStructurePayload.TYPE, (payload, context) -> {
            // Each receiver does its work inside a task handed to the server's execute, and
            // touches the player, world and storage only there.
            context.player().level().getServer().execute(() -> {
                var player = context.player();
                // Save, place, delete, rename, export and import pass through this gate. Listing
                // and reading structures do not.
                if (!mayChangeStructures(player)) return;
                if (!SelectionManager.hasCompleteSelection(player)) {
                    player.sendSystemMessage(Component.translatable("item.calvador.message.invalid_selection"));
                    return;
                }
                Selection selection = SelectionManager.getSelection(player);
                ServerLevel world = player.level();
                List<StructureBlockData> blocks = new ArrayList<>();
                BlockPos size;

                if (selection.hasSingleSelection()) {
                    BlockPos ref = selection.getMinFromSingles();
                    for (BlockPos worldPos : selection.getSingleBlocks()) {
                        BlockState state = world.getBlockState(worldPos);
                        // Air is left out, so the saved block count can be smaller than the
                        // selected volume.
                        if (state.isAir()) continue;
                        BlockEntity be = world.getBlockEntity(worldPos);
                        blocks.add(StructureBlockData.from(ref, worldPos, state, be));
                    }
                    // The size is the inclusive extent of the single blocks: min (0,64,0) and max
                    // (2,65,4) give (3,2,5). Offsets are taken from the min corner here, just as
                    // the area branch uses min.
                    size = selection.getMaxFromSingles().subtract(selection.getMinFromSingles()).offset(1, 1, 1);
                } else {
                    var min = selection.getMin();
                    var max = selection.getMax();
                    size = selection.getAreaSize();
                    // Bounds are inclusive on all three axes. Every position in the box is read,
                    // so the loop runs once per block of volume inside the server task.
                    for (int x = min.getX(); x <= max.getX(); x++)
                        for (int y = min.getY(); y <= max.getY(); y++)
                            for (int z = min.getZ(); z <= max.getZ(); z++) {
                                BlockPos worldPos = new BlockPos(x, y, z);
                                BlockState state = world.getBlockState(worldPos);
                                if (!state.isAir()) {
                                    BlockEntity be = world.getBlockEntity(worldPos);
                                    blocks.add(StructureBlockData.from(min, worldPos, state, be));
                                }
                            }
                }

                StructureData data = new StructureData(payload.name(), size, blocks);
                boolean saved = StructureIO.save(payload.name(), data);
                if (saved)
                    player.sendSystemMessage(Component.translatable("item.calvador.message.saved", payload.name(), blocks.size()));
                else
                    player.sendSystemMessage(Component.translatable("item.calvador.message.save_failed"));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RequestStructureListPayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                var infos = StructureIO.listStructures();
                List<StructureEntryInfo> entries = new ArrayList<>(infos.size());
                for (var info : infos) entries.add(new StructureEntryInfo(info.name(), info.created()));
                ServerPlayNetworking.send(context.player(), new StructureListPayload(entries));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RequestStructureDataPayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                // When load returns null, nothing is sent back, so the client gets no reply for an
                // unknown name.
                StructureData data = StructureIO.load(payload.name());
                if (data != null) {
                    // The structure is serialized to JSON with Gson and sent as UTF-8 bytes. A
                    // result above the ten million byte cap cannot be sent.
                    String json = GSON.toJson(data);
                    ServerPlayNetworking.send(context.player(),
                            new StructureDataPayload(payload.name(), json.getBytes(StandardCharsets.UTF_8)));
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RequestStructurePreviewPayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                StructureData data = StructureIO.load(payload.name());
                if (data != null) {
                    String json = GSON.toJson(data);
                    ServerPlayNetworking.send(context.player(),
                            new StructurePreviewPayload(payload.name(), json.getBytes(StandardCharsets.UTF_8)));
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PlaceStructurePayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                var player = context.player();
                if (!mayChangeStructures(player)) return;
                StructureData data = StructureIO.load(payload.name());
                if (data == null) {
                    // This is the only reply with success false. Once the structure loads, the
                    // reply reports success even when nothing was placed.
                    ServerPlayNetworking.send(player, new PlaceConfirmPayload(payload.name(), 0, false, "Structure not found"));
                    return;
                }
                ServerLevel world = player.level();
                BlockPos origin = new BlockPos(payload.x(), payload.y(), payload.z());
                int rotation = payload.rotation();
                boolean mirrorX = payload.mirrorX();
                boolean mirrorZ = payload.mirrorZ();
                int placed = 0, collisions = 0;

                for (StructureBlockData blockData : data.getBlocks()) {
                    BlockPos relative = blockData.getRelativePos();
                    int rx = relative.getX(), ry = relative.getY(), rz = relative.getZ();
                    // Mirroring comes before rotation, and the block state below is turned in the
                    // same order. Changing the order in only one of the two places would leave
                    // blocks facing the wrong way. Negating rx pairs with Mirror.FRONT_BACK and
                    // negating rz pairs with Mirror.LEFT_RIGHT.
                    if (mirrorX) rx = -rx;
                    if (mirrorZ) rz = -rz;
                    // Rotate the relative offset around the Y axis
                    switch (rotation) {
                        // The offset is turned clockwise as seen from above, matching
                        // Rotation.CLOCKWISE_90 below. An offset of (rx=1, rz=2) becomes (-2, 1)
                        // at 90, (-1, -2) at 180 and (2, -1) at 270. At 90, a block one step north
                        // (rz=-1) ends up one step east (rx=1). Any other value, including 0 or
                        // -90, leaves the offset unchanged.
                        case 90 -> { int tmp = rx; rx = -rz; rz = tmp; }
                        case 180 -> { rx = -rx; rz = -rz; }
                        case 270 -> { int tmp = rx; rx = rz; rz = -tmp; }
                    }
                    BlockPos worldPos = origin.offset(rx, ry, rz);
                    // Positions outside the world's height range, and existing blocks that are
                    // neither air nor replaceable, count as collisions and are skipped. Anything
                    // else at the target is overwritten. Nothing is rolled back, so a partial
                    // placement is still reported with success true.
                    if (!world.isInWorldBounds(worldPos)) { collisions++; continue; }
                    BlockState existing = world.getBlockState(worldPos);
                    if (!existing.isAir() && !existing.canBeReplaced()) { collisions++; continue; }

                    BlockState newState = blockData.toBlockState();
                    // A null state is skipped and counted neither as placed nor as a collision.
                    if (newState == null) continue;
                    // Turn the state the same way as its position
                    if (mirrorX) newState = newState.mirror(Mirror.FRONT_BACK);
                    if (mirrorZ) newState = newState.mirror(Mirror.LEFT_RIGHT);
                    // These cases map to the same turns as the offset switch above. An unmatched
                    // value gives Rotation.NONE, just as the offset is left alone, so position and
                    // state stay in step.
                    newState = newState.rotate(switch (rotation) {
                        case 90 -> Rotation.CLOCKWISE_90;
                        case 180 -> Rotation.CLOCKWISE_180;
                        case 270 -> Rotation.COUNTERCLOCKWISE_90;
                        default -> Rotation.NONE;
                    });
                    // The block is set before its block entity is fetched, so the entity found at
                    // worldPos is the one created for newState. The stored tag is then loaded into
                    // it, and setChanged marks it as modified.
                    world.setBlock(worldPos, newState, Block.UPDATE_ALL);
                    if (blockData.hasBlockEntity()) {
                        BlockEntity be = world.getBlockEntity(worldPos);
                        if (be != null && blockData.getBlockEntityData() != null) {
                            var input = TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), blockData.getBlockEntityData());
                            be.loadWithComponents(input);
                            be.setChanged();
                        }
                    }
                    placed++;
                }

                // Only collisions appear in this message; blocks skipped for a null state show up
                // in neither number.
                if (collisions > 0) {
                    String msg = String.format("Placed %d blocks, %d collisions", placed, collisions);
                    ServerPlayNetworking.send(player, new PlaceConfirmPayload(payload.name(), placed, true, msg));
                    player.sendSystemMessage(Component.literal(msg));
                } else {
                    ServerPlayNetworking.send(player, new PlaceConfirmPayload(payload.name(), placed, true, "Success"));
                    player.sendSystemMessage(Component.translatable("item.calvador.message.placed", payload.name(), placed));
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(DeleteStructurePayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                if (!mayChangeStructures(context.player())) return;
                StructureIO.delete(payload.name());
                context.player().sendSystemMessage(Component.translatable("item.calvador.message.deleted", payload.name()));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RenameStructurePayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                if (!mayChangeStructures(context.player())) return;
                // Only a successful rename is reported; when rename returns false, the player gets
                // no message.
                boolean success = StructureIO.rename(payload.oldName(), payload.newName());
                if (success)
                    context.player().sendSystemMessage(Component.translatable("item.calvador.message.renamed", payload.newName()));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ExportNbtPayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                if (!mayChangeStructures(context.player())) return;
                StructureData data = StructureIO.load(payload.name());
                if (data != null) {
                    boolean ok = StructureIO.exportNbt(payload.name(), data);
                    context.player().sendSystemMessage(Component.literal(
                            ok ? "§aNBT exportiert: " + payload.name() : "§cNBT Export fehlgeschlagen: " + payload.name()));
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(RequestImportNbtListPayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                List<String> names = StructureIO.listNbtFiles();
                ServerPlayNetworking.send(context.player(), new ImportNbtListPayload(names));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(ImportNbtPayload.TYPE, (payload, context) -> {
            context.player().level().getServer().execute(() -> {
                if (!mayChangeStructures(context.player())) return;
                MinecraftServer server = context.player().level().getServer();
                var blockLookup = server.registryAccess().lookupOrThrow(Registries.BLOCK);
                boolean ok = StructureIO.importNbt(payload.name(), blockLookup);
                context.player().sendSystemMessage(Component.literal(
                        ok ? "§aNBT importiert: " + payload.name() : "§cNBT Import fehlgeschlagen: " + payload.name()));
            });
        });
    }

    // Saving, placing and changing the stored structures need creative or spectator mode
    private static boolean mayChangeStructures(ServerPlayer player) {
        // Creative or spectator mode passes. Any other mode gets a message and false, so callers
        // only need to return.
        if (player.isCreative() || player.isSpectator()) return true;
        player.sendSystemMessage(Component.literal("§cNur im Creative- oder Spectator-Modus erlaubt"));
        return false;
    }

    /**
     * Exactly one payload is sent, chosen in this order: single-block list, full area, first
     * corner only, nothing. Only the single-block case uses SingleBlockSelectionPayload.
     */
    public static void syncSelection(ServerPlayer player) {
        Selection selection = SelectionManager.getSelection(player);
        // The blocks are copied into a new list, so the payload does not share the selection's
        // collection.
        if (selection.hasSingleSelection())
            ServerPlayNetworking.send(player, new SingleBlockSelectionPayload(new ArrayList<>(selection.getSingleBlocks())));
        else if (selection.hasAreaSelection()) {
            var min = selection.getMin();
            var max = selection.getMax();
            ServerPlayNetworking.send(player, new SelectionSyncPayload(true,
                    min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ()));
        } else if (selection.getCorner1() != null) {
            BlockPos c1 = selection.getCorner1();
            ServerPlayNetworking.send(player, new SelectionSyncPayload(true,
                    c1.getX(), c1.getY(), c1.getZ(), c1.getX(), c1.getY(), c1.getZ()));
        } else
            ServerPlayNetworking.send(player, new SelectionSyncPayload(false, 0, 0, 0, 0, 0, 0));
    }
}
