package document_storage.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import document_storage.DTODeserializerHelper;
import document_storage.dtos.DocumentStorageDTOs;

import java.io.IOException;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.Value;

import org.bson.Document;

public interface DocumentUploadDTOs {
    ObjectMapper objectMapper = new ObjectMapper();

    @Value
    @Builder
    @AllArgsConstructor
    @JsonIgnoreProperties("_id") // As this property is added by Mongo db and might be received
    @JsonDeserialize(builder = DocumentUploadedMetaData.DocumentUploadedMetaDataBuilder.class)
    class DocumentUploadedMetaData {

        @NonNull private final String documentKey; // Used to identify a unique document
        @NonNull private final DocumentStorageDTOs.DocumentType documentType; // Identifies the type of a document
        @NonNull private final String factoryId; // Identifies the factory that owns the doc
        @NonNull @JsonDeserialize(using = DTODeserializerHelper.MongoLongDeserializer.class)
        private final Long uploadedAt;

        @NonNull // Each document upload has to identify the source that uploaded the document
        private final DocumentStorageDTOs.SourceType sourceType; // identify the light app that uploaded the docs

        private final DocumentStorageDTOs.SourceId sourceId; // Each source type can also have an id

        /**
         * The round trip goes through Jackson, so field names and the plain-string wrapper forms
         * decide the stored shape.
         */
        public Document toDocument() throws JsonProcessingException {
            return Document.parse(objectMapper.writeValueAsString(this));
        }

        @SneakyThrows
        public static DocumentUploadedMetaData fromDocument(Document doc) {
            try {
                // doc.toJson can emit extended JSON wrappers such as $numberLong, which the
                // uploadedAt deserializer unwraps, and an _id field, which is ignored.
                JsonNode jsonNode = objectMapper.readTree(doc.toJson());
                return objectMapper.convertValue(jsonNode, DocumentUploadedMetaData.class);
            } catch (IOException e) {
                // @SneakyThrows lets this checked Exception escape without a throws clause.
                throw new Exception("Failed to deserialize DocumentUploadedMetaData from document:" + doc);
            }
        }

        @JsonPOJOBuilder(withPrefix = "")
        @JsonIgnoreProperties("_id")
        public static class DocumentUploadedMetaDataBuilder {
        }
    }

}
