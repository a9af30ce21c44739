// Stand-in for the media hosts the app names (logos, thumbnails, movement GIFs, videos) and the
// news page: small files made from the path, so each name has its own content and MD5.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    static Backend.Reply file(String host, String path, JsonObject data) {
        String name = path.toLowerCase();
        if (path.equals("/v0/messages")) {
            StringBuilder page = new StringBuilder("<html><body><h1>What's new</h1><ul>");
            for (JsonElement message : data.getAsJsonArray("beamer_messages")) {
                page.append("<li>").append(message.getAsJsonObject().get("title").getAsString()).append("</li>");
            }
            return new Backend.Reply(page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html");
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            // A .jpg name gets a PNG image labelled image/png, where a real host would send the
            // stored JPEG.
            return new Backend.Reply(image(host + path, "png"), "image/png");
        }
        if (name.endsWith(".gif")) {
            return new Backend.Reply(image(host + path, "gif"), "image/gif");
        }
        if (name.endsWith(".mp4") || name.endsWith(".mov")) {
            // The bytes are repeated text, not an MP4 a player can decode, though labelled
            // video/mp4.
            StringBuilder video = new StringBuilder();
            while (video.length() < 4096) {
                video.append("stand-in video ").append(host).append(path).append('\n');
            }
            return new Backend.Reply(video.toString().getBytes(StandardCharsets.UTF_8), "video/mp4");
        }
        return new Backend.Reply(404, Backend.error("No file " + path));
    }

    /** A 16x16 image in a colour taken from the name. */
    private static byte[] image(String name, String format) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(name.hashCode() & 0xffffff);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
