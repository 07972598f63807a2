package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for ShareSDK's Platform: share(...) records what it was given in {@link #shared} and reports completion
 * (result: the shared fields) to the listener, or an error when nothing was given; authorize() marks the account valid.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        final HashMap<String, Object> fields = new HashMap<>();

        public void setShareType(int type) { fields.put("shareType", type); }

        public void setImageUrl(String v) { fields.put("imageUrl", v); }

        public void setTitle(String v) { fields.put("title", v); }

        public void setText(String v) { fields.put("text", v); }

        public void setUrl(String v) { fields.put("url", v); }

        public void setTitleUrl(String v) { fields.put("titleUrl", v); }

        public void setImagePath(String v) { fields.put("imagePath", v); }

        public void setComment(String v) { fields.put("comment", v); }

        public Object get(String field) { return fields.get(field); }
    }

    /** Every share given to this platform, oldest first. */
    public final List<ShareParams> shared = new ArrayList<>();
    private final String name;
    private PlatformActionListener listener;
    private boolean valid;

    Platform(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public void setPlatformActionListener(PlatformActionListener l) { listener = l; }

    public boolean isValid() { return valid; }

    /**
     * No sign-in happens here, unlike ShareSDK's authorize.
     */
    public void authorize() { valid = true; }

    public void removeAccount() { valid = false; }

    /**
     * Records the share and calls the listener at once, whereas ShareSDK's share sends to the
     * platform and reports back later.
     */
    public void share(ShareParams sp) {
        shared.add(sp);
        if (listener == null) return;
        if (sp.fields.isEmpty()) listener.onError(this, ACTION_SHARE, new IllegalArgumentException("nothing to share"));
        else listener.onComplete(this, ACTION_SHARE, new HashMap<>(sp.fields));
    }
}
