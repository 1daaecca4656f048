/*
 * Declares the contract for recording document upload metadata and looking up the newest record
 * for a factory and document type; Guice binds it to DocumentMetaDataModelServiceImpl unless
 * configured otherwise.
 */
package document_storage.services;

import com.google.inject.ImplementedBy;

import document_storage.dtos.DocumentStorageDTOs.DocumentType;
import document_storage.dtos.DocumentStorageDTOs.SourceId;
import document_storage.dtos.DocumentStorageDTOs.SourceType;
import document_storage.models.DocumentUploadDTOs.DocumentUploadedMetaData;

import java.util.Optional;
import java.util.concurrent.CompletionStage;

import org.joda.time.DateTime;

@ImplementedBy(DocumentMetaDataModelServiceImpl.class)
public interface DocumentMetaDataModelService {
    void addDocumentMetaData(String factoryId,
                             DocumentType documentType,
                             String filename,
                             SourceType sourceType,
                             SourceId sourceId,
                             DateTime uploadedDate);

    /**
     * Completes with an empty Optional when no stored record matches the factory and type pair.
     */
    CompletionStage<Optional<DocumentUploadedMetaData>> getLatestUploadedDocumentMetaData(String factoryId, DocumentType documentType);
}
