// Stand-in for GeckoLib 4's GeoEntityRenderer: draws an entity's Bedrock-format model, posed by its playing animations.
package software.bernie.geckolib.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.model.GeoModel;

/**
 * Each render call reads the model, texture and animation files from the class path
 * (assets/NAMESPACE/PATH), runs every controller once, and draws every cube of every bone as six
 * quads. Geometry is in pixels (1/16 block), bones rotate about their pivot in Z, Y, X order,
 * and unlike GeckoLib nothing is mirrored on X. Animations drive bone rotation and position,
 * sampled at (tickCount + partialTick) / 20 seconds with linear interpolation.
 */
public class GeoEntityRenderer<T extends Entity & GeoAnimatable> extends EntityRenderer<T> {
    protected final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    /**
     * entityYaw is unused and no body yaw, scale or death rotation is applied, so the model faces
     * the same way whatever the entity's heading, whereas GeckoLib turns the model by the entity's
     * body rotation.
     */
    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        ResourceLocation modelFile = model.getModelResource(entity);
        ResourceLocation texture = getTextureLocation(entity);
        ResourceLocation animationFile = model.getAnimationResource(entity);

        JsonObject geometry = firstGeometry(readJson(modelFile), modelFile);
        readResource(texture);
        JsonObject animationRoot = readJson(animationFile);
        JsonObject animations = animationRoot.has("animations")
                ? animationRoot.getAsJsonObject("animations") : new JsonObject();

        // Run each controller once and gather the pose its playing animation gives each bone.
        float seconds = (entity.tickCount + partialTick) / 20f;
        Map<String, Vector3f> rotations = new HashMap<>();
        Map<String, Vector3f> positions = new HashMap<>();
        for (AnimationController<T> controller : entity.getAnimatableInstanceCache()
                .<T>getManager().getAnimationControllers().values()) {
            controller.process(partialTick);
            if (controller.isPlaying()) {
                // Time counts from the entity's first tick, not from when this animation was set,
                // so a newly started animation can begin mid-cycle, whereas GeckoLib times each
                // animation from its own start.
                applyAnimation(controller.getCurrentRawAnimation(), animations, animationFile,
                        seconds, rotations, positions);
            }
        }

        JsonObject description = geometry.has("description") ? geometry.getAsJsonObject("description") : new JsonObject();
        float texWidth = description.has("texture_width") ? description.get("texture_width").getAsFloat() : 16;
        float texHeight = description.has("texture_height") ? description.get("texture_height").getAsFloat() : 16;

        // Bones by parent; roots are drawn first and draw their children inside their own pose.
        Map<String, JsonObject> bones = new LinkedHashMap<>();
        Map<String, List<JsonObject>> children = new HashMap<>();
        List<JsonObject> roots = new ArrayList<>();
        JsonArray boneArray = geometry.has("bones") ? geometry.getAsJsonArray("bones") : new JsonArray();
        for (JsonElement e : boneArray) {
            JsonObject bone = e.getAsJsonObject();
            bones.put(bone.get("name").getAsString(), bone);
        }
        for (JsonObject bone : bones.values()) {
            if (bone.has("parent")) {
                String parent = bone.get("parent").getAsString();
                if (!bones.containsKey(parent)) {
                    throw new IllegalStateException("Bone '" + bone.get("name").getAsString()
                            + "' has unknown parent '" + parent + "' in " + modelFile);
                }
                children.computeIfAbsent(parent, k -> new ArrayList<>()).add(bone);
            } else {
                roots.add(bone);
            }
        }

        VertexConsumer buffer = bufferSource.getBuffer(model.getRenderType(entity, texture));
        for (JsonObject root : roots) {
            renderBone(root, children, rotations, positions, poseStack, buffer, packedLight, texWidth, texHeight);
        }
    }

    private void renderBone(JsonObject bone, Map<String, List<JsonObject>> children,
                            Map<String, Vector3f> rotations, Map<String, Vector3f> positions,
                            PoseStack poseStack, VertexConsumer buffer, int packedLight,
                            float texWidth, float texHeight) {
        String name = bone.get("name").getAsString();
        poseStack.pushPose();
        Vector3f offset = positions.get(name);
        if (offset != null) {
            poseStack.translate(offset.x / 16f, offset.y / 16f, offset.z / 16f);
        }
        Vector3f rotation = vec(bone, "rotation", new Vector3f());
        Vector3f animRotation = rotations.get(name);
        if (animRotation != null) {
            rotation.add(animRotation);
        }
        rotateAbout(poseStack, vec(bone, "pivot", new Vector3f()), rotation);

        if (bone.has("cubes")) {
            for (JsonElement cube : bone.getAsJsonArray("cubes")) {
                renderCube(cube.getAsJsonObject(), poseStack, buffer, packedLight, texWidth, texHeight);
            }
        }
        for (JsonObject child : children.getOrDefault(name, List.of())) {
            renderBone(child, children, rotations, positions, poseStack, buffer, packedLight, texWidth, texHeight);
        }
        poseStack.popPose();
    }

    /** Rotates (degrees, Z then Y then X as GeckoLib does) about a pivot given in pixels. */
    private static void rotateAbout(PoseStack poseStack, Vector3f pivot, Vector3f degrees) {
        if (degrees.x == 0 && degrees.y == 0 && degrees.z == 0) {
            return;
        }
        poseStack.translate(pivot.x / 16f, pivot.y / 16f, pivot.z / 16f);
        poseStack.mulPose(new Quaternionf().rotateZ((float) Math.toRadians(degrees.z)));
        poseStack.mulPose(new Quaternionf().rotateY((float) Math.toRadians(degrees.y)));
        poseStack.mulPose(new Quaternionf().rotateX((float) Math.toRadians(degrees.x)));
        poseStack.translate(-pivot.x / 16f, -pivot.y / 16f, -pivot.z / 16f);
    }

    // Per face: outward normal, then the corners bottom-left, bottom-right, top-right, top-left as
    // seen from outside (0 = min, 1 = max on each axis), so each quad winds counter-clockwise.
    private static final int[][][] FACES = {
            {{0, 0, -1}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}, {1, 1, 0}}, // north
            {{0, 0, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}},  // south
            {{1, 0, 0}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}, {1, 1, 1}},  // east
            {{-1, 0, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}}, // west
            {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}, {0, 1, 0}},  // up
            {{0, -1, 0}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}}, // down
    };

    private static void renderCube(JsonObject cube, PoseStack poseStack, VertexConsumer buffer, int packedLight,
                                   float texWidth, float texHeight) {
        Vector3f origin = vec(cube, "origin", new Vector3f());
        Vector3f size = vec(cube, "size", new Vector3f());
        float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0;
        float[][] bounds = {
                {(origin.x - inflate) / 16f, (origin.y - inflate) / 16f, (origin.z - inflate) / 16f},
                {(origin.x + size.x + inflate) / 16f, (origin.y + size.y + inflate) / 16f, (origin.z + size.z + inflate) / 16f}};

        // Box UV: the classic unwrapped-box layout starting at "uv" [u, v], in texture pixels.
        boolean boxUv = cube.has("uv") && cube.get("uv").isJsonArray();
        float u = 0, v = 0;
        if (boxUv) {
            JsonArray uv = cube.getAsJsonArray("uv");
            u = uv.get(0).getAsFloat();
            v = uv.get(1).getAsFloat();
        }
        float w = size.x, h = size.y, d = size.z;
        float[][] uvRects = { // u, v, width, height per face, in the FACES order
                {u + d, v + d, w, h}, {u + 2 * d + w, v + d, w, h},
                {u, v + d, d, h}, {u + d + w, v + d, d, h},
                {u + d, v, w, d}, {u + d + w, v, w, d}};

        poseStack.pushPose();
        rotateAbout(poseStack, vec(cube, "pivot", new Vector3f()), vec(cube, "rotation", new Vector3f()));
        PoseStack.Pose pose = poseStack.last();
        for (int f = 0; f < FACES.length; f++) {
            int[][] face = FACES[f];
            // A cube whose "uv" is a per-face object, or that has no uv, gets the whole texture
            // stretched over every face, and "mirror" is never read, whereas GeckoLib maps
            // per-face UVs and mirrored box UVs.
            float u0 = 0, v0 = 0, u1 = 1, v1 = 1;
            if (boxUv) {
                u0 = uvRects[f][0] / texWidth;
                v0 = uvRects[f][1] / texHeight;
                u1 = (uvRects[f][0] + uvRects[f][2]) / texWidth;
                v1 = (uvRects[f][1] + uvRects[f][3]) / texHeight;
            }
            float[][] cornerUv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
            for (int c = 0; c < 4; c++) {
                int[] corner = face[c + 1];
                // Every vertex is white with no overlay, so a hurt or dying entity gets no red
                // tint, unlike GeckoLib, which packs a hurt/death overlay for living entities.
                buffer.addVertex(pose, bounds[corner[0]][0], bounds[corner[1]][1], bounds[corner[2]][2])
                        .setColor(1f, 1f, 1f, 1f)
                        .setUv(cornerUv[c][0], cornerUv[c][1])
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(packedLight)
                        .setNormal(pose, face[0][0], face[0][1], face[0][2]);
            }
        }
        poseStack.popPose();
    }

    /** Adds to the bone maps the pose the raw animation gives at this time; unknown names throw. */
    private static void applyAnimation(RawAnimation raw, JsonObject animations, ResourceLocation file, float seconds,
                                       Map<String, Vector3f> rotations, Map<String, Vector3f> positions) {
        List<RawAnimation.Stage> stages = raw.getAnimationStages();
        List<JsonObject> defs = new ArrayList<>();
        for (RawAnimation.Stage stage : stages) {
            JsonElement def = animations.get(stage.animationName());
            if (def == null || !def.isJsonObject()) {
                throw new IllegalStateException("Animation '" + stage.animationName() + "' is not defined in " + file);
            }
            defs.add(def.getAsJsonObject());
        }
        // Non-looping stages play one after another; a looping stage repeats for good; the last
        // stage holds its final frame.
        float t = seconds;
        for (int i = 0; i < stages.size(); i++) {
            JsonObject def = defs.get(i);
            float length = length(def);
            boolean last = i == stages.size() - 1;
            if (stages.get(i).loop()) {
                poseBones(def, length > 0 ? t % length : 0, rotations, positions);
                return;
            }
            if (t < length || last) {
                poseBones(def, Math.min(t, length), rotations, positions);
                return;
            }
            t -= length;
        }
    }

    private static void poseBones(JsonObject animation, float t,
                                  Map<String, Vector3f> rotations, Map<String, Vector3f> positions) {
        if (!animation.has("bones")) {
            return;
        }
        // Only rotation and position channels are read, so a scale channel has no effect here,
        // unlike GeckoLib, which also scales bones.
        for (Map.Entry<String, JsonElement> e : animation.getAsJsonObject("bones").entrySet()) {
            JsonObject channels = e.getValue().getAsJsonObject();
            if (channels.has("rotation")) {
                rotations.computeIfAbsent(e.getKey(), k -> new Vector3f()).add(sample(channels.get("rotation"), t));
            }
            if (channels.has("position")) {
                positions.computeIfAbsent(e.getKey(), k -> new Vector3f()).add(sample(channels.get("position"), t));
            }
        }
    }

    /** animation_length, or the last keyframe time when the file leaves it out. */
    private static float length(JsonObject animation) {
        if (animation.has("animation_length")) {
            return animation.get("animation_length").getAsFloat();
        }
        float max = 0;
        if (animation.has("bones")) {
            for (Map.Entry<String, JsonElement> bone : animation.getAsJsonObject("bones").entrySet()) {
                for (Map.Entry<String, JsonElement> channel : bone.getValue().getAsJsonObject().entrySet()) {
                    for (Keyframe k : keyframes(channel.getValue())) {
                        max = Math.max(max, k.time);
                    }
                }
            }
        }
        return max;
    }

    private record Keyframe(float time, Vector3f pre, Vector3f post) {
    }

    /** A channel is a constant ([x,y,z], a number or {"vector": ...}) or an object of time -> value. */
    private static List<Keyframe> keyframes(JsonElement channel) {
        List<Keyframe> frames = new ArrayList<>();
        if (channel.isJsonObject() && !channel.getAsJsonObject().has("vector")) {
            for (Map.Entry<String, JsonElement> e : channel.getAsJsonObject().entrySet()) {
                float time = number(new JsonPrimitive(e.getKey()));
                JsonElement value = e.getValue();
                if (value.isJsonObject() && (value.getAsJsonObject().has("pre") || value.getAsJsonObject().has("post"))) {
                    JsonObject o = value.getAsJsonObject();
                    Vector3f pre = triple(o.has("pre") ? o.get("pre") : o.get("post"));
                    Vector3f post = triple(o.has("post") ? o.get("post") : o.get("pre"));
                    frames.add(new Keyframe(time, pre, post));
                } else {
                    Vector3f v = triple(value);
                    frames.add(new Keyframe(time, v, v));
                }
            }
            frames.sort(Comparator.comparingDouble(Keyframe::time));
        } else {
            Vector3f v = triple(channel.isJsonObject() ? channel.getAsJsonObject().get("vector") : channel);
            frames.add(new Keyframe(0, v, v));
        }
        return frames;
    }

    private static Vector3f sample(JsonElement channel, float t) {
        List<Keyframe> frames = keyframes(channel);
        if (frames.isEmpty()) {
            return new Vector3f();
        }
        if (t <= frames.get(0).time) {
            return new Vector3f(frames.get(0).pre);
        }
        for (int i = 1; i < frames.size(); i++) {
            Keyframe a = frames.get(i - 1), b = frames.get(i);
            // Every segment is linear whatever its "lerp_mode", whereas GeckoLib also supports
            // catmullrom smoothing.
            if (t < b.time) {
                float f = (t - a.time) / (b.time - a.time);
                return new Vector3f(a.post).lerp(b.pre, f);
            }
        }
        return new Vector3f(frames.get(frames.size() - 1).post);
    }

    private static Vector3f triple(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            if (a.size() != 3) {
                throw new IllegalStateException("Expected [x, y, z] but got " + a);
            }
            return new Vector3f(number(a.get(0)), number(a.get(1)), number(a.get(2)));
        }
        float n = number(e);
        return new Vector3f(n, n, n);
    }

    /** Plain numbers only: Molang expressions are beyond the stand-in. */
    private static float number(JsonElement e) {
        try {
            return e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                    ? e.getAsFloat() : Float.parseFloat(e.getAsString().trim());
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException ex) {
            throw new IllegalStateException("Not a plain number (Molang is not supported): " + e);
        }
    }

    private static Vector3f vec(JsonObject o, String key, Vector3f fallback) {
        return o.has(key) ? triple(o.get(key)) : fallback;
    }

    private static JsonObject firstGeometry(JsonObject root, ResourceLocation file) {
        JsonElement geometries = root.get("minecraft:geometry");
        if (geometries == null || !geometries.isJsonArray() || geometries.getAsJsonArray().isEmpty()) {
            throw new IllegalStateException("No \"minecraft:geometry\" in " + file);
        }
        return geometries.getAsJsonArray().get(0).getAsJsonObject();
    }

    private static JsonObject readJson(ResourceLocation location) {
        InputStream in = open(location);
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException | JsonParseException | IllegalStateException e) {
            throw new IllegalStateException("Cannot read JSON " + location + ": " + e.getMessage(), e);
        }
    }

    private static byte[] readResource(ResourceLocation location) {
        try (InputStream in = open(location)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + location + ": " + e.getMessage(), e);
        }
    }

    private static InputStream open(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        if (in == null) {
            in = GeoEntityRenderer.class.getClassLoader().getResourceAsStream(path);
        }
        if (in == null) {
            throw new IllegalStateException("Missing resource " + path + " (" + location + ")");
        }
        return in;
    }
}
