/*
 * Serializable pick-list row that can go into an Intent or Bundle. Every field has a setter, so a
 * row may also be built empty and filled afterwards; any field left unset stays 0 or null.
 */
package client.drdr.ir.drdrclient.models;

import java.io.Serializable;

/**
 * One row of a pick list: a province, a city, a specialty ... provinceId is the province a city
 * belongs to (a province carries its own id there), count the number of doctors shown beside it.
 */
public class SelectItem implements Serializable {

    private int id;
    private String title;
    private int provinceId;
    private int count;

    /**
     * Empty row for callers that fill it through setters. count can only be set this way, since no
     * constructor takes it.
     */
    public SelectItem() {
    }

    /**
     * A row with a title only, such as the "no result" row; the ids stay 0.
     */
    public SelectItem(String title) {
        this.title = title;
    }

    /**
     * Arguments come in the order title, id, provinceId, which differs from the field order.
     */
    public SelectItem(String title, int id, int provinceId) {
        this.title = title;
        this.id = id;
        this.provinceId = provinceId;
    }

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

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
