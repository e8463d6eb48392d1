/*
 * Checks how Jackson maps DecorationModel to and from JSON: which fields are written when they
 * hold defaults or null, and that reading tolerates keys the model does not declare.
 */
package com.renvofen.cam.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

public class DecorationModelTest {

    /**
     * A default ObjectMapper, so any ignoring or leaving out of fields comes from the model class
     * itself.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void writesAlwaysFieldsAndLeavesOutEmptyOnes() throws Exception {
        DecorationModel model = new DecorationModel();
        model.cameraID = 1;
        model.faceDeform = new DecorationModel.FaceDeform();
        model.faceDeform.bigEye = 0.5;
        model.points = true;
        // The expected text fixes both the field order and the rule: beautify, faceNum and
        // cameraID are written even at 0, while the unset mask, watermark and accessory are left
        // out.
        assertEquals("{\"beautify\":0.0,\"faceDeform\":{\"bigEye\":0.5},\"points\":true,\"faceNum\":0,\"cameraID\":1}",
                mapper.writeValueAsString(model));
    }

    @Test
    public void readsKnownFieldsAndSkipsUnknownOnes() throws Exception {
        // The unknown future key must be skipped rather than fail the read, and the nested
        // watermark and accessory objects are filled from their JSON objects.
        DecorationModel model = mapper.readValue("{\"cameraID\":1,\"beautify\":3,\"future\":{\"x\":1},"
                + "\"watermark\":{\"pic\":\"wm.png\",\"alpha\":2},\"accessory\":[{\"type\":\"hat\"}]}", DecorationModel.class);
        assertEquals(1, model.cameraID);
        assertEquals(3.0, model.beautify, 0);
        assertEquals("wm.png", model.watermark.pic);
        assertEquals("hat", model.accessory.get(0).type);
        assertNull(model.mask);
    }
}
