/*
 * Describes one server call, which callers build up before handing it on. The constructor fixes
 * the path and method, addParams appends params in call order and keeps duplicates, and the
 * addfile methods append file parts and switch multipart on. Senders then read getUrl, getParams,
 * getFiles and the two flags. This class reports no paging, no extra headers and no string entity,
 * returning false or null for those getters.
 */
package com.fenvivex.network.request;

import com.fenvivex.database.Properties;
import com.fenvivex.datamodel.Attach;
import com.fenvivex.datamodel.ImageUploadAttach;
import com.fenvivex.datamodel.VideoUploadAttach;
import com.fenvivex.json.JsonMapper;
import com.fenvivex.network.param.FileEntry;
import com.fenvivex.network.param.NameValuePair;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A request to the server: path under the host, params in order, files, and the flags NetworkTask
 * and HttpUtils read. Serializable, because WapActivity receives it in an intent.
 */
public class NetworkRequest implements Serializable {

    public enum RequestMethod {
        GET, POST
    }

    private final String path;
    private final RequestMethod action;
    /**
     * The declared ArrayList type is Serializable. getParams hands out this same list, so changes
     * made through it show up here.
     */
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private final ArrayList<FileEntry> files = new ArrayList<FileEntry>();
    /**
     * Both flags only ever go from false to true; nothing in this class clears them.
     */
    private boolean cache;
    private boolean multiPartForm;

    public NetworkRequest(String path, RequestMethod action) {
        this.path = path;
        this.action = action;
    }

    public void addParams(String key, Object value) {
        params.add(new NameValuePair(key, value));
    }

    /**
     * Files go only in a multipart body, so adding one turns multipart on. A null attach is
     * ignored.
     */
    public void addfile(String key, ImageUploadAttach attach) {
        if (attach != null) addFile(key, attach, attach.getFile());
    }

    public void addfile(String key, VideoUploadAttach attach) {
        if (attach != null) addFile(key, attach, attach.getFile());
    }

    private void addFile(String key, Attach attach, File file) {
        // The part's content type comes from the attach kind (for example, an IMAGE attach gives
        // image/jpeg), and the meta is copied as it stands.
        files.add(new FileEntry(key, file, attach.getType().mime, attach.getMeta()));
        multiPartForm = true;
    }

    /**
     * Each attach becomes one part under the same key, in list order. A null list is ignored.
     */
    public void addMultiFile(String key, List<ImageUploadAttach> attaches) {
        if (attaches == null) return;
        for (ImageUploadAttach attach : attaches) {
            addfile(key, attach);
        }
    }

    public void setCache() {
        cache = true;
    }

    public boolean isCache() {
        return cache;
    }

    public void setMultiPartForm() {
        multiPartForm = true;
    }

    public boolean isMultiPartForm() {
        return multiPartForm;
    }

    public boolean isPaging() {
        return false;
    }

    public String getPagingTotalKey() {
        return null;
    }

    public String getPagingEntityKey() {
        return null;
    }

    /**
     * Replaces the "start" param with the offset of the next page.
     */
    public void setStart(int start) {
        // Each param named start is replaced where it stands, and if there is none nothing is
        // added. Example: [start=0, size=20] with setStart(20) becomes [start=20, size=20].
        for (int i = 0; i < params.size(); ++i) {
            if ("start".equals(params.get(i).getKey())) {
                params.set(i, new NameValuePair("start", start));
            }
        }
    }

    /**
     * Cache key of the request: its url and its params as JSON.
     */
    public String getRequestContentString() {
        // The same url with the same params in the same order gives the same string, but the same
        // params in another order give a different key.
        return getUrl() + JsonMapper.toJsonString(params);
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public RequestMethod getAction() {
        return action;
    }

    public String getUrl() {
        // The host is read on every call, not at construction, so the url reflects the host
        // current at the time of the call.
        return Properties.getHost() + path;
    }

    public Map<String, Object> getRequestHeader() {
        return null;
    }

    public List<FileEntry> getFiles() {
        return files;
    }

    public String getStringEntity() {
        return null;
    }
}
