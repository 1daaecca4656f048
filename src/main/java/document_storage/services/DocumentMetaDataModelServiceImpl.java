/*
 * Stores one Mongo document per uploaded file and reads back the newest one for a factory and
 * document type. Both methods get the collection from the factory through a lazily built config
 * whose database and collection names come from configuration. Writes run synchronously on the
 * caller's thread, while the lookup runs on the common fork-join pool.
 */
package document_storage.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mongodb.client.MongoCollection;

import document_storage.dtos.DocumentStorageDTOs.DocumentType;
import document_storage.dtos.DocumentStorageDTOs.SourceId;
import document_storage.dtos.DocumentStorageDTOs.SourceType;
import document_storage.models.DocumentUploadDTOs.DocumentUploadedMetaData;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import lombok.SneakyThrows;

import mongo_client.MongoCollectionConfig;
import mongo_client.factory.MongoCollectionFactory;

import org.bson.Document;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.Configurations;

@Singleton
public class DocumentMetaDataModelServiceImpl implements DocumentMetaDataModelService {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Field names used to filter and sort; a query only matches stored documents that were written
     * with these same keys.
     */
    private final String FACTORY_ID = "factoryId";
    private final String DOCUMENT_TYPE = "documentType";
    private final String UPLOADED_AT = "uploadedAt";

    MongoCollectionFactory mongoCollectionFactory;

    /**
     * Built on first use by getMongoCollectionConfig and reused after that.
     */
    private MongoCollectionConfig mongoCollectionConfig;

    @Inject
    public DocumentMetaDataModelServiceImpl(MongoCollectionFactory mongoCollectionFactory) {
        this.mongoCollectionFactory = mongoCollectionFactory;
    }

    @Override
    @SneakyThrows
    public void addDocumentMetaData(String factoryId, DocumentType documentType, String filename, SourceType sourceType, SourceId sourceId, DateTime uploadedDate) {
        DocumentUploadedMetaData documentUploadedMetaData = new DocumentUploadedMetaData(filename, documentType, factoryId, uploadedDate.getMillis(), sourceType, sourceId);
        MongoCollection<Document> collection = mongoCollectionFactory.getCollection(getMongoCollectionConfig());
        try {
            collection.insertOne(documentUploadedMetaData.toDocument());
        } catch (JsonProcessingException exception) {
            logger.error("Failed due to DocumentMetadata insertion operation in Mongo with error:", exception);
            throw new Exception("Failed due to DocumentMetadata insertion operation in Mongo with error:", exception);
        }
    }

    @Override
    public CompletionStage<Optional<DocumentUploadedMetaData>> getLatestUploadedDocumentMetaData(String factoryId, DocumentType documentType) {
        return CompletableFuture.supplyAsync(() -> {
            MongoCollection<Document> collection = mongoCollectionFactory.getCollection(getMongoCollectionConfig());
            Document query = new Document();
            query.put(FACTORY_ID, factoryId);
            // The document type is matched by its toString form, not by the enum value itself.
            query.put(DOCUMENT_TYPE, documentType.toString());

            // Sorting on uploadedAt with -1 orders newest first, so first() returns the latest
            // match or null when nothing matches, which becomes an empty Optional.
            Document queryResult = collection.find(query).sort(new Document(UPLOADED_AT, -1)).first();
            return Optional.ofNullable(queryResult).map(DocumentUploadedMetaData::fromDocument);
        });
    }

    /**
     * The anonymous config reads both names from Configurations on every call rather than holding
     * copies of them.
     */
    private MongoCollectionConfig getMongoCollectionConfig() {
        if (mongoCollectionConfig == null) {
            mongoCollectionConfig = new MongoCollectionConfig() {
                @Override
                public String getDatabaseName() {
                    return Configurations.getString("document_storage.db_name");
                }

                @Override
                public String getCollectionName() {
                    return Configurations.getString("document_storage.collection_name");
                }
            };
        }
        return mongoCollectionConfig;
    }
}
