package com.mivenix.farosh.hosts;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the firmware endpoint of the recorder pen: GET business/ota/app/device/optional/polling
 * answers, for the asked model and version, whether a newer firmware is offered and where its file
 * is; the files themselves are served by a {@link FileHost}.
 */
public final class DeviceRoutes implements AutoCloseable {
    public final FileHost files;
    private final Map<String, Map<String, Object>> offers = new LinkedHashMap<>();

    private DeviceRoutes() throws IOException {
        files = new FileHost();
    }

    public static DeviceRoutes install(Backend backend) throws IOException {
        DeviceRoutes routes = new DeviceRoutes();
        backend.route("GET", "business/ota/app/device/optional/polling", request -> {
            Map<String, Object> offer = routes.offers.get(request.query.get("modelName"));
            String asked = request.query.get("version");
            Map<String, Object> answer = new LinkedHashMap<>();
            boolean newer = offer != null && asked != null && ((String) offer.get("version")).compareTo(asked) > 0;
            answer.put("hasNew", newer);
            answer.put("versionInfo", newer ? offer : null);
            return answer;
        });
        return routes;
    }

    /** Offers a firmware image for a model. */
    public void offer(String modelName, String version, String desc, byte[] image) {
        String path = "/firmware/" + modelName + "-" + version + ".bin";
        files.put(path, image);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("url", files.url(path));
        info.put("version", version);
        info.put("desc", desc);
        info.put("fileLength", image.length);
        offers.put(modelName, info);
    }

    @Override
    public void close() {
        files.close();
    }
}
