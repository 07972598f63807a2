/*
 * A video attachment that extends DownloadAttach with size, width, height and duration, all taken
 * from the inherited meta string. jsonOnMapped first rejects any type other than VIDEO. It then
 * splits meta on '|' and parses three or four numeric parts, with each part that fails to parse
 * becoming zero. Its result depends only on whether url is blank.
 */
package com.fenvivex.datamodel;

import com.fenvivex.json.JsonConverter;
import com.fenvivex.json.JsonNode;
import com.fenvivex.json.annotation.InheritedActionMarker;
import com.fenvivex.json.annotation.TypeMarker;
import com.fenvivex.network.enumtype.AttachContentType;
import com.fenvivex.util.TextUtils2;

public class VideoDownloadAttach extends DownloadAttach {
    @TypeMarker
    private long size;
    @TypeMarker
    private int width;
    @TypeMarker
    private int height;

    private long duration;

    String Tag = VideoDownloadAttach.class.getSimpleName();

    @InheritedActionMarker
    public boolean jsonOnMapped(JsonNode helper, JsonNode jsonObject) {
        if (!type.equals(AttachContentType.VIDEO)) {
            return false;
        }
        String[] p;
        // Example: "2048|640|480" sets size 2048, width 640 and height 480, and a fourth part also
        // sets duration; any other part count leaves all four fields unchanged.
        if ((p = meta.split("\\|")).length == 3) {
            size = JsonConverter.parseOrDefault(long.class, p[0], 0L);
            width = JsonConverter.parseOrDefault(int.class, p[1], 0);
            height = JsonConverter.parseOrDefault(int.class, p[2], 0);
        } else if (p.length == 4) {
            size = JsonConverter.parseOrDefault(long.class, p[0], 0L);
            width = JsonConverter.parseOrDefault(int.class, p[1], 0);
            height = JsonConverter.parseOrDefault(int.class, p[2], 0);
            duration = JsonConverter.parseOrDefault(int.class, p[3], 0);
        }
        // Acceptance ignores whether meta parsed and rests only on url being non-blank.
        return !TextUtils2.isBlank(url);
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }
}
