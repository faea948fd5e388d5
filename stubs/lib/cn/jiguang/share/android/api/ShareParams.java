// Stand-in for the JShare SDK's ShareParams: what to share.
package cn.jiguang.share.android.api;

/**
 * Holds only type, title, text and url, fewer fields than JShare's ShareParams.
 */
public class ShareParams {
    private int shareType;
    private String title;
    private String text;
    private String url;

    public void setShareType(int shareType) { this.shareType = shareType; }
    public int getShareType() { return shareType; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
    public void setUrl(String url) { this.url = url; }
    public String getUrl() { return url; }
}
