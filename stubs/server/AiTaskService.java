package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static server.AccountService.fail;
import static server.AccountService.map;
import static server.AccountService.text;

/**
 * Part of the app servers' stand-in (see AppServer): the YCE API's file and AI task calls. getReqUrl hands out an
 * upload address per file, the upload (PUT) keeps the bytes in memory, and an AI task run on an uploaded file ends
 * at once with that same file as its result, since the AI models are not rebuilt.
 */
final class AiTaskService {
    private final AppServer server;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> contentTypes = new LinkedHashMap<>();
    /** Task id to the uploaded file it was run on. */
    private final Map<String, String> tasks = new LinkedHashMap<>();

    AiTaskService(AppServer server) {
        this.server = server;
    }

    synchronized void handle(String call, AppServer.Request request) throws IOException {
        if (call.startsWith("files/")) {
            String fileId = call.substring("files/".length());
            if ("PUT".equals(request.exchange.getRequestMethod())) {
                if (!contentTypes.containsKey(fileId)) {
                    fail(request, 404, "NotFound", "no upload address " + fileId);
                    return;
                }
                files.put(fileId, request.body);
                request.send(200, "text/plain", new byte[0]);
            } else if (files.containsKey(fileId)) {
                request.send(200, contentTypes.get(fileId), files.get(fileId));
            } else {
                fail(request, 404, "NotFound", "no file " + fileId);
            }
            return;
        }
        JsonObject body = request.json();
        switch (call) {
            case "file/getReqUrl":
                uploadAddresses(body, request);
                break;
            case "file/getDownloadUrl":
                downloadAddresses(body, request);
                break;
            case "task/run":
                run(body, request);
                break;
            case "task/status":
            case "task/cancel":
                status(body, request);
                break;
            default:
                fail(request, 404, "NotFound", "no such call: " + call);
        }
    }

    private void uploadAddresses(JsonObject body, AppServer.Request request) throws IOException {
        List<Object> results = new ArrayList<>();
        if (body.has("files") && body.get("files").isJsonArray()) {
            for (JsonElement file : body.getAsJsonArray("files")) {
                String contentType = file.isJsonObject() ? text(file.getAsJsonObject(), "contentType") : null;
                String type = contentType == null ? "application/octet-stream" : contentType;
                String fileId = UUID.randomUUID().toString();
                contentTypes.put(fileId, type);
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("Content-Type", type);
                results.add(map("fileId", fileId, "contentType", type, "filePath", fileId,
                        "request", AccountService.list(map("url", address(fileId), "method", "PUT", "headers", headers))));
            }
        }
        request.sendJson(200, map("results", results));
    }

    private void downloadAddresses(JsonObject body, AppServer.Request request) throws IOException {
        List<Object> results = new ArrayList<>();
        if (body.has("fileIds") && body.get("fileIds").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("fileIds")) {
                if (files.containsKey(id.getAsString())) {
                    results.add(map("fileId", id.getAsString(), "url", address(id.getAsString())));
                }
            }
        }
        request.sendJson(200, map("results", results));
    }

    /** Runs a task on an uploaded file ("fileId" or "srcFileId"): the result is that file. */
    private void run(JsonObject body, AppServer.Request request) throws IOException {
        String fileId = text(body, "srcFileId") != null ? text(body, "srcFileId") : text(body, "fileId");
        if (fileId == null || !files.containsKey(fileId)) {
            fail(request, 400, "InvalidParameters", "no uploaded file to run on");
            return;
        }
        String taskId = UUID.randomUUID().toString();
        tasks.put(taskId, fileId);
        request.sendJson(200, map("result", map("taskId", taskId)));
    }

    private void status(JsonObject body, AppServer.Request request) throws IOException {
        String fileId = tasks.get(String.valueOf(text(body, "taskId")));
        if (fileId == null) {
            fail(request, 400, "InvalidParameters", "no such task");
            return;
        }
        request.sendJson(200, map("result", map("taskId", text(body, "taskId"), "status", "success",
                "results", AccountService.list(map("fileId", fileId, "url", address(fileId))))));
    }

    private String address(String fileId) {
        return server.getAddress() + "/yce/files/" + fileId;
    }
}
