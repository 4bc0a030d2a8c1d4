/*
 * Serializable id and title pair, so a Category can go into an Intent or Bundle with the list that
 * holds it. Both fields start as 0 and null.
 */
package client.drdr.ir.drdrclient.models;

import java.io.Serializable;

/**
 * One category of the home list (doctors, clinics, labs ...), carried inside Categories.
 */
public class Category implements Serializable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
