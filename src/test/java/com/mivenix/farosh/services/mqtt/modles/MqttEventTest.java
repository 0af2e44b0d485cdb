/*
 * Checks MqttEvent's mapping through a plain Gson instance in both directions, without Android.
 * For incoming messages, data may be a JSON array or a string holding that array, and getData must
 * give text that parses into a RecordStatus list either way. For outgoing messages, the assemble
 * methods fill cmd, type, time and data, and toJson leaves out any field that was not set.
 */
package com.mivenix.farosh.services.mqtt.modles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.models.DeviceStatus;

import org.junit.Test;

import java.util.List;

public class MqttEventTest {
    private final Gson gson = new Gson();

    @Test
    public void dataSentAsJsonOrAsJsonTextReadsTheSame() {
        // Here data is a real array and also carries startTime and duration, which the assertions
        // ignore.
        String asJson = "{\"cmd\":\"record\",\"type\":\"info\",\"time\":10000,"
                + "\"data\":[{\"deviceId\":\"d1\",\"recordId\":7,\"status\":\"PAUSED\",\"startTime\":4000,\"duration\":2000}]}";
        // Here the same record is sent as an escaped string with only three fields. The loop runs
        // identical assertions on both forms.
        String asText = "{\"cmd\":\"record\",\"type\":\"info\",\"time\":10000,"
                + "\"data\":\"[{\\\"deviceId\\\":\\\"d1\\\",\\\"recordId\\\":7,\\\"status\\\":\\\"PAUSED\\\"}]\"}";
        for (String message : new String[]{asJson, asText}) {
            MqttEvent event = gson.fromJson(message, MqttEvent.class);
            assertEquals("record", event.getCmd());
            assertEquals(10000L, event.getTime());
            // A TypeToken is needed because Gson cannot read a generic List<RecordStatus> from a
            // plain class literal.
            List<RecordStatus> statuses = gson.fromJson(event.getData(), new TypeToken<List<RecordStatus>>() {
            }.getType());
            assertEquals("d1", statuses.get(0).getDeviceId());
            assertEquals(7L, statuses.get(0).getRecordId());
            assertEquals(RecordStatus.Status.PAUSED, statuses.get(0).getStatus());
        }
    }

    @Test
    public void assembledCommandsCarryOnlyWhatIsSet() {
        DeviceStatus status = new DeviceStatus();
        status.setVolume(5);
        MqttEvent set = new MqttEvent();
        // Only volume is set, so the absence of "mute" in the output shows that unset properties
        // are omitted. The check that time is greater than 0 shows that assembly stamps a time.
        set.assembleDeviceStatusSet(status);
        JsonObject json = gson.fromJson(set.toJson(), JsonObject.class);
        assertEquals("pass_through", json.get("cmd").getAsString());
        assertEquals("device_property", json.get("type").getAsString());
        assertEquals(5, json.getAsJsonObject("data").get("volume").getAsInt());
        assertFalse(json.getAsJsonObject("data").has("mute"));
        assertTrue(json.get("time").getAsLong() > 0);

        MqttEvent inquiry = new MqttEvent();
        // An inquiry has no data key at all, not even an empty object.
        inquiry.assembleDeviceStatusInquiry();
        JsonObject inquiryJson = gson.fromJson(inquiry.toJson(), JsonObject.class);
        assertEquals("device_status", inquiryJson.get("type").getAsString());
        assertFalse(inquiryJson.has("data"));
    }
}
