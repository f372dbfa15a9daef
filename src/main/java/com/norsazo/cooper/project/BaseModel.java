package com.norsazo.cooper.project;

import java.util.Comparator;
import java.util.Date;

/**
 * Fields shared by the stored project items: local row id, server id, modification date and the
 * soft-delete flag. The selection flag is UI state only and is never stored.
 */
public abstract class BaseModel {

    /**
     * Newest first; items without a date go last.
     */
    public static final Comparator<BaseModel> LAST_MODIFIED_DATE_ORDERING = new Comparator<BaseModel>() {
        @Override
        public int compare(BaseModel lhs, BaseModel rhs) {
            // Either date may be null; such items sort after every dated one.
            Date left = lhs.getLastModifiedDate();
            Date right = rhs.getLastModifiedDate();
            if (left == null || right == null) {
                // Inside this branch, left == right only when both are null, which counts as
                // equal.
                return left == right ? 0 : (left == null ? 1 : -1);
            }
            // Arguments are reversed for descending order, e.g. a March date sorts before a
            // January one.
            return right.compareTo(left);
        }
    };

    /**
     * -1 until the item is inserted, so it matches no AUTOINCREMENT row.
     */
    private long id = -1;
    /**
     * Null until the item has been created on the server.
     */
    private Long serverId;
    /**
     * May stay null; the ordering above then puts the item last.
     */
    private Date lastModifiedDate;
    private boolean markedForDeletion;
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public boolean isMarkedForDeletion() {
        return markedForDeletion;
    }

    public void setMarkedForDeletion(boolean markedForDeletion) {
        this.markedForDeletion = markedForDeletion;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
