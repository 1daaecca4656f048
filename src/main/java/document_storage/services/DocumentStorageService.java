/*
 * Declares the entry point for storing a file together with its metadata, fetching a stored file
 * to a local path, and querying the latest upload metadata; Guice binds it to
 * DocumentStorageServiceImpl by default.
 */
package document_storage.services;

import com.google.inject.ImplementedBy;

import document_storage.dtos.DocumentStorageDTOs.DocumentType;
import document_storage.dtos.DocumentStorageDTOs.SourceId;
import document_storage.dtos.DocumentStorageDTOs.SourceType;
import document_storage.models.DocumentUploadDTOs.DocumentUploadedMetaData;
import document_storage.services.DocumentUploadService.DocumentUpload;

import java.io.File;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletionStage;

import org.joda.time.DateTime;

import scala.Tuple2;
import scala.concurrent.ExecutionContext;

@ImplementedBy(DocumentStorageServiceImpl.class)
public interface DocumentStorageService {
    /**
     * The ExecutionContext is handed to the underlying Scala upload call.
     */
    CompletionStage<DocumentUpload> uploadDocument(String factoryId, DocumentType documentType, String directory, String fileName, File dataFile, SourceType sourceType, SourceId sourceId, DateTime uploadedTime, ExecutionContext executionContext);

    /**
     * The returned pair holds the locally written file and its upload record.
     */
    CompletionStage<Tuple2<File, DocumentUpload>> downloadDocumentToPath(String directory, String fileName, Path pathToWriteFileTo, ExecutionContext executionContext);

    CompletionStage<Optional<DocumentUploadedMetaData>> getLastUploadedSheetMetaData(String factoryId, DocumentType documentType);
}
