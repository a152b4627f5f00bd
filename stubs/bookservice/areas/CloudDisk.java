// Stand-in part: the cloud disk's REST service (the app's cloud base URL, ServerConfig.baseUrl +
// "/cloud"), which cannot be had: it keeps each user's files in data/cloud/<baidu_name>/ (changes
// made through it stay in memory).
package bookservice.areas;

import bookservice.Area;
import bookservice.BookService;
import bookservice.Exchange;
import bookservice.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every request names its user by access_token (data/cloud_users.json: access_token, baidu_name,
 * portrait, quota); an unknown token answers error_code 111. Answers carry request_id and error_code
 * (0 = ok):
 * <ul>
 * <li>/cloud/quota: total (the user's quota) and used (the bytes of the user's files);</li>
 * <li>/cloud/uinfo: baidu_name, portrait;</li>
 * <li>/cloud/file/list?dir=..[&amp;start=..&amp;limit=..]: "list" of the entries right under dir (fs_id,
 * path, server_filename, size, isdir, server_mtime), folders first, then by name, a page of them;</li>
 * <li>/cloud/file/categorylist?parent_path=..&amp;ext=a,b&amp;start=..&amp;limit=..: a page of the files
 * under parent_path with those extensions, the next page's "cursor" and "has_more" (1/0);</li>
 * <li>/cloud/file/listall?path=..: "list" of every file under path;</li>
 * <li>/cloud/file/download?path=..: the file's bytes (404 when there is none);</li>
 * <li>POST /cloud/file/precreate?path=..&amp;size=..: prepares an upload; answers its uploadid;</li>
 * <li>POST /cloud/file/upload?path=..&amp;uploadid=..: the body becomes the file at path (the upload
 * must have been prepared for that path: error_code 31299 otherwise); answers its entry;</li>
 * <li>POST /cloud/file/delete?filelist=a,b: removes those files (and what lies under them); "info"
 * names each one removed (path, errno 0).</li>
 * </ul>
 */
public class CloudDisk implements Area {

    private static final Map<String, TreeMap<String, byte[]>> disks = new HashMap<>();
    private static final AtomicLong requestIds = new AtomicLong(1000);
    private static final Map<String, String> prepared = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public String[] paths() {
        return new String[] {"/cloud/"};
    }

    @Override
    public void handle(Exchange ex, Store store) throws IOException {
        JsonObject user = store.find("cloud_users", "access_token", ex.param("access_token", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("request_id", requestIds.incrementAndGet());
        if (user == null) {
            answer.addProperty("error_msg", "Access token invalid or no longer valid");
            answer.addProperty("error_code", 111);
            ex.json(answer);
            return;
        }
        answer.addProperty("error_msg", "");
        answer.addProperty("error_code", 0);
        TreeMap<String, byte[]> disk = disk(user.get("baidu_name").getAsString());
        String what = ex.pathAfter("/cloud/");
        synchronized (disk) {
            switch (what) {
                case "quota":
                    long used = 0;
                    for (byte[] data : disk.values()) {
                        used += data.length;
                    }
                    answer.addProperty("total", user.get("quota").getAsLong());
                    answer.addProperty("used", used);
                    break;
                case "uinfo":
                    answer.addProperty("baidu_name", user.get("baidu_name").getAsString());
                    answer.addProperty("portrait", user.get("portrait").getAsString());
                    break;
                case "file/list":
                    answer.add("list", page(list(disk, ex.param("dir", "/"), false), ex.intParam("start", 0),
                            ex.intParam("limit", 1000)));
                    break;
                case "file/categorylist":
                    JsonArray typed = new JsonArray();
                    java.util.List<String> exts = java.util.Arrays.asList(ex.param("ext", "").toLowerCase().split(","));
                    for (com.google.gson.JsonElement item : list(disk, ex.param("parent_path", "/"), true)) {
                        String name = item.getAsJsonObject().get("server_filename").getAsString().toLowerCase();
                        if (exts.contains(name.substring(name.lastIndexOf('.') + 1))) {
                            typed.add(item);
                        }
                    }
                    int start = ex.intParam("start", 0);
                    int limit = ex.intParam("limit", 1000);
                    answer.add("list", page(typed, start, limit));
                    answer.addProperty("cursor", Math.min(typed.size(), start + limit));
                    answer.addProperty("has_more", start + limit < typed.size() ? 1 : 0);
                    break;
                case "file/listall":
                    answer.add("list", list(disk, ex.param("path", "/"), true));
                    break;
                case "file/download":
                    byte[] data = disk.get(ex.param("path", ""));
                    if (data == null) {
                        ex.notFound();
                    } else {
                        ex.bytes("application/octet-stream", data);
                    }
                    return;
                case "file/precreate":
                    String id = "up-" + requestIds.incrementAndGet();
                    prepared.put(id, ex.param("path", ""));
                    answer.addProperty("uploadid", id);
                    break;
                case "file/upload":
                    String path = ex.param("path", "");
                    if (!path.equals(prepared.remove(ex.param("uploadid", "")))) {
                        answer.addProperty("error_msg", "upload not prepared");
                        answer.addProperty("error_code", 31299);
                        break;
                    }
                    disk.put(path, ex.bodyBytes());
                    fill(answer, path, false, ex.bodyBytes().length);
                    break;
                case "file/delete":
                    JsonArray info = new JsonArray();
                    for (String gone : ex.param("filelist", "").split(",")) {
                        boolean removed = disk.remove(gone) != null;
                        removed |= disk.keySet().removeIf(p -> p.startsWith(gone + "/"));
                        if (removed) {
                            JsonObject item = new JsonObject();
                            item.addProperty("path", gone);
                            item.addProperty("errno", 0);
                            info.add(item);
                        }
                    }
                    answer.add("info", info);
                    break;
                default:
                    ex.notFound();
                    return;
            }
        }
        ex.json(answer);
    }

    private static JsonArray list(TreeMap<String, byte[]> disk, String dir, boolean all) {
        String prefix = dir.endsWith("/") ? dir : dir + "/";
        TreeMap<String, Boolean> entries = new TreeMap<>();
        for (String path : disk.keySet()) {
            if (!path.startsWith(prefix)) {
                continue;
            }
            String rest = path.substring(prefix.length());
            int slash = rest.indexOf('/');
            if (all || slash < 0) {
                entries.put(path, false);
            } else {
                entries.put(prefix + rest.substring(0, slash), true);
            }
        }
        JsonArray folders = new JsonArray();
        JsonArray files = new JsonArray();
        for (Map.Entry<String, Boolean> entry : entries.entrySet()) {
            JsonObject item = new JsonObject();
            byte[] data = disk.get(entry.getKey());
            fill(item, entry.getKey(), entry.getValue(), entry.getValue() || data == null ? 0 : data.length);
            (entry.getValue() ? folders : files).add(item);
        }
        folders.addAll(files);
        return folders;
    }

    /** The entries from start, at most limit of them. */
    private static JsonArray page(JsonArray all, int start, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < all.size() && i < start + limit; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static void fill(JsonObject item, String path, boolean dir, long size) {
        item.addProperty("fs_id", Math.abs((long) path.hashCode()));
        item.addProperty("path", path);
        item.addProperty("server_filename", path.substring(path.lastIndexOf('/') + 1));
        item.addProperty("size", size);
        item.addProperty("isdir", dir ? 1 : 0);
        item.addProperty("server_mtime", 1700000000L);
    }

    /** The user's files by path, first read from data/cloud/<name>/. */
    private static synchronized TreeMap<String, byte[]> disk(String name) throws IOException {
        TreeMap<String, byte[]> disk = disks.get(name);
        if (disk == null) {
            disk = new TreeMap<>();
            File root = new File(BookService.defaultDataDir(), "cloud/" + name);
            read(root, root, disk);
            disks.put(name, disk);
        }
        return disk;
    }

    private static void read(File root, File dir, TreeMap<String, byte[]> disk) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                read(root, child, disk);
            } else {
                String path = child.getAbsolutePath().substring(root.getAbsolutePath().length()).replace(File.separatorChar, '/');
                disk.put(path, Files.readAllBytes(child.toPath()));
            }
        }
    }
}
