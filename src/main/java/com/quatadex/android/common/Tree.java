/*
 * Stores a nested key/value tree addressed by slash-separated paths such as "a/b/c", where
 * TreeBranch items hold child lists and JsonEntry items hold values. setValue, attachTree and
 * replaceTree create missing branches through ensurePath, while getValue only walks existing
 * branches and returns null when a step is missing or of the wrong kind. A tree can be built from
 * a JSONObject, written back as pretty or minified JSON text, flattened into a map keyed by full
 * paths, and sent through a Parcel as its item list. Keys match by exact string equality at each
 * level.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class Tree implements Parcelable {
    /**
     * CREATOR rebuilds a Tree from a Parcel through the Tree(Parcel) constructor.
     */
    public static final Parcelable.Creator CREATOR = new TreeCreator();
    private static final String PATH_SEPARATOR = "/";

    /**
     * Top-level items, each cast to TreeItem when read from this raw list.
     */
    private final List items = new ArrayList();

    public Tree() {
        // Do nothing here.
    }

    public Tree(Parcel in) {
        readFromParcel(in);
    }

    /**
     * split drops trailing empty strings but keeps leading ones, so "a/b/" walks a then b, while
     * "/a" first walks a branch keyed by the empty string.
     */
    private TreeBranch ensurePath(String path) {
        String[] pathParts = path.split(PATH_SEPARATOR);
        return ensurePath(pathParts);
    }

    /**
     * Walks or builds one branch per part and returns the last, or null for an empty array. A
     * value entry met on the way is removed and replaced by an empty branch, losing its value, and
     * a missing key gets a new branch appended: with "a" holding a value, {"a","b"} turns a into a
     * branch and adds child branch b.
     */
    private TreeBranch ensurePath(String[] path) {
        TreeBranch currentBranch = null;
        List itemGroup = getItems();

        // Iterate through all path parts
        for (int i = 0; i < path.length && (itemGroup != null); i++) {
            // Try to find an item in the collection that would match what's needed
            TreeItem item = findItem(itemGroup, path[i]);

            // The item is not of the correct type
            if (!(item instanceof TreeBranch)) {
                // Create a clean branch in place of any value entry under the same key
                itemGroup.remove(item);
                // When nothing was found, remove(null) changes nothing and the new branch is
                // simply appended.
                item = new TreeBranch(path[i]);
                itemGroup.add(item);
            }

            // The given item is always a branch for sure
            currentBranch = (TreeBranch) item;

            // Get ready for the next item search
            itemGroup = currentBranch.getChildren();
        }

        return currentBranch;
    }

    /**
     * Linear search returning the first item whose key equals the given key, or null when none
     * does; a null list is rejected with IllegalArgumentException.
     */
    private TreeItem findItem(List items, String key) {
        if (items == null) {
            throw new IllegalArgumentException();
        }

        TreeItem found = null;

        // Find the item in the collection with the given key
        for (Object o : items) {
            TreeItem item = (TreeItem) o;
            if (item.getKey().equals(key)) {
                found = item;
                break;
            }
        }

        return found;
    }

    /**
     * Returns null when the text is not a JSON object or the conversion fails.
     */
    public static Tree fromJSON(String json) {
        Tree result = null;

        try {
            JSONObject root = NBSJSONObjectInstrumentation.init(json);

            result = Tree.fromJSONObject(root);
        } catch (JSONException e) {
            // Return null on failure.
        }

        return result;
    }

    /**
     * Nested JSONObjects become branches through attachTree and every other value, arrays and
     * JSONObject.NULL included, is stored as a raw entry through setValue. Keys go through path
     * splitting, so {"a/b":1} yields branch a holding entry b. A null input or any JSONException
     * gives null.
     */
    public static Tree fromJSONObject(JSONObject json) {
        Tree tree = null;

        if (json != null) {
            tree = new Tree();

            try {
                JSONArray keys = json.names();

                if (keys != null) {
                    for (int i = 0; i < keys.length(); i++) {
                        String key = keys.getString(i);
                        Object obj = json.get(key);

                        if (obj instanceof JSONObject) {
                            JSONObject object = (JSONObject) obj;
                            Tree subTree = Tree.fromJSONObject(object);
                            tree.attachTree(key, subTree);
                        } else {
                            tree.setValue(key, obj);
                        }
                    }
                }
            } catch (JSONException e) {
                tree = null;
            }
        }

        return tree;
    }

    /**
     * Appends the other tree's item objects (not copies) under the branch at prefix, created if
     * needed; existing children stay, so a key present in both appears twice. A prefix that splits
     * to nothing, such as "/", attaches at the root, while "" attaches under a branch with an
     * empty key.
     */
    public void attachTree(String prefix, Tree tree) {
        TreeBranch treeLeaf = ensurePath(prefix);

        List items = treeLeaf == null ? getItems()
                : treeLeaf.getChildren();

        items.addAll(tree.getItems());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Order-insensitive: sizes must match and every item here must be found in the other
        // tree's list through the items' equals.
        if (this == o) {
            return true;
        } else if (!(o instanceof Tree)) {
            return false;
        } else {
            Tree tree = (Tree) o;

            if (this.items.size() == tree.items.size()) {
                for (Object item : this.items) {
                    if (!tree.items.contains(item)) {
                        return false;
                    }
                }
            } else {
                return false;
            }

            return true;
        }
    }

    /**
     * Returns the live list, so changes made by callers change the tree.
     */
    public List getItems() {
        return this.items;
    }

    /**
     * Descends through branches for all parts but the last, then returns the last part's value if
     * it is an entry. An empty path, a missing step, a value where a branch is needed, or a branch
     * at the end gives null: after setValue("a/b", 5), getValue("a/b") is 5 and getValue("a") is
     * null.
     */
    public Object getValue(String path) {
        Object result = null;

        if (path.length() != 0) {
            String[] pathParts = path.split(PATH_SEPARATOR);

            if (pathParts.length != 0) {
                List items = getItems();

                // Iterate trough all the path items except the last one
                for (int i = 0; (i + 1 < pathParts.length) && items != null && !items.isEmpty(); i++) {
                    TreeItem item = findItem(items, pathParts[i]);

                    // Only branches can be descended into
                    items = (item != null) && (item instanceof TreeBranch) ? ((TreeBranch) item).getChildren() : null;
                }

                // Items are available to find a value
                if (items != null) {
                    String key = pathParts[pathParts.length - 1];
                    TreeItem item = findItem(items, key);

                    // Only a value entry yields a result
                    if (item instanceof JsonEntry) {
                        result = ((JsonEntry) item).getValue();
                    }
                }
            }
        }

        return result;
    }

    public void readFromParcel(Parcel in) {
        // Appends to the current items instead of replacing them, loading elements with the
        // TreeItem class loader.
        in.readList(this.items, TreeItem.class.getClassLoader());
    }

    /**
     * Like attachTree, but the target level is cleared first, so afterwards it holds exactly the
     * other tree's items.
     */
    public void replaceTree(String prefix, Tree tree) {
        TreeBranch treeLeaf = ensurePath(prefix);

        List itemsToClear = treeLeaf == null ? getItems() : treeLeaf.getChildren();
        itemsToClear.clear();
        itemsToClear.addAll(tree.getItems());
    }

    /**
     * Rejects an empty path and one that splits to nothing, such as "/" or "//". Parent branches
     * are created as needed, replacing any value in their place; an entry already at the last part
     * gets its value overwritten, while a branch there throws IllegalArgumentException.
     */
    public void setValue(String path, Object value) {
        if (path.length() == 0) {
            throw new IllegalArgumentException("Empty path.");
        }

        String[] pathParts = path.split(PATH_SEPARATOR);

        if (pathParts.length == 0) {
            throw new IllegalArgumentException("Invalid path.");
        }

        List itemGroup;

        if (pathParts.length > 1) {
            String[] prefixParts = new String[pathParts.length - 1];
            System.arraycopy(pathParts, 0, prefixParts, 0, prefixParts.length);
            itemGroup = ensurePath(prefixParts).getChildren();
        } else {
            itemGroup = getItems();
        }

        if (itemGroup != null) {
            String key = pathParts[pathParts.length - 1];
            TreeItem item = null;

            try {
                item = findItem(itemGroup, key);
            } catch(Exception e) {
                item = null;
            }

            if (item != null) {
                if (!(item instanceof JsonEntry)) {
                    throw new IllegalArgumentException("Path leads to branch instead of value.");
                }

                ((JsonEntry) item).value = value;
            } else {
                itemGroup.add(new JsonEntry(key, value));
            }
        }
    }

    /**
     * Depth-first walk with a stack of (path, item) pairs: a branch pushes each child with path
     * plus "/" plus the child's key, and each entry maps its full path to its value, so empty
     * branches leave no key. Branch a holding b=1 next to top-level c=2 gives {"a/b"=1, "c"=2}.
     */
    public Map toFlat() {
        Map result = new HashMap();

        Stack pairs = new Stack();

        for(TreeItem item : (List<TreeItem>) items) {
            pairs.push(Pair.create(item.getKey(), item));
        }

        while (!pairs.empty()) {
            Pair pair = (Pair) pairs.pop();

            if (pair.second instanceof JsonEntry) {
                result.put(pair.first, ((JsonEntry) pair.second).getValue());
            } else {
                List<TreeItem> children = ((TreeBranch)pair.second).getChildren();
                for(TreeItem item : children) {
                    pairs.push(Pair.create((String)pair.first + PATH_SEPARATOR + item.getKey(), item));
                }
            }
        }

        return result;
    }

    /**
     * Joins each item's own output inside braces, with a comma after all but the last and a
     * newline after each; an empty tree gives "{}".
     */
    public String toJSON() {
        StringBuilder json = new StringBuilder();

        json.append("{");

        // Only add the items if there are any
        for(int i = 0; i < items.size(); i++) {
            json.append(((TreeItem) items.get(i)).toJSON());

            if(i + 1 < items.size()){
                json.append(",");
            }

            json.append("\n");
        }

        json.append("}");

        return json.toString();
    }

    /**
     * Same layout without newlines: a single item gives "{" followed by its minified text and "}".
     */
    public String toMinifiedJSON() {
        StringBuilder json = new StringBuilder();

        json.append("{");

        // Only add the items if there are any
        for(int i = 0; i < items.size(); i++) {
            json.append(((TreeItem) items.get(i)).toMinifiedJSON());

            if(i + 1 < items.size()){
                json.append(",");
            }
        }

        json.append("}");

        return json.toString();
    }

    @Override
    public String toString() {
        return toJSON();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the item list, which readFromParcel reads back in the same order.
        dest.writeList(this.items);
    }
}
