/*
 * Adapts the Scala-future-based upload service to Java CompletionStage results and links each
 * upload to a metadata record. An upload first sends the file and then records its metadata once
 * the transfer succeeds. Downloads and metadata queries pass straight through to the two injected
 * services.
 */
package document_storage.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;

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
import scala.compat.java8.FutureConverters;
import scala.concurrent.ExecutionContext;

@Singleton
public class DocumentStorageServiceImpl implements DocumentStorageService {
    private final DocumentUploadService documentUploadService;
    private final DocumentMetaDataModelService documentMetaDataModelService;

    @Inject
    public DocumentStorageServiceImpl(DocumentUploadService documentUploadService,
                                      DocumentMetaDataModelService documentMetaDataModelService) {
        this.documentUploadService = documentUploadService;
        this.documentMetaDataModelService = documentMetaDataModelService;
    }

    @Override
    public CompletionStage<DocumentUpload> uploadDocument(String factoryId,
                                                          DocumentType documentType,
                                                          String directory,
                                                          String documentName,
                                                          File documentFile,
                                                          SourceType sourceType,
                                                          SourceId sourceId,
                                                          DateTime uploadedTime,
                                                          ExecutionContext executionContext) {
        // FutureConverters.toJava turns the Scala Future into a CompletionStage so that later
        // steps can chain on it.
        CompletionStage<DocumentUpload> fileUploadCompletionStage = FutureConverters.toJava(documentUploadService.uploadFile(directory, documentName, documentFile, executionContext));
        // thenApply runs only if the upload succeeded, so a failed upload leaves no metadata; the
        // insert then runs synchronously on the thread that completes the stage.
        return fileUploadCompletionStage.thenApply((documentUpload) -> {
            // If this insert throws, the returned stage completes exceptionally even though the
            // file is already stored, and the recorded filename is documentName rather than any
            // name from the upload result.
            documentMetaDataModelService.addDocumentMetaData(factoryId, documentType, documentName, sourceType, sourceId, uploadedTime);
            return documentUpload;
        });
    }

    @Override
    public CompletionStage<Tuple2<File, DocumentUpload>> downloadDocumentToPath(String directory, String fileName, Path pathToWriteFileTo, ExecutionContext executionContext) {
        CompletionStage<Tuple2<File, DocumentUpload>> tuple2CompletionStage = FutureConverters.toJava(documentUploadService.downloadFileToPath(directory, fileName, pathToWriteFileTo, executionContext));
        // Builds a new Tuple2 holding the same file and upload record as the converted result.
        return tuple2CompletionStage.thenApply(fileDocumentUploadTuple2 -> Tuple2.apply(fileDocumentUploadTuple2._1, fileDocumentUploadTuple2._2));
    }

    @Override
    public CompletionStage<Optional<DocumentUploadedMetaData>> getLastUploadedSheetMetaData(String factoryId, DocumentType documentType) {
        // Delegates directly, so the returned stage comes from the metadata service's own
        // asynchronous lookup.
        return documentMetaDataModelService.getLatestUploadedDocumentMetaData(factoryId, documentType);
    }
}
