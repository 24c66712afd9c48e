/*
 * Draws a quarry border entity as up to four corner posts and four twisting beams around the
 * square dug area. It uses only the entity's synced getters. The square's corners come from the
 * start corner, the grid size and the direction opposite the facing. They are turned into offsets
 * from the entity's position and drawn at the home block's height. Install progress controls which
 * elements appear, one more for each step. Posts and beams both end up in renderBox, which writes
 * 24 textured, full-bright vertices into a translucent entity buffer through vertex.
 */
package com.quariza.coalquarry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class QuarryBorderRenderer extends EntityRenderer<QuarryBorderEntity> {

    /**
     * Serves both as the entity's texture location and as the texture of the render type used in
     * renderBox, so the posts and beams show the iron block texture tinted by the colors below.
     */
    private static final ResourceLocation IRON_TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/block/iron_block.png");

    // Rod dimensions (in blocks)
    private static final float CORNER_RADIUS = 0.15f;
    /**
     * A post is 0.3 blocks wide (twice CORNER_RADIUS) and rises 1.5 blocks from its base.
     */
    private static final float CORNER_HEIGHT = 1.5f;
    private static final float BEAM_RADIUS = 0.08f;

    // Rotation speed (radians per tick)
    private static final float ROTATION_SPEED = 0.05f;

    // Colors (RGBA)
    private static final float[] CORNER_COLOR = {0.6f, 0.6f, 0.6f, 1.0f};
    /**
     * These colors multiply the texture. Alpha 1 makes the boxes opaque even though the render
     * type is translucent.
     */
    private static final float[] BEAM_COLOR = {0.7f, 0.7f, 0.7f, 1.0f};

    public QuarryBorderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(QuarryBorderEntity entity) {
        return IRON_TEXTURE;
    }

    @Override
    public void render(QuarryBorderEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        BlockPos home = entity.getHomePos();
        // Without a home block there is no area to outline, so nothing is drawn.
        if (home == null) return;

        int startX = entity.getStartX();
        int startZ = entity.getStartZ();
        int gridSize = entity.getGridSize();
        Direction facing = entity.getFacing();

        // Compute local coordinate axes
        Direction digDirection = facing.getOpposite();
        // The square grows from the start corner along the dig direction and that direction's
        // clockwise neighbor. For example, facing NORTH digs SOUTH (+Z), and right is WEST (-X).
        Direction right = digDirection.getClockWise();

        // Interpolated game time for smooth rotation
        float rotation = (entity.level().getGameTime() + partialTick) * ROTATION_SPEED;

        // The rotation above moves 0.05 rad per tick plus partialTick, so the beams turn smoothly
        // between ticks. This push is matched by the pop at the end of the method.
        poseStack.pushPose();

        // Entity origin, used to convert world positions to local ones
        double entityX = entity.getX();
        double entityY = entity.getY();
        double entityZ = entity.getZ();

        // Compute the 4 corner positions in world coordinates
        int extent = gridSize - 1;
        // The four corners are block coordinates gridSize blocks apart, counting both ends,
        // because extent is gridSize - 1.
        float c0x = startX;
        float c0z = startZ;
        float c1x = startX + right.getStepX() * extent;
        float c1z = startZ + right.getStepZ() * extent;
        float c2x = startX + digDirection.getStepX() * extent;
        float c2z = startZ + digDirection.getStepZ() * extent;
        float c3x = startX + right.getStepX() * extent + digDirection.getStepX() * extent;
        float c3z = startZ + right.getStepZ() * extent + digDirection.getStepZ() * extent;

        // Compute the square's bounding box (grid_size x grid_size)
        float minX = Math.min(Math.min(c0x, c1x), Math.min(c2x, c3x));
        // Steps can be negative, so min and max put the corners in order, and the +1 reaches the
        // far edge of the last block. For example, start (10,20), gridSize 5 and facing NORTH give
        // corner x values of 10 or 6 and z values of 20 or 24, so x runs from 6 to 11 and z from
        // 20 to 25.
        float maxX = Math.max(Math.max(c0x, c1x), Math.max(c2x, c3x)) + 1; // +1 for block width
        float minZ = Math.min(Math.min(c0z, c1z), Math.min(c2z, c3z));
        float maxZ = Math.max(Math.max(c0z, c1z), Math.max(c2z, c3z)) + 1;
        // The border sits at the home block's Y level, not at the entity's own height.
        float y = home.getY();

        // Convert to entity-local coordinates
        float localMinX = (float)(minX - entityX);
        // The pose stack already sits at the entity's position, so world coordinates minus the
        // entity position give offsets the matrix expects. The subtraction is done in doubles
        // before the cast to float.
        float localMaxX = (float)(maxX - entityX);
        float localMinZ = (float)(minZ - entityZ);
        float localMaxZ = (float)(maxZ - entityZ);
        float localY = (float)(y - entityY);

        int progress = entity.getInstallProgress();

        // Render 4 corner posts (elements 0-3)
        if (progress > 0) renderCornerPost(poseStack, bufferSource, localMinX, localY, localMinZ);
        // Element k is drawn when progress is greater than k, so the posts appear one at a time
        // around the square: min/min, max/min, max/max, then min/max.
        if (progress > 1) renderCornerPost(poseStack, bufferSource, localMaxX, localY, localMinZ);
        if (progress > 2) renderCornerPost(poseStack, bufferSource, localMaxX, localY, localMaxZ);
        if (progress > 3) renderCornerPost(poseStack, bufferSource, localMinX, localY, localMaxZ);

        // Render 4 connecting beams (elements 4-7)
        float beamHeight = localY + 0.5f; // beams run half a block above the post bases
        // Each beam joins two posts that are next to each other, in the same order the posts
        // appear. Each beam is phase-shifted by 0.7 rad from the one before, so their twists do
        // not line up.
        if (progress > 4) renderHorizontalBeam(poseStack, bufferSource,
                localMinX, beamHeight, localMinZ, localMaxX, beamHeight, localMinZ, rotation);
        if (progress > 5) renderHorizontalBeam(poseStack, bufferSource,
                localMaxX, beamHeight, localMinZ, localMaxX, beamHeight, localMaxZ, rotation + 0.7f);
        if (progress > 6) renderHorizontalBeam(poseStack, bufferSource,
                localMaxX, beamHeight, localMaxZ, localMinX, beamHeight, localMaxZ, rotation + 1.4f);
        if (progress > 7) renderHorizontalBeam(poseStack, bufferSource,
                localMinX, beamHeight, localMaxZ, localMinX, beamHeight, localMinZ, rotation + 2.1f);

        poseStack.popPose();
    }

    private void renderCornerPost(PoseStack poseStack, MultiBufferSource bufferSource,
                                   float x, float y, float z) {
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderBox(poseStack, bufferSource,
                -CORNER_RADIUS, 0, -CORNER_RADIUS,
                CORNER_RADIUS, CORNER_HEIGHT, CORNER_RADIUS,
                CORNER_COLOR[0], CORNER_COLOR[1], CORNER_COLOR[2], CORNER_COLOR[3]);
        poseStack.popPose();
    }

    private void renderHorizontalBeam(PoseStack poseStack, MultiBufferSource bufferSource,
                                       float x1, float y1, float z1,
                                       float x2, float y2, float z2,
                                       float rotation) {
        poseStack.pushPose();

        // Direction from point 1 to point 2
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A beam of zero length is skipped. Popping here keeps the push and pop balanced.
        if (length < 0.001f) { poseStack.popPose(); return; }

        poseStack.translate(x1, y1, z1);

        // Compute rotation to align beam along direction (dx, dy, dz)
        // Yaw: rotation around Y axis; Pitch: rotation around X axis
        float nx = dx / length;
        float ny = dy / length;
        float nz = dz / length;

        // Yaw turns local +Z toward the beam's horizontal direction. For example, a beam along +X
        // has nx 1 and nz 0, so yaw is π/2. Pitch tilts the beam for a vertical slope, which is 0
        // for these level beams.
        float yaw = (float) Math.atan2(nx, nz);
        float horizontalDist = (float) Math.sqrt(nx * nx + nz * nz);
        float pitch = (float) -Math.atan2(ny, horizontalDist);

        // The order is yaw, then pitch, then twist. Because the Z rotation is applied last, the
        // box spins about its own length axis and does not swing the beam off its line.
        poseStack.mulPose(new Quaternionf().rotateY(yaw));
        poseStack.mulPose(new Quaternionf().rotateX(pitch));
        // Twist the beam around its own axis
        poseStack.mulPose(new Quaternionf().rotateZ(rotation));

        // Beam box: radius x radius x length along +Z
        renderBox(poseStack, bufferSource,
                -BEAM_RADIUS, -BEAM_RADIUS, 0,
                BEAM_RADIUS, BEAM_RADIUS, length,
                BEAM_COLOR[0], BEAM_COLOR[1], BEAM_COLOR[2], BEAM_COLOR[3]);

        poseStack.popPose();
    }

    /**
     * Renders an axis-aligned box from (x1,y1,z1) to (x2,y2,z2) in local space
     * using a translucent render type.
     */
    private void renderBox(PoseStack poseStack, MultiBufferSource bufferSource,
                            float x1, float y1, float z1,
                            float x2, float y2, float z2,
                            float r, float g, float b, float a) {
        // The matrix is taken after the caller's translate and rotations, so the box corners,
        // given in local space, are placed and oriented in the world by the matrix.
        Matrix4f matrix = poseStack.last().pose();
        // Each face writes four vertices, one quad, and maps the full texture from 0 to 1. That
        // makes 24 vertices per box.
        VertexConsumer consumer = bufferSource.getBuffer(RenderType.entityTranslucentCull(IRON_TEXTURE));

        // Bottom face (y = y1)
        vertex(consumer, matrix, x1, y1, z1, r, g, b, a, 0, 0);
        vertex(consumer, matrix, x2, y1, z1, r, g, b, a, 1, 0);
        vertex(consumer, matrix, x2, y1, z2, r, g, b, a, 1, 1);
        vertex(consumer, matrix, x1, y1, z2, r, g, b, a, 0, 1);

        // Top face (y = y2)
        vertex(consumer, matrix, x1, y2, z2, r, g, b, a, 0, 1);
        vertex(consumer, matrix, x2, y2, z2, r, g, b, a, 1, 1);
        vertex(consumer, matrix, x2, y2, z1, r, g, b, a, 1, 0);
        vertex(consumer, matrix, x1, y2, z1, r, g, b, a, 0, 0);

        // North face (z = z1)
        vertex(consumer, matrix, x1, y1, z1, r, g, b, a, 0, 0);
        vertex(consumer, matrix, x1, y2, z1, r, g, b, a, 0, 1);
        vertex(consumer, matrix, x2, y2, z1, r, g, b, a, 1, 1);
        vertex(consumer, matrix, x2, y1, z1, r, g, b, a, 1, 0);

        // South face (z = z2)
        vertex(consumer, matrix, x2, y1, z2, r, g, b, a, 1, 0);
        vertex(consumer, matrix, x2, y2, z2, r, g, b, a, 1, 1);
        vertex(consumer, matrix, x1, y2, z2, r, g, b, a, 0, 1);
        vertex(consumer, matrix, x1, y1, z2, r, g, b, a, 0, 0);

        // West face (x = x1)
        vertex(consumer, matrix, x1, y1, z2, r, g, b, a, 1, 0);
        vertex(consumer, matrix, x1, y2, z2, r, g, b, a, 1, 1);
        vertex(consumer, matrix, x1, y2, z1, r, g, b, a, 0, 1);
        vertex(consumer, matrix, x1, y1, z1, r, g, b, a, 0, 0);

        // East face (x = x2)
        vertex(consumer, matrix, x2, y1, z1, r, g, b, a, 0, 0);
        vertex(consumer, matrix, x2, y2, z1, r, g, b, a, 0, 1);
        vertex(consumer, matrix, x2, y2, z2, r, g, b, a, 1, 1);
        vertex(consumer, matrix, x2, y1, z2, r, g, b, a, 1, 0);
    }

    private void vertex(VertexConsumer consumer, Matrix4f matrix,
                         float x, float y, float z,
                         float r, float g, float b, float a,
                         float u, float v) {
        // Every vertex gets the same upward normal, packed full light and no overlay, so all faces
        // are shaded the same regardless of their direction or the world's light.
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0) // full bright
                .setNormal(0, 1, 0);
    }
}
