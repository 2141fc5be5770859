/*
 * Checks how Moshi reads and writes three SDK model classes. It covers which JSON names fill which
 * properties, which keys are required or non-null, and what absent keys become. One Moshi built
 * with no added factories supplies every adapter. A helper asserts the exact JsonDataException
 * message for input that breaks a rule.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solsavik.sdk.ResponseData;
import com.solsavik.sdk.SolsavikEvent;
import com.solsavik.sdk.dynamic_link.DynamicLinkConfig;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoshiAdaptersTest {

    private final Moshi moshi = new Moshi.Builder().build();

    @Test
    public void eventReadsWireNamesAndWritesThemBack() throws IOException {
        JsonAdapter<SolsavikEvent> adapter = moshi.adapter(SolsavikEvent.class);
        // The unknown key extra is skipped on reading, and the wire name c_code fills couponCode.
        SolsavikEvent event = adapter.fromJson(
                "{\"id\":\"buy\",\"c_code\":\"SAVE5\",\"discount\":1.5,\"ev\":{\"k\":\"v\"},\"orderId\":null,\"extra\":1}");
        assertEquals("buy", event.getId());
        assertEquals("SAVE5", event.getCouponCode());
        assertEquals(Float.valueOf(1.5f), event.getDiscount());
        assertEquals(Map.of("k", "v"), event.getEv());
        assertNull(event.getOrderId());
        // Writing leaves out the null orderId and the skipped extra key, and writes couponCode
        // back under c_code.
        assertEquals("{\"id\":\"buy\",\"c_code\":\"SAVE5\",\"discount\":1.5,\"ev\":{\"k\":\"v\"}}", adapter.toJson(event));
        expectFailure(adapter, "{}", "Required value 'id' missing at $");
        // An explicit null for ev fails even though id is present, so ev must be non-null.
        expectFailure(adapter, "{\"id\":\"buy\",\"ev\":null}", "Non-null value 'ev' was null at $.ev");
    }

    @Test
    public void dynamicLinkConfigFillsDefaultsForAbsentKeys() throws IOException {
        JsonAdapter<DynamicLinkConfig> adapter = moshi.adapter(DynamicLinkConfig.class);
        DynamicLinkConfig config = adapter.fromJson("{\"install_id\":\"i\",\"app_key\":\"k\",\"template_id\":\"t\","
                + "\"link\":\"https://example.org/x\",\"deep_link_value\":\"home\",\"redirection\":{\"android\":\"store\"}}");
        assertEquals("i", config.getInstallId());
        assertEquals("home", config.getDeepLinkValue());
        assertNotNull(config.getRedirection());
        // Keys absent from the input become null for brandDomain and socialMedia.
        assertNull(config.getBrandDomain());
        assertNull(config.getSocialMedia());
        assertTrue(adapter.toJson(config).startsWith("{\"install_id\":\"i\",\"app_key\":\"k\""));
        // When the Kotlin property and its JSON name differ, the message names both.
        expectFailure(adapter, "{\"install_id\":\"i\"}", "Required value 'appKey' (JSON name 'app_key') missing at $");
    }

    @Test
    public void responseDataNeedsOnlySuccess() throws IOException {
        JsonAdapter<ResponseData> adapter = moshi.adapter(ResponseData.class);
        ResponseData data = adapter.fromJson("{\"success\":true,\"clickId\":\"c1\",\"isRetargeting\":false,\"data\":{}}");
        assertTrue(data.getSuccess());
        assertEquals("c1", data.getClickId());
        assertEquals(Boolean.FALSE, data.isRetargeting());
        assertNotNull(data.getData());
        // The read fails when success is missing, even with clickId present.
        expectFailure(adapter, "{\"clickId\":\"c1\"}", "Required value 'success' missing at $");
    }

    private static void expectFailure(JsonAdapter<?> adapter, String json, String message) throws IOException {
        try {
            adapter.fromJson(json);
            // fail() throws an AssertionError that the JsonDataException catch does not handle, so
            // input that parses fails the test.
            fail();
        } catch (JsonDataException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
