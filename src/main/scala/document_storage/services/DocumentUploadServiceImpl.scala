package document_storage.services

import java.io.{File, InputStream}
import java.nio.file.{FileAlreadyExistsException, Files, Path, StandardCopyOption}

import com.amazonaws.auth.{AWSStaticCredentialsProvider, BasicAWSCredentials}
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.model.{GetObjectRequest, PutObjectRequest}
import com.amazonaws.services.s3.{AmazonS3, AmazonS3ClientBuilder}
import com.google.inject.{Inject, Singleton}
import com.typesafe.config.Config
import document_storage.services.DocumentUploadService.DocumentUpload
import util.Configurations

import scala.util.Try

/**
 * Default implementation for the [[DocumentUploadService]].
 */
@Singleton
class DocumentUploadServiceImpl @Inject()(config: Config) extends DocumentUploadService {
  private val bucketName = Configurations.getString("objectStorage.bucketName")

  /**
   * An unknown region name throws here, during construction. As a singleton, the client is built
   * once and shared.
   */
  private val region = Regions.fromName(config.getString("aws.s3.region"))
  private val accessKey = Configurations.getString("aws.s3.access-key-id")
  private val secretKey = Configurations.getString("aws.s3.secret-access-key")

  private val s3ClientBuilder = AmazonS3ClientBuilder.standard()
    .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accessKey, secretKey)))

  /**
   * The optional aws.s3.endpoint setting replaces the region's own endpoint (the SDK refuses both at
   * once); the region then only signs the requests.
   */
  private val s3Client: AmazonS3 = (
    if (config.hasPath("aws.s3.endpoint"))
      s3ClientBuilder.withEndpointConfiguration(new EndpointConfiguration(config.getString("aws.s3.endpoint"), region.getName))
    else
      s3ClientBuilder.withRegion(region)
  ).build()

  /**
   * Upload a document file. The file will be uploaded under the prefix path, which can be thought
   * of as similar to the path of a directory. The original document name is preserved when placing
   * the document in the directory.
   */
  override def uploadFileSync(
    documentPathPrefix: String,
    originalDocumentName: String,
    file: File
  ): DocumentUpload = {
    // The key is the plain concatenation, so the prefix must carry its own separator: "docs/" with
    // "a.pdf" gives "docs/a.pdf", but "docs" gives "docsa.pdf".
    s3Client.putObject(
      new PutObjectRequest(
        bucketName,
        s"$documentPathPrefix$originalDocumentName",
        file
      )
    )
    DocumentUpload(documentPathPrefix = documentPathPrefix, originalDocumentName = originalDocumentName)
  }

  /**
   * Download an object as a stream. The object name is the concatenation of the
   * documentPathPrefix and the original document name.
   */
  def downloadObjectAsStream(
    documentPathPrefix: String,
    originalDocumentName: String): InputStream = {
    // The caller owns the returned stream and must close it, since it holds the HTTP connection
    // open.
    s3Client.getObject(
      new GetObjectRequest(bucketName, s"$documentPathPrefix$originalDocumentName")
    ).getObjectContent
  }

  /**
   * Download a file to the specified file system path.
   * Ignores the download if an object already exists at that path.
   */
  override def downloadFileToPathSync(
    documentPathPrefix: String,
    originalDocumentName: String,
    downloadTo: Path
  ): (File, DocumentUpload) = {
    // An existing file is kept as is, without comparing its contents, and the check and the copy
    // are not atomic.
    if (!Files.exists(downloadTo)) {
      val objectData = downloadObjectAsStream(
        documentPathPrefix = documentPathPrefix,
        originalDocumentName = originalDocumentName
      )

      // Copy the data to the destination file.
      val copyAction = Try(Files.copy(objectData, downloadTo, StandardCopyOption.REPLACE_EXISTING))

      // Closed before rethrowing, so the stream is released whether or not the copy failed. Other
      // copy errors surface through the get below.
      objectData.close()
      // Ignore the error if the file already exists.
      copyAction.recover {
        case _: FileAlreadyExistsException => ()
      }.get
    }
    (
      new File(downloadTo.toString),
      DocumentUpload(
        documentPathPrefix = documentPathPrefix,
        originalDocumentName = originalDocumentName
      )
    )
  }
}
