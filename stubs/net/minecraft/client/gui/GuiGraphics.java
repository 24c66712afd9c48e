// Stand-in for Minecraft 1.21.1's GuiGraphics: draws into a headless ARGB image at 2 image pixels per GUI pixel.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class GuiGraphics {
    /** Image pixels per GUI pixel. */
    public static final int SCALE = 2;
    /** Height of the AWT text font, in image pixels at pose scale 1. */
    private static final float FONT_PX = 16f;
    /** Text baseline below the line top, in GUI pixels. */
    private static final float BASELINE = 7f;

    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();

    private final int guiWidth;
    private final int guiHeight;
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final java.awt.Font awtFont = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1).deriveFont(FONT_PX);
    private final List<String> texts = new ArrayList<>();
    private final List<String> tooltipLines = new ArrayList<>();
    private final List<ResourceLocation> blits = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        if (guiWidth <= 0 || guiHeight <= 0) {
            throw new IllegalArgumentException("GUI size must be positive: " + guiWidth + "x" + guiHeight);
        }
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        this.image = new BufferedImage(guiWidth * SCALE, guiHeight * SCALE, BufferedImage.TYPE_INT_ARGB);
    }

    public PoseStack pose() {
        return pose;
    }

    // ---- fills -------------------------------------------------------------------------------

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (x2 < x1) { int t = x1; x1 = x2; x2 = t; }
        if (y2 < y1) { int t = y1; y1 = y2; y2 = t; }
        int[] r = toImageRect(x1, y1, x2, y2);
        if (r[2] <= r[0] || r[3] <= r[1]) {
            return;
        }
        Graphics2D g = graphics();
        try {
            g.setColor(new Color(color, true));
            g.fillRect(r[0], r[1], r[2] - r[0], r[3] - r[1]);
        } finally {
            g.dispose();
        }
    }

    // ---- textures ----------------------------------------------------------------------------

    public void blit(ResourceLocation atlasLocation, int x, int y, int uOffset, int vOffset, int uWidth, int vHeight) {
        blit(atlasLocation, x, y, (float) uOffset, (float) vOffset, uWidth, vHeight, 256, 256);
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
        BufferedImage texture = texture(atlasLocation);
        blits.add(atlasLocation);
        if (width <= 0 || height <= 0) {
            return;
        }
        double sx = (double) texture.getWidth() / textureWidth;
        double sy = (double) texture.getHeight() / textureHeight;
        int u1 = (int) Math.round(uOffset * sx);
        int v1 = (int) Math.round(vOffset * sy);
        int u2 = (int) Math.round((uOffset + width) * sx);
        int v2 = (int) Math.round((vOffset + height) * sy);
        int[] r = toImageRect(x, y, x + width, y + height);
        if (r[2] <= r[0] || r[3] <= r[1]) {
            return;
        }
        Graphics2D g = graphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.drawImage(texture, r[0], r[1], r[2], r[3], u1, v1, u2, v2, null);
        } finally {
            g.dispose();
        }
    }

    /**
     * A missing or unreadable texture throws here, whereas the game draws its missing-texture
     * pattern instead.
     */
    private static BufferedImage texture(ResourceLocation id) {
        synchronized (TEXTURES) {
            BufferedImage cached = TEXTURES.get(id);
            if (cached != null) {
                return cached;
            }
            String path = "assets/" + id.getNamespace() + "/" + id.getPath();
            URL url = resource(path);
            if (url == null) {
                throw new IllegalStateException("Missing texture " + id + " (class path " + path + ")");
            }
            BufferedImage read;
            try (InputStream in = url.openStream()) {
                read = ImageIO.read(in);
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read texture " + id + " from " + url, e);
            }
            if (read == null) {
                throw new IllegalStateException("Texture " + id + " is not a readable image (" + url + ")");
            }
            BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = argb.createGraphics();
            g.setComposite(AlphaComposite.Src);
            g.drawImage(read, 0, 0, null);
            g.dispose();
            TEXTURES.put(id, argb);
            return argb;
        }
    }

    private static URL resource(String path) {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        URL url = context == null ? null : context.getResource(path);
        if (url == null) {
            url = GuiGraphics.class.getClassLoader().getResource(path);
        }
        return url;
    }

    // ---- text --------------------------------------------------------------------------------

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        texts.add(text);
        drawText(text, x, y, color, dropShadow);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /** Draws without recording. Colours with a zero alpha byte are drawn opaque, like the game. */
    private void drawText(String text, float x, float y, int color, boolean dropShadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (dropShadow) {
            int shadow = (color & 0xFF000000) | ((color & 0xFCFCFC) >> 2);
            drawGlyphs(text, x + 1, y + 1, shadow);
        }
        drawGlyphs(text, x, y, color);
    }

    private void drawGlyphs(String text, float x, float y, int color) {
        // Glyphs are sized only by the diagonal scale of the pose, and flipped axes are drawn
        // unflipped; the game transforms each glyph quad by the full pose matrix.
        Matrix4f m = pose.last().pose();
        float sx = m.m00();
        float sy = m.m11();
        if (sx == 0 || sy == 0) {
            return;
        }
        Graphics2D g = graphics();
        try {
            g.setColor(new Color(color, true));
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            java.awt.Font f = awtFont.deriveFont(AffineTransform.getScaleInstance(Math.abs(sx), Math.abs(sy)));
            g.setFont(f);
            java.awt.FontMetrics fm = g.getFontMetrics();
            int i = 0;
            for (int offset = 0; offset < text.length(); ) {
                int cp = text.codePointAt(offset);
                offset += Character.charCount(cp);
                String glyph = new String(Character.toChars(cp));
                float cellX = x + i * Font.CHAR_WIDTH;
                i++;
                if (Character.isWhitespace(cp)) {
                    continue;
                }
                float left = imageX(m, cellX, y);
                float right = imageX(m, cellX + Font.CHAR_WIDTH, y);
                float baseline = imageY(m, x, y + BASELINE);
                float advance = fm.stringWidth(glyph);
                float gx = Math.min(left, right) + (Math.abs(right - left) - advance) / 2f;
                g.drawString(glyph, gx, baseline);
            }
        } finally {
            g.dispose();
        }
    }

    // ---- items -------------------------------------------------------------------------------

    public void renderItem(ItemStack stack, int x, int y) {
        // Items are drawn as a 16x16 square coloured by a hash of the registry id, with initials
        // on it, not as the item model the game renders.
        if (stack == null || stack.isEmpty()) {
            return;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        String key = id == null ? "?" : id.toString();
        int rgb = mix(key.hashCode()) & 0xFFFFFF;
        int color = 0xFF000000 | rgb;
        fill(x, y, x + 16, y + 16, color);
        int r = (rgb >> 16) & 0xFF, gr = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        int textColor = (r * 299 + gr * 587 + b * 114) / 1000 > 128 ? 0xFF000000 : 0xFFFFFFFF;
        String label = initials(id == null ? "?" : id.getPath());
        int labelWidth = label.codePointCount(0, label.length()) * Font.CHAR_WIDTH;
        drawText(label, x + (16 - labelWidth) / 2f, y + 4, textColor, false);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // Only the stack count is drawn here; the game also draws the durability bar and the
        // cooldown overlay.
        if (stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    private static int mix(int h) {
        h ^= h >>> 16;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        h *= 0xC2B2AE35;
        h ^= h >>> 16;
        return h;
    }

    /** "coal_block" gives "CB", "cobblestone" gives "CO". */
    private static String initials(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder out = new StringBuilder();
        for (String word : name.split("[_.\\-]+")) {
            if (!word.isEmpty() && out.length() < 2) {
                out.appendCodePoint(word.codePointAt(0));
            }
        }
        if (out.length() < 2 && name.length() >= 2 && !name.contains("_")) {
            out.setLength(0);
            out.append(name, 0, 2);
        }
        return out.length() == 0 ? "?" : out.toString().toUpperCase(java.util.Locale.ROOT);
    }

    // ---- tooltips ----------------------------------------------------------------------------

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Tooltip lines are built with no player and the normal flag, whereas the game uses the
        // client player and its advanced-tooltips option.
        List<Component> lines = stack.getTooltipLines(Item.TooltipContext.EMPTY, null, TooltipFlag.NORMAL);
        renderTooltip(font, lines, Optional.empty(), mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // The image argument is ignored, so a tooltip image is never drawn as it is in the game.
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, font.width(line));
        }
        // Like the game: 10 per line, the single-line case 8, a 2-pixel gap under the first line.
        int height = lines.size() == 1 ? 8 : lines.size() * 10;
        int tx = mouseX + 12;
        int ty = mouseY - 12;
        if (tx + width > guiWidth) {
            tx = Math.max(mouseX - 24 - width, 4);
        }
        if (ty + height + 3 > guiHeight) {
            ty = guiHeight - height - 3;
        }
        fill(tx - 3, ty - 4, tx + width + 3, ty + height + 4, 0xF0100010);
        fill(tx - 3, ty - 3, tx + width + 3, ty - 2, 0x505000FF);
        fill(tx - 3, ty + height + 2, tx + width + 3, ty + height + 3, 0x5028007F);
        fill(tx - 3, ty - 2, tx - 2, ty + height + 2, 0x505000FF);
        fill(tx + width + 2, ty - 2, tx + width + 3, ty + height + 2, 0x505000FF);
        int lineY = ty;
        for (int i = 0; i < lines.size(); i++) {
            Component line = lines.get(i);
            String text = line.getString();
            Integer styleColor = line.getStyle() == null ? null : line.getStyle().getColor();
            int color = styleColor == null ? 0xFFFFFFFF : 0xFF000000 | styleColor;
            texts.add(text);
            tooltipLines.add(text);
            drawText(text, tx, lineY, color, true);
            lineY += 10 + (i == 0 ? 2 : 0);
        }
    }

    // ---- stand-in extras for tests -----------------------------------------------------------

    /** Every string drawn (drawString and tooltip lines), in order. */
    public List<String> texts() {
        return Collections.unmodifiableList(texts);
    }

    /** Every tooltip line drawn, in order. */
    public List<String> tooltipLines() {
        return Collections.unmodifiableList(tooltipLines);
    }

    /** Every texture blitted, in order. */
    public List<ResourceLocation> blits() {
        return Collections.unmodifiableList(blits);
    }

    public void writePng(Path file) {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                java.nio.file.Files.createDirectories(parent);
            }
            if (!ImageIO.write(image, "png", file.toFile())) {
                throw new IllegalStateException("No PNG writer available");
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    /** ARGB at a GUI pixel (image pixel 2x, 2y). */
    public int pixelAt(int guiX, int guiY) {
        if (guiX < 0 || guiY < 0 || guiX >= guiWidth || guiY >= guiHeight) {
            throw new IndexOutOfBoundsException("GUI pixel " + guiX + "," + guiY + " outside " + guiWidth + "x" + guiHeight);
        }
        return image.getRGB(guiX * SCALE, guiY * SCALE);
    }

    // ---- helpers -----------------------------------------------------------------------------

    private Graphics2D graphics() {
        Graphics2D g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        return g;
    }

    private static float imageX(Matrix4f m, float x, float y) {
        return (m.m00() * x + m.m10() * y + m.m30()) * SCALE;
    }

    private static float imageY(Matrix4f m, float x, float y) {
        return (m.m01() * x + m.m11() * y + m.m31()) * SCALE;
    }

    /** The GUI rectangle through the current pose, as image pixels {x1, y1, x2, y2}, clipped. */
    private int[] toImageRect(float x1, float y1, float x2, float y2) {
        // Only two opposite corners are transformed, so a rotated pose still gives an axis-aligned
        // box; the game transforms all four vertices.
        Matrix4f m = pose.last().pose();
        float ax = imageX(m, x1, y1), ay = imageY(m, x1, y1);
        float bx = imageX(m, x2, y2), by = imageY(m, x2, y2);
        int left = Math.max(0, Math.round(Math.min(ax, bx)));
        int top = Math.max(0, Math.round(Math.min(ay, by)));
        int right = Math.min(image.getWidth(), Math.round(Math.max(ax, bx)));
        int bottom = Math.min(image.getHeight(), Math.round(Math.max(ay, by)));
        return new int[] {left, top, right, bottom};
    }
}
