package com.norsazo.product;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A node of a category tree (product categories, or a question/answer of a filter wizard), with
 * its own product codes and its child entries.
 */
public class CategoryEntry {

    private String name;
    private String id;
    /**
     * Starts empty so that hasProducts and getRecursiveProductIds work before any codes are set.
     * The codes must not be set to null, or both throw.
     */
    private List<String> productCodes = Collections.emptyList();
    private final List<CategoryEntry> childEntries = Lists.newArrayList();
    private CategoryEntry parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getProductCodes() {
        return productCodes;
    }

    public void setProductCodes(List<String> productCodes) {
        this.productCodes = productCodes;
    }

    public void addChildEntry(CategoryEntry childEntry) {
        // isTopLevelCategory and the path built by getUniqueID both follow this parent link, so
        // children must be added through this method.
        childEntry.parent = this;
        childEntries.add(childEntry);
    }

    public List<CategoryEntry> getChildEntries() {
        return Collections.unmodifiableList(childEntries);
    }

    public boolean isTopLevelCategory() {
        return parent == null;
    }

    public boolean hasSubCategories() {
        return !childEntries.isEmpty();
    }

    public boolean hasProducts() {
        return !productCodes.isEmpty();
    }

    /**
     * @return the codes of this entry and of all entries below it.
     */
    public Set<String> getRecursiveProductIds() {
        // The linked set keeps first-seen order: this entry's own codes, then the children's codes
        // depth-first. Codes repeated in several entries are kept once. For example, [a, b] with a
        // child holding [b, c] gives {a, b, c}.
        Set<String> ids = Sets.newLinkedHashSet(productCodes);
        for (CategoryEntry child : childEntries) {
            ids.addAll(child.getRecursiveProductIds());
        }
        return ids;
    }

    /**
     * @return the number of different products in this entry and below it.
     */
    public int getChildProductCount() {
        // This walks the whole subtree on every call. The example above counts 3.
        return getRecursiveProductIds().size();
    }

    /**
     * The id if the data gives one, otherwise the path of names from the top, e.g. "/Interior/Walls"
     * below an unnamed root. It stays the same when the same data is read again.
     */
    public String getUniqueID() {
        if (id != null) {
            return id;
        }
        // The walk stops at the first ancestor that has an id. Under a parent with id "p", "Walls"
        // gives "p/Walls". A root with no name contributes "", which gives its children
        // "/Interior".
        return (parent == null ? "" : parent.getUniqueID() + "/") + (name == null ? "" : name);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("id", id)
                .add("productCodes", productCodes.size())
                .add("childEntries", childEntries.size())
                .toString();
    }
}
