/*
 * Holds one feed entry as plain strings, the like and share counts included. Serializable lets the
 * whole object travel as a single Intent extra.
 */
package com.zenroro.weddinghairstyles2014.bean;

import java.io.Serializable;

/** One item of the picture feed, handed to DetailActivity as the "model" extra. */
public class FeedItem implements Serializable {
    /**
     * Every field is null until its setter runs. The counts are text, so any code that changes
     * them must parse them first.
     */
    private String id, tab, caption, images_large, ding_count, share_count;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTab() { return tab; }
    public void setTab(String tab) { this.tab = tab; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    /** The picture's URL, or "" for an item without one. */
    public String getImages_large() { return images_large; }
    public void setImages_large(String images_large) { this.images_large = images_large; }
    public String getDing_count() { return ding_count; }
    public void setDing_count(String ding_count) { this.ding_count = ding_count; }
    public String getShare_count() { return share_count; }
    public void setShare_count(String share_count) { this.share_count = share_count; }
}
