package com.mivenix.farosh.hosts;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the firmware endpoint of the recorder pen: GET business/ota/app/device/optional/polling
 * answers, for the asked model and version, whether a newer firmware is offered and where its file
 * is. The files are served by the backend itself (GET and HEAD with their length), since the app
 * sends every address it calls to the backend's host.
 */
public final class DeviceRoutes implements AutoCloseable {
    private final Backend backend;
    private final Map<String, Map<String, Object>> offers = new ConcurrentHashMap<>();

    private DeviceRoutes(Backend backend) {
        this.backend = backend;
    }

    public static DeviceRoutes install(Backend backend) {
        DeviceRoutes routes = new DeviceRoutes(backend);
        backend.route("GET", "business/ota/app/device/optional/polling", request -> {
            Map<String, Object> offer = routes.offers.get(request.query.get("modelName"));
            String asked = request.query.get("version");
            Map<String, Object> answer = new LinkedHashMap<>();
            boolean newer = offer != null && asked != null && newer((String) offer.get("version"), asked);
            answer.put("hasNew", newer);
            answer.put("versionInfo", newer ? offer : null);
            return answer;
        });
        return routes;
    }

    /** Whether version a is after b, compared part by part as numbers ("2.10.0" after "2.9.0", "V0013" after "V0012"). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = number(x, i), q = number(y, i);
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Offers a firmware image for a model. */
    public void offer(String modelName, String version, String desc, byte[] image) {
        String path = "firmware/" + modelName + "-" + version + ".bin";
        Backend.RawHandler file = request -> new Backend.Raw(200, "application/octet-stream", image);
        backend.raw("GET", path, file);
        backend.raw("HEAD", path, file);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("url", backend.url() + path);
        info.put("version", version);
        info.put("desc", desc);
        info.put("fileLength", image.length);
        offers.put(modelName, info);
    }

    /** Withdraws every offer. */
    @Override
    public void close() {
        offers.clear();
    }
}
