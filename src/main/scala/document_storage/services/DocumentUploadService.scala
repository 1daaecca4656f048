package document_storage.services

import java.io.File
import java.nio.file.Path

import com.google.inject.ImplementedBy
import document_storage.services.DocumentUploadService.DocumentUpload

import scala.concurrent.{ExecutionContext, Future, blocking}

/**
 * Service which communicates with Amazon S3 or other cloud storage providers.
 * This allows uploading documents to an S3 bucket and downloading them again.
 */
@ImplementedBy(classOf[DocumentUploadServiceImpl])
trait DocumentUploadService {
  /**
   * The caller's execution context runs the blocking call, and any exception thrown there fails
   * the Future.
   */
  final def uploadFile(documentPathPrefix: String,
                       originalDocumentName: String,
                       file: File)(implicit ec: ExecutionContext): Future[DocumentUpload] =
    Future {
      // Marks the call as blocking so a pool that honours this hint, such as the global one, can
      // add threads instead of starving.
      blocking {
        uploadFileSync(
          documentPathPrefix = documentPathPrefix,
          originalDocumentName = originalDocumentName,
          file = file
        )
      }
    }

  /**
   * Runs on the calling thread and returns only after the upload finishes.
   */
  def uploadFileSync(documentPathPrefix: String,
                     originalDocumentName: String,
                     file: File): DocumentUpload

  final def downloadFileToPath(documentPathPrefix: String,
                               originalDocumentName: String,
                               downloadTo: Path)(implicit ec: ExecutionContext): Future[(File, DocumentUpload)] = {
    Future {
      blocking {
        downloadFileToPathSync(
          documentPathPrefix = documentPathPrefix,
          originalDocumentName = originalDocumentName,
          downloadTo = downloadTo
        )
      }
    }
  }

  def downloadFileToPathSync(documentPathPrefix: String,
                             originalDocumentName: String,
                             downloadTo: Path): (File, DocumentUpload)
}

object DocumentUploadService {
  /** Information about the uploaded document.
   *
   * @documentPathPrefix   = the document path prefix (similar to a directory path)
   * @originalDocumentName = the original name of the uploaded document
   */
  case class DocumentUpload(documentPathPrefix: String, originalDocumentName: String)

  /**
   * A missing cause becomes a null cause on the Exception.
   */
  class FileOperationException(message: String, throwableOpt: Option[Throwable])
    extends Exception(message, throwableOpt.orNull)
}
