// Replacement for the app's backend server, which can't be had: its file store side — image sizes,
// scaled images for "<url>/<w>/<h>", generated placeholder pictures, and serving files (with Range for video).
package com.fenvivex.server;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Files {
    static { if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true"); }

    private Files() { }

    static BufferedImage decode(byte[] data) {
        try { return ImageIO.read(new ByteArrayInputStream(data)); } catch (IOException | RuntimeException e) { return null; }
    }

    static byte[] encode(BufferedImage img, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, format, out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    /** A plain generated picture (for reference data that needs an image): a tinted square with a frame. */
    static byte[] placeholder(int seed, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed * 0.137f) % 1f, 0.45f, 0.9f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(w / 8, h / 8, w - w / 4, h - h / 4);
        g.dispose();
        return encode(img, "png");
    }

    /** The image scaled down to fit w x h (the original when it fits already or can't be decoded). */
    static byte[] scaled(Store.FileRef f, int w, int h) {
        BufferedImage src = f.video || w <= 0 || h <= 0 ? null : decode(f.data);
        if (src == null) return f.data;
        double k = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
        if (k >= 1) return f.data;
        int nw = Math.max(1, (int) Math.round(src.getWidth() * k)), nh = Math.max(1, (int) Math.round(src.getHeight() * k));
        boolean png = "image/png".equals(f.contentType);
        BufferedImage dst = new BufferedImage(nw, nh, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, nw, nh, null);
        g.dispose();
        return encode(dst, png ? "png" : "jpg");
    }

    /** GET /files/<id>[/<w>/<h>]. */
    static boolean serve(HttpExchange ex, Store st, String[] seg) throws IOException {
        Store.FileRef f;
        try { f = st.files.get(Long.parseLong(seg[1])); } catch (NumberFormatException e) { return false; }
        if (f == null) return false;
        byte[] data = f.data;
        if (seg.length >= 4) try { data = scaled(f, Integer.parseInt(seg[2]), Integer.parseInt(seg[3])); } catch (NumberFormatException ignored) { }
        String type = f.contentType != null ? f.contentType : f.video ? "video/mp4" : "image/jpeg";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range);
        if (m != null && m.find() && data.length > 0) {
            long a = m.group(1).isEmpty() ? data.length - Long.parseLong(m.group(2)) : Long.parseLong(m.group(1));
            long b = m.group(1).isEmpty() || m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(m.group(2)));
            a = Math.max(0, a);
            ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + data.length);
            FenvivexServer.send(ex, 206, type, Arrays.copyOfRange(data, (int) a, (int) b + 1));
        } else FenvivexServer.send(ex, 200, type, data);
        return true;
    }
}
