package com.ixberia.rgc.android.quiz.model;

/**
 * A quiz category. Categories are ordered by their id, so a category added again under the same id
 * stays a single entry in the quiz's category set.
 */
public class Category implements Comparable<Category> {
    private String catId;
    private String name;

    public String getCatId() {
        return catId;
    }

    public void setCatId(final String catId) {
        this.catId = catId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public int compareTo(final Category another) {
        return catId.compareTo(another.getCatId());
    }

    /**
     * The name, as shown in the category list.
     */
    @Override
    public String toString() {
        return name;
    }
}
