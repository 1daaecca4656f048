/*
 * Wraps document type, source type and source id as single-string Lombok value classes, so
 * equality follows the id, and Jackson writes each as the bare string and builds each from one.
 */
package document_storage.dtos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public interface DocumentStorageDTOs {

    @lombok.Value
    class DocumentType {
        private final String id;

        @JsonCreator
        public DocumentType(String id) {
            this.id = id;
        }

        @JsonValue
        @Override
        public String toString() {
            return id;
        }
    }

    @lombok.Value
    class SourceType {
        private final String id;

        @JsonCreator
        public SourceType(String id) {
            this.id = id;
        }

        @JsonValue
        @Override
        public String toString() {
            return id;
        }
    }

    @lombok.Value
    class SourceId {
        private final String id;

        @JsonCreator
        public SourceId(String id) {
            this.id = id;
        }

        @JsonValue
        @Override
        public String toString() {
            return id;
        }
    }

}
