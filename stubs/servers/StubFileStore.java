/*
 * Stand-in for the file storage behind Google Drive, Dropbox and OneDrive (not reachable from
 * tests): an in-memory tree of folders and files that the stand-in servers share the logic of.
 */
package servers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/** Folders and files in memory; ids are unique per store, the root's id is "root". */
public class StubFileStore {

    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    public static final class Node {
        public final String id;
        public String name;
        public Node parent;
        public final boolean folder;
        public byte[] data = new byte[0];
        public String mimeType;
        public final long created;
        public long modified;
        public int version;
        public final List<String> permissions = new ArrayList<>();

        Node(String id, String name, Node parent, boolean folder, String mimeType) {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.folder = folder;
            this.mimeType = folder ? FOLDER_MIME : mimeType;
            this.created = System.currentTimeMillis();
            this.modified = created;
        }

        /** "/a/b.txt"; the root is "/". */
        public String path() {
            if (parent == null) {
                return "/";
            }
            String parentPath = parent.path();
            return (parentPath.equals("/") ? "" : parentPath) + "/" + name;
        }

        /** A revision in the form Dropbox wants (hex, at least nine characters). */
        public String rev() {
            return String.format(Locale.ROOT, "%09x", Math.abs((long) id.hashCode()) * 31 + version);
        }
    }

    private final List<Node> nodes = new ArrayList<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private final Node root;

    public StubFileStore() {
        root = new Node("root", "", null, true, null);
        nodes.add(root);
    }

    public synchronized Node root() {
        return root;
    }

    /** Ids of 33 letters and digits, as Google Drive's file ids are (the app finds them in links by their length). */
    private String newId() {
        return String.format(java.util.Locale.ROOT, "id%031d", nextId.getAndIncrement());
    }

    public synchronized Node byId(String id) {
        if (id == null || id.isEmpty() || id.equals("root")) {
            return root;
        }
        for (Node n : nodes) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** The node at "/a/b" (names compared without case, as Dropbox and OneDrive do), or null. */
    public synchronized Node byPath(String path) {
        Node current = root;
        if (path == null) {
            return root;
        }
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            current = child(current, part);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    public synchronized Node child(Node parent, String name) {
        for (Node n : nodes) {
            if (n.parent == parent && n.name.equalsIgnoreCase(name)) {
                return n;
            }
        }
        return null;
    }

    public synchronized List<Node> children(Node parent) {
        List<Node> result = new ArrayList<>();
        for (Node n : nodes) {
            if (n.parent == parent) {
                result.add(n);
            }
        }
        return result;
    }

    /** A new folder; null when the parent holds that name already. */
    public synchronized Node createFolder(Node parent, String name) {
        if (child(parent, name) != null) {
            return null;
        }
        Node node = new Node(newId(), name, parent, true, null);
        nodes.add(node);
        return node;
    }

    /** Folders along the path, made where missing. */
    public synchronized Node mkdirs(String path) {
        Node current = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            Node next = child(current, part);
            current = next != null ? next : createFolder(current, part);
        }
        return current;
    }

    /**
     * Stores a file. An existing file of that name is replaced when overwrite is set, else the new
     * one gets a free name ("a (1).txt").
     */
    public synchronized Node putFile(Node parent, String name, byte[] data, String mimeType, boolean overwrite) {
        Node existing = child(parent, name);
        if (existing != null && overwrite && !existing.folder) {
            existing.data = data;
            existing.modified = System.currentTimeMillis();
            existing.version++;
            if (mimeType != null) {
                existing.mimeType = mimeType;
            }
            return existing;
        }
        String free = name;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; child(parent, free) != null; i++) {
            free = base + " (" + i + ")" + ext;
        }
        Node node = new Node(newId(), free, parent, false, mimeType != null ? mimeType : "application/octet-stream");
        node.data = data;
        nodes.add(node);
        return node;
    }

    /** A file object without content yet (resumable uploads). */
    public synchronized Node newFile(Node parent, String name, String mimeType) {
        return putFile(parent, name, new byte[0], mimeType, false);
    }
}
