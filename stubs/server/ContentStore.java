package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import static server.AccountService.map;

/**
 * Part of the app servers' stand-in (see AppServer): the app API's calls under /service/V2/. init hands out this
 * server as every domain; the content calls list what the data folder holds (nothing when it is empty): the look
 * tree and the looks by guid from its looks/GUID.zip files, the resources by name (the AI models' packs) from its
 * resources/NAME.zip files, which /files/ serves, the cloud settings by id from its cloudSettings/ID.json files.
 * Subscriptions answer unpaid. A photo
 * uploaded for the AI, or a poster shot for its look, is kept in its uploads/; the AI recommendation model is not
 * rebuilt, so it recommends none. A scanned code's product is its barcodes/CODE.json (none found when it holds none),
 * a SKU asked for by guid its skus/GUID.json, with the addresses of its content and room images zips there (skus/GUID.zip,
 * skus/GUID_images.zip); the SKUs of a type are those whose record names it; the status gives the SKUs' last-modified
 * time.
 * The beard models are not rebuilt either: a beard style's result is the face uploaded, its mask all of it.
 * Each phone's push setting is kept by its push token in push.json; the effect tree lists its effects/GUID.json records,
 * and the channel's settings by type are its channelTypes/TYPE.txt texts.
 */
final class ContentStore {
    private final AppServer server;
    final File folder;

    ContentStore(AppServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    void handle(String api, AppServer.Request request) throws IOException {
        switch (api) {
            case "init":
                request.sendJson(200, init(request));
                break;
            case "cydaTro":
                request.sendJson(200, map("status", "OK", "tree", lookTree()));
                break;
            case "templatesByGuids":
                request.sendJson(200, map("status", "OK", "templates", templates(String.valueOf(request.param("guids")))));
                break;
            case "makeupItemByGuids":
                List<Object> items = templates(String.valueOf(request.param("guids")));
                request.sendJson(200, map("status", "OK", "itemList", items, "totalCount", items.size()));
                break;
            case "resourceByNames":
                request.sendJson(200, map("status", "OK", "items", resources(String.valueOf(request.param("names")))));
                break;
            case "subscriptionIds":
            case "subscriptionData":
                // No purchase is had here: no subscription is on offer, and the user holds none.
                request.sendJson(200, map("status", "OK", "result", Collections.emptyList(),
                        "payload", map("receipts", Collections.emptyList())));
                break;
            case "uploadForAi":
            case "uploadFile":
                request.sendJson(200, map("status", "OK", "url", keepUpload(request.files.get("file"))));
                break;
            case "barcode":
                request.sendJson(200, map("status", "OK", "message", "", "barcodes", records("barcodes", String.valueOf(request.param("barcodes")))));
                break;
            case "status":
                // The content's last-modified times: the SKUs' is that of the newest file in skus/.
                request.sendJson(200, map("status", "OK", "timestamp", System.currentTimeMillis(), "brandSkuLastModified", newest("skus")));
                break;
            case "sku":
            case "skusByGuids":
                request.sendJson(200, map("status", "OK", "skus", skus(String.valueOf(request.param("guids")))));
                break;
            case "skusByType":
                request.sendJson(200, map("status", "OK", "message", "", "skus", skusOfType(String.valueOf(request.param("type")))));
                break;
            case "defaultBeard":
                request.sendJson(200, beard(request.param("mode"), request.param("session_id"), request.files.get("photo")));
                break;
            case "cloudSettings":
                request.sendJson(200, map("status", "OK", "result", texts("cloudSettings/", ".json", String.valueOf(request.param("ids")), "id", "payload")));
                break;
            case "channelTypes":
                // The channel's settings by type, such as the effect packs' display order.
                request.sendJson(200, map("status", "OK", "results", texts("channelTypes/", ".txt", String.valueOf(request.param("types")), "type", "value")));
                break;
            case "product":
                // The phone's push setting, by its push token: "True" turns it on, "False" off.
                keepPushSetting(String.valueOf(request.param("phoneId")), "True".equals(request.param("on")));
                request.sendJson(200, map("status", "OK"));
                break;
            case "effectTree":
                request.sendJson(200, map("status", "OK", "effectTree", effectTree()));
                break;
            case "aIRecommendProducts":
                // The recommendation model is not rebuilt: no product is recommended for the photo.
                request.sendJson(200, map("status", "OK", "products", Collections.emptyList()));
                break;
            default:
                AppServer.LOG.warning("not answered: /service/V2/" + api + " " + request.params);
                request.send(404, "text/plain", ("no such call: " + api).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The init answer: this server for the app's API and its test server, the country the device's locale names. */
    private Map<String, Object> init(AppServer.Request request) {
        String lang = String.valueOf(request.param("lang"));
        int underscore = Math.max(lang.lastIndexOf('_'), lang.lastIndexOf('-'));
        return map("status", "OK",
                "productionDomain", server.getAddress(),
                "testServerDomain", server.getAddress(),
                "countryCode", underscore < 0 ? "" : lang.substring(underscore + 1));
    }

    /** The looks of the data folder (looks/GUID.zip), as one look category; none when it holds none. */
    private List<Object> lookTree() {
        List<Object> looks = new ArrayList<>();
        long lastModified = 0;
        for (File look : looks()) {
            looks.add(map("guid", guid(look), "lastModified", look.lastModified(), "payType", "Free"));
            lastModified = Math.max(lastModified, look.lastModified());
        }
        return looks.isEmpty() ? Collections.emptyList() : Collections.singletonList(
                map("categoryId", 1L, "internalName", "looks", "lastModified", lastModified, "makeupItems", looks));
    }

    /**
     * The effect packs of the data folder (effects/GUID.json, each its usageType and supportTypes), with their guid and
     * last-modified time, as one category; none when it holds none.
     */
    private List<Object> effectTree() throws IOException {
        List<Object> effects = new ArrayList<>();
        long lastModified = 0;
        File[] records = new File(folder, "effects").listFiles((dir, name) -> name.endsWith(".json"));
        for (File record : records == null ? new File[0] : records) {
            Map<Object, Object> effect = new LinkedHashMap<>(readJson(record));
            effect.put("guid", record.getName().substring(0, record.getName().length() - ".json".length()));
            effect.put("lastModified", record.lastModified());
            effects.add(effect);
            lastModified = Math.max(lastModified, record.lastModified());
        }
        return effects.isEmpty() ? Collections.emptyList() : Collections.singletonList(
                map("categoryId", 1L, "lastModified", lastModified, "effects", effects));
    }

    /** Keeps a phone's push setting in the data folder's push.json, which maps each push token to on (true) or off. */
    private synchronized void keepPushSetting(String phoneId, boolean on) throws IOException {
        File record = new File(folder, "push.json");
        Map<Object, Object> settings = new LinkedHashMap<>();
        if (record.isFile()) {
            settings.putAll(readJson(record));
        }
        settings.put(phoneId, on);
        folder.mkdirs();
        Files.write(record.toPath(), AppServer.GSON.toJson(settings).getBytes(StandardCharsets.UTF_8));
    }

    /** The looks asked for by guid (comma-separated), with their id (their place in the folder), download address and size. */
    private List<Object> templates(String guids) {
        List<String> asked = Arrays.asList(guids.split(","));
        List<Object> templates = new ArrayList<>();
        long mkId = 0;
        for (File look : looks()) {
            mkId++;
            if (asked.contains(guid(look))) {
                templates.add(map("guid", guid(look), "mkId", mkId, "downloadUrl", server.getAddress() + "/files/looks/" + look.getName(),
                        "downloadFileSize", look.length()));
            }
        }
        return templates;
    }

    /** The resources asked for by name (comma-separated) that the data folder holds (resources/NAME.zip), with their address. */
    private List<Object> resources(String names) {
        List<Object> items = new ArrayList<>();
        for (String name : names.split(",")) {
            File zip = new File(folder, "resources/" + name + ".zip");
            if (zip.isFile()) {
                items.add(map("name", name, "url", server.getAddress() + "/files/resources/" + zip.getName(),
                        "lastModified", zip.lastModified(), "urlFileSize", zip.length()));
            }
        }
        return items;
    }

    /**
     * The texts asked for by key (comma-separated) that the data folder holds as DIR/KEY.SUFFIX: the cloud settings' payloads
     * by id (as the app parses them), the channel's settings by type; none for the others, so the app keeps its defaults.
     */
    private List<Object> texts(String dir, String suffix, String keys, String keyField, String textField) throws IOException {
        List<Object> result = new ArrayList<>();
        for (String key : keys.split(",")) {
            File text = new File(folder, dir + key + suffix);
            if (text.isFile()) {
                result.add(map(keyField, key, textField, new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).trim()));
            }
        }
        return result;
    }

    /** The records asked for by key (comma-separated) that the data folder holds as DIR/KEY.json: products by code, SKUs by guid. */
    private List<Object> records(String dir, String keys) throws IOException {
        List<Object> records = new ArrayList<>();
        for (String key : keys.split(",")) {
            File record = new File(folder, dir + "/" + key + ".json");
            if (!key.isEmpty() && record.isFile()) {
                records.add(readJson(record));
            }
        }
        return records;
    }

    /**
     * The SKUs asked for by guid (skus/GUID.json), each with the address and MD5 of its content zip (skus/GUID.zip, the
     * makeup template of its items) and of its room images zip (skus/GUID_images.zip, its room.xml), when it holds them.
     */
    private List<Object> skus(String guids) throws IOException {
        List<Object> skus = records("skus", guids);
        for (Object sku : skus) {
            @SuppressWarnings("unchecked")
            Map<String, Object> record = (Map<String, Object>) sku;
            zip(record, "content_zip", "skus/" + record.get("skuGUID") + ".zip");
            zip(record, "sku_images_room_zip", "skus/" + record.get("skuGUID") + "_images.zip");
        }
        return skus;
    }

    /** The SKUs of a feature type (their records' "type") that the data folder holds, by guid and last-modified time. */
    private List<Object> skusOfType(String type) throws IOException {
        List<Object> skus = new ArrayList<>();
        File[] records = new File(folder, "skus").listFiles((dir, name) -> name.endsWith(".json"));
        for (File record : records == null ? new File[0] : records) {
            Map<?, ?> sku = readJson(record);
            if (type.equals(sku.get("type"))) {
                skus.add(map("skuGUID", sku.get("skuGUID"), "lastModified", record.lastModified()));
            }
        }
        return skus;
    }

    /** Puts a zip's download address and MD5 (lower-case hex, as the app checks it) in a record, when the data folder holds it. */
    private void zip(Map<String, Object> record, String field, String path) throws IOException {
        File zip = new File(folder, path);
        if (zip.isFile()) {
            record.put(field, server.getAddress() + "/files/" + path);
            record.put(field + "_md5", com.google.common.io.Files.asByteSource(zip).hash(com.google.common.hash.Hashing.md5()).toString());
        }
    }

    /** A record of the data folder, a JSON object. */
    private static Map<?, ?> readJson(File record) throws IOException {
        return AppServer.GSON.fromJson(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8), Map.class);
    }

    /** The last-modified time of the newest file in a folder of the data folder; 0 when it holds none. */
    private long newest(String dir) {
        long newest = 0;
        File[] files = new File(folder, dir).listFiles();
        for (File file : files == null ? new File[0] : files) {
            newest = Math.max(newest, file.lastModified());
        }
        return newest;
    }

    /** Keeps an uploaded file in the data folder's uploads/ and gives its download address. */
    private String keepUpload(byte[] upload) throws IOException {
        if (upload == null) {
            return "";
        }
        File file = new File(folder, "uploads/" + UUID.randomUUID() + ".jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), upload);
        return server.getAddress() + "/files/uploads/" + file.getName();
    }

    /**
     * A beard style on the face of an upload (kept in beard/ under a new session id) or of an earlier session: the
     * result is that face and its mask (white) covers all of it, as JPEGs under the style's name as the app reads them.
     */
    private Map<String, Object> beard(String mode, String session, byte[] photo) throws IOException {
        if (photo != null) {
            session = UUID.randomUUID().toString();
            BufferedImage face = ImageIO.read(new ByteArrayInputStream(photo));
            BufferedImage result = new BufferedImage(face.getWidth(), face.getHeight(), BufferedImage.TYPE_INT_RGB);
            BufferedImage mask = new BufferedImage(face.getWidth(), face.getHeight(), BufferedImage.TYPE_INT_RGB);
            result.getGraphics().drawImage(face, 0, 0, null);
            java.awt.Graphics paint = mask.getGraphics();
            paint.setColor(java.awt.Color.WHITE);
            paint.fillRect(0, 0, face.getWidth(), face.getHeight());
            new File(folder, "beard").mkdirs();
            ImageIO.write(result, "jpg", new File(folder, "beard/" + session + ".jpg"));
            ImageIO.write(mask, "jpg", new File(folder, "beard/" + session + "_mask.jpg"));
        } else if (!new File(folder, "beard/" + session + ".jpg").isFile()) {
            return map("status", "OK", "err_code", -101, "error", "no such session");
        }
        return map("status", "OK", "err_code", 0, "error", "", "session_id", session, "beard_ratio", 1,
                "aws_base_path", server.getAddress() + "/files/beard/", mode, session + ".jpg",
                "diff_mask", map(mode, session + "_mask.jpg"));
    }

    private File[] looks() {
        File[] looks = new File(folder, "looks").listFiles((dir, name) -> name.endsWith(".zip"));
        if (looks == null) {
            return new File[0];
        }
        Arrays.sort(looks);
        return looks;
    }

    private static String guid(File look) {
        return look.getName().substring(0, look.getName().length() - ".zip".length());
    }

    /** A file of the data folder, by its path there. */
    void download(String path, AppServer.Request request) throws IOException {
        File file = new File(folder, path).getCanonicalFile();
        if (!file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            request.send(404, "text/plain", new byte[0]);
            return;
        }
        request.sendFile(file);
    }
}
