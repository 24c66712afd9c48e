package com.quariza.coalquarry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws the GeckoLib drill plus hand-built boxes: an arm from the home block and a rod down to the
 * target. The pose stack origin is the drill, so all box coordinates are relative to it.
 */
public class QuarryDrillRenderer extends GeoEntityRenderer<QuarryDrillEntity> {

    public QuarryDrillRenderer(EntityRendererProvider.Context context) {
        super(context, new QuarryDrillModel());
    }

    /**
     * The drill model is passed packed light 0xF000F0, the maximum block and sky light, so it
     * ignores world lighting.
     */
    @Override
    public void render(QuarryDrillEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Render telescopic arm from quarry to drill
        BlockPos homePos = entity.getHomePos();
        if (homePos == null) {
            // Before a home is synced, the arm anchors on the block under the drill so it still
            // draws.
            homePos = entity.blockPosition().below();
        }

        renderTelescopicArm(entity, homePos, partialTick, poseStack, bufferSource);

        // Render piston rod when a target block is set
        renderPistonRod(entity, homePos, partialTick, poseStack, bufferSource);

        // Render the drill model at full brightness
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, 0xF000F0);
    }

    /**
     * Renders a piston rod extending from the bit down to the target block.
     */
    private void renderPistonRod(QuarryDrillEntity entity, BlockPos homePos, float partialTick,
                                  PoseStack poseStack, MultiBufferSource bufferSource) {
        // Only render when targeting a block
        BlockPos targetBlock = entity.getTargetBlock();
        if (targetBlock == null) {
            return;
        }

        poseStack.pushPose();

        // Target block position in render coordinates, against the interpolated drill position
        double localTargetY = targetBlock.getY() + 0.5 - entity.getPosition(partialTick).y;

        // Only render if target is below the bit
        if (localTargetY < 0) {
            // Converts the target's centre Y into drill-local space. Example: target at Y 60 with
            // the drill at 62.2 gives -1.7, so the rod spans 1.7 down from the drill. A target at
            // or above the drill draws nothing.
            renderBox(poseStack, bufferSource,
                    -0.0625f, (float) localTargetY, -0.0625f,
                    0.0625f, 0f, 0.0625f,
                    0.4f, 0.4f, 0.4f, 0.9f);
        }

        poseStack.popPose();
    }

    /**
     * Renders a segmented arm from home position to entity.
     */
    private void renderTelescopicArm(QuarryDrillEntity entity, BlockPos homePos, float partialTick,
                                      PoseStack poseStack, MultiBufferSource bufferSource) {
        poseStack.pushPose();

        // Use interpolated entity position for smooth rendering
        Vec3 interpolatedDrillPos = entity.getPosition(partialTick);

        // Home block centre on X/Z and its bottom face on Y. This is taken relative to the
        // interpolated drill position so the arm does not jitter between ticks.
        double localX = homePos.getX() + 0.5 - interpolatedDrillPos.x;
        double localY = homePos.getY() - interpolatedDrillPos.y;
        double localZ = homePos.getZ() + 0.5 - interpolatedDrillPos.z;

        // Main vertical arm segment - piston housing
        float verticalStart = (float) localY + 0.15f;
        // The housing spans 0.15 to 1.3 above the home block's bottom, and the horizontal arm runs
        // level at its top.
        float verticalTop = (float) localY + 1.3f;  // Horizontal connector starts here
        renderBox(poseStack, bufferSource,
                (float) localX - 0.1f, verticalStart, (float) localZ - 0.1f,
                (float) localX + 0.1f, verticalTop, (float) localZ + 0.1f,
                0.5f, 0.5f, 0.5f, 1.0f);

        // Horizontal connector from the top of the vertical arm to the drill
        // The arm needs to travel horizontally from (localX, localZ) to (0, 0)
        float startX = (float) localX;
        float startY = verticalTop;  // Start at top of vertical arm
        float startZ = (float) localZ;
        float horizEndX = 0f;
        float horizEndY = verticalTop;  // Keep horizontal - don't drop down
        float horizEndZ = 0f;

        // Split the horizontal path into three segments of decreasing thickness
        float deltaX = horizEndX - startX;
        float deltaZ = horizEndZ - startZ;

        // Segment split points at 50% and 80% of the way
        float seg1EndX = startX + deltaX * 0.5f;
        float seg1EndZ = startZ + deltaZ * 0.5f;
        float seg1EndY = horizEndY;

        float seg2EndX = startX + deltaX * 0.8f;
        float seg2EndZ = startZ + deltaZ * 0.8f;
        float seg2EndY = horizEndY;

        // First segment (vertical arm top → midpoint)
        renderRotatedSegment(poseStack, bufferSource,
                startX, startY, startZ,
                seg1EndX, seg1EndY, seg1EndZ,
                0.15f, 0.6f, 0.6f, 0.6f, 1.0f);

        // Second segment (mid → closer to end)
        renderRotatedSegment(poseStack, bufferSource,
                seg1EndX, seg1EndY, seg1EndZ,
                seg2EndX, seg2EndY, seg2EndZ,
                0.12f, 0.7f, 0.7f, 0.7f, 1.0f);

        // Final segment to target
        renderRotatedSegment(poseStack, bufferSource,
                seg2EndX, seg2EndY, seg2EndZ,
                horizEndX, horizEndY, horizEndZ,
                0.09f, 0.8f, 0.8f, 0.8f, 1.0f);

        // Downward drill bit from end of horizontal connector
        float drillY = 0f;
        // The bit runs from the drill origin up to the arm. Example: hovering 1.0 above home gives
        // localY -1.0 and verticalTop 0.3, so the bit is 0.3 tall. If the drill sits higher than
        // that, no bit is drawn.
        if (drillY < horizEndY) {
            renderBox(poseStack, bufferSource,
                    horizEndX - 0.08f, drillY, horizEndZ - 0.08f,
                    horizEndX + 0.08f, horizEndY, horizEndZ + 0.08f,
                    0.6f, 0.6f, 0.6f, 1.0f);
        }

        poseStack.popPose();
    }

    /**
     * Renders a segment that is rotated based on direction vector.
     */
    private void renderRotatedSegment(PoseStack poseStack, MultiBufferSource bufferSource,
                                       float x1, float y1, float z1,
                                       float x2, float y2, float z2,
                                       float radius,
                                       float r, float g, float b, float a) {
        poseStack.pushPose();

        // Calculate direction vector
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Zero-length segments are skipped because normalising them would divide by zero. This
        // happens, for example, when home is straight below the drill and the arm has no
        // horizontal run.
        if (length < 0.001f) {
            poseStack.popPose();
            return;
        }

        // Translate to start position
        poseStack.translate(x1, y1, z1);

        // Calculate rotation to align with direction vector
        // Default orientation is along Z axis
        float nx = dx / length;
        float ny = dy / length;
        float nz = dz / length;

        // Calculate rotation angles
        float yaw = (float) Math.atan2(nx, nz);
        float horizontalDist = (float) Math.sqrt(nx * nx + nz * nz);
        // The box is built along +Z. The yaw about Y turns +Z toward (nx, nz), then the pitch
        // tilts it. The pitch is negated because a positive X rotation turns +Z toward -Y.
        float pitch = (float) -Math.atan2(ny, horizontalDist);

        // Apply rotations
        poseStack.mulPose(new Quaternionf().rotateY(yaw));
        poseStack.mulPose(new Quaternionf().rotateX(pitch));

        // Render box along Z-axis
        renderBox(poseStack, bufferSource,
                -radius, -radius, 0f,
                radius, radius, length,
                r, g, b, a);

        poseStack.popPose();
    }

    /**
     * Renders a box using quad faces with given color.
     */
    private void renderBox(PoseStack poseStack, MultiBufferSource bufferSource,
                           float minX, float minY, float minZ,
                           float maxX, float maxY, float maxZ,
                           float r, float g, float b, float a) {
        // Uses the current pose so boxes follow any translate or rotate pushed by the caller.
        // Every box uses the iron block texture tinted by vertex colour. The translucent type lets
        // alpha below 1, such as the rod's 0.9, blend.
        Matrix4f matrix = poseStack.last().pose();

        // Get translucent rendering buffer with iron texture
        VertexConsumer consumer = bufferSource.getBuffer(
                RenderType.entityTranslucentCull(
                        ResourceLocation.withDefaultNamespace("textures/block/iron_block.png")));

        // Bottom face
        vertex(consumer, matrix, minX, minY, minZ, r, g, b, a, 0, 0);
        vertex(consumer, matrix, maxX, minY, minZ, r, g, b, a, 1, 0);
        vertex(consumer, matrix, maxX, minY, maxZ, r, g, b, a, 1, 1);
        vertex(consumer, matrix, minX, minY, maxZ, r, g, b, a, 0, 1);

        // Top face
        vertex(consumer, matrix, minX, maxY, maxZ, r, g, b, a, 0, 1);
        vertex(consumer, matrix, maxX, maxY, maxZ, r, g, b, a, 1, 1);
        vertex(consumer, matrix, maxX, maxY, minZ, r, g, b, a, 1, 0);
        vertex(consumer, matrix, minX, maxY, minZ, r, g, b, a, 0, 0);

        // Front face
        vertex(consumer, matrix, minX, minY, minZ, r, g, b, a, 0, 0);
        vertex(consumer, matrix, minX, maxY, minZ, r, g, b, a, 0, 1);
        vertex(consumer, matrix, maxX, maxY, minZ, r, g, b, a, 1, 1);
        vertex(consumer, matrix, maxX, minY, minZ, r, g, b, a, 1, 0);

        // Back face
        vertex(consumer, matrix, maxX, minY, maxZ, r, g, b, a, 1, 0);
        vertex(consumer, matrix, maxX, maxY, maxZ, r, g, b, a, 1, 1);
        vertex(consumer, matrix, minX, maxY, maxZ, r, g, b, a, 0, 1);
        vertex(consumer, matrix, minX, minY, maxZ, r, g, b, a, 0, 0);

        // Left face
        vertex(consumer, matrix, minX, minY, maxZ, r, g, b, a, 0, 0);
        vertex(consumer, matrix, minX, maxY, maxZ, r, g, b, a, 0, 1);
        vertex(consumer, matrix, minX, maxY, minZ, r, g, b, a, 1, 1);
        vertex(consumer, matrix, minX, minY, minZ, r, g, b, a, 1, 0);

        // Right face
        vertex(consumer, matrix, maxX, minY, minZ, r, g, b, a, 0, 0);
        vertex(consumer, matrix, maxX, maxY, minZ, r, g, b, a, 0, 1);
        vertex(consumer, matrix, maxX, maxY, maxZ, r, g, b, a, 1, 1);
        vertex(consumer, matrix, maxX, minY, maxZ, r, g, b, a, 1, 0);
    }

    /**
     * Every vertex gets full brightness and the same upward normal, so shading does not vary
     * between faces.
     */
    private void vertex(VertexConsumer consumer, Matrix4f matrix,
                       float x, float y, float z,
                       float r, float g, float b, float a,
                       float u, float v) {
        consumer.addVertex(matrix, x, y, z)
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0, 1, 0);
    }
}
