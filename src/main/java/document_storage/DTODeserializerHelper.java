/*
 * Jackson deserializers that accept a value either in MongoDB extended JSON wrapper form, such as
 * {"$oid": "..."} or {"$numberLong": "..."}, or as a bare value, and return the unwrapped String
 * or Long either way.
 */
package document_storage;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public interface DTODeserializerHelper {

    class ObjectIdStringDeserializer extends JsonDeserializer<String> {
        @Override
        public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            JsonNode node = p.readValueAsTree();
            // For a bare text or number node, get returns null, so plain values fall through to
            // the else branch.
            if (node.get("$oid") != null) {
                return node.get("$oid").asText();
            } else {
                return node.asText(); // plain value without the Mongo wrapper
            }
        }
    }

    class MongoLongDeserializer extends JsonDeserializer<Long> {
        @Override
        public Long deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            JsonNode node = p.readValueAsTree();
            if (node.get("$numberLong") != null) {
                // Extended JSON carries the long as a string, and asLong parses it, so
                // {"$numberLong": "42"} yields 42.
                return node.get("$numberLong").asLong();
            } else {
                return node.asLong(); // plain value without the Mongo wrapper
            }
        }
    }
}
