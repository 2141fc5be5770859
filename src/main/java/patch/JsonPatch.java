package patch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * A JSON Patch (RFC 6902) read from its text, applied to a Gson tree through the zjsonpatch
 * library.
 */
public class JsonPatch {
    public static final ObjectMapper mapper = new ObjectMapper();
    public final JsonNode patch;

    public JsonPatch(JsonNode patch) {
        this.patch = patch;
    }

    public static JsonPatch fromString(String patchString) throws java.io.IOException {
        return new JsonPatch(mapper.readTree(patchString));
    }

    public JsonElement apply(JsonElement source) throws java.io.IOException {
        JsonNode patched = io.fabric8.zjsonpatch.JsonPatch.apply(patch, mapper.readTree(source.toString()));
        return JsonParser.parseString(mapper.writeValueAsString(patched));
    }
}
