// Stand-in for Branch's BranchUniversalObject: the content a link points to (identifier, title,
// description, image, metadata). generateShortUrl sends that content with the link's channel and
// feature to the stand-in server (POST /link on the app's server, Constant.Webservices.apiHost(),
// i.e. the "brarano.server" setting), which keeps it and answers a new short link
// (<server>/link/<code>); opening that link gives the content back as JSON. The request runs on its
// own thread and the listener is called on the main thread, with the link or a BranchError.
package io.branch.indexing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brarano.avmessage.Constant.Webservices;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

/**
 * Not Parcelable, unlike Branch's BranchUniversalObject, so it cannot be put into an Intent extra
 * or a Bundle.
 */
public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {PUBLIC, PRIVATE}

    private String canonicalIdentifier = "";
    private String title = "";
    private String description = "";
    private String imageUrl = "";
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
    private ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    /** Replaces the metadata, including pairs added before with addContentMetadata. */
    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.addCustomMetadata(key, value);
        return this;
    }

    public void generateShortUrl(Context context, LinkProperties linkProperties, final Branch.BranchLinkCreateListener callback) {
        final JSONObject link = new JSONObject();
        try {
            link.put("identifier", canonicalIdentifier);
            link.put("title", title);
            link.put("description", description);
            link.put("image_url", imageUrl);
            link.put("indexing", indexMode.name());
            link.put("channel", linkProperties.getChannel());
            link.put("feature", linkProperties.getFeature());
            link.put("metadata", new JSONObject(metadata.getCustomMetadata()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final String server = Webservices.apiHost();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = null;
                BranchError error = null;
                try {
                    JSONObject reply = post(server + "/link", link);
                    url = reply.optString("url", null);
                    if (url == null) {
                        error = new BranchError("No link made: " + reply.optString("message"));
                    }
                } catch (Exception e) {
                    error = new BranchError("Trouble reaching the link server: " + e);
                }
                final String made = url;
                final BranchError failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLinkCreate(made, failure);
                        }
                    }
                });
            }
        }, "branch-link").start();
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }
}
