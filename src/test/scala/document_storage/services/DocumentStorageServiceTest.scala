/*
 * Runs DocumentStorageService end to end against the in-memory MongoDB and S3 servers that
 * LocalStorageServers starts. It covers uploads with metadata, lookup of the latest upload per
 * factory and document type, downloads and failures. Each test picks a random factory id, so tests
 * sharing the servers' data never see each other's uploads.
 */
package document_storage.services

import java.io.File
import java.nio.file.{Files, Path}
import java.util.UUID
import java.util.concurrent.{CompletionStage, ExecutionException, TimeUnit}

import com.google.inject.{AbstractModule, Guice}
import com.typesafe.config.{Config, ConfigFactory}
import document_storage.dtos.DocumentStorageDTOs.{DocumentType, SourceId, SourceType}
import document_storage.services.DocumentUploadService.DocumentUpload
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.{Test, TestInstance}
import stubs.LocalStorageServers

import scala.concurrent.ExecutionContext

/**
 * PER_CLASS makes one instance for all tests, so the injector is built once, and start() returns
 * at once after its first call in the JVM.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DocumentStorageServiceTest {
  LocalStorageServers.start()

  private val storage = Guice.createInjector(new AbstractModule {
    override def configure(): Unit = bind(classOf[Config]).toInstance(ConfigFactory.load())
  }).getInstance(classOf[DocumentStorageService])

  private val ec = ExecutionContext.global
  private val invoice = new DocumentType("invoice")
  private val tmp = Files.createTempDirectory("document-storage-test")

  /**
   * Waits at most 30 seconds, and a failed stage surfaces as ExecutionException, which the failure
   * tests expect.
   */
  private def await[T](stage: CompletionStage[T]): T = stage.toCompletableFuture.get(30, TimeUnit.SECONDS)

  private def fileWith(text: String): File = Files.writeString(Files.createTempFile(tmp, "doc", ".txt"), text).toFile

  private def upload(factoryId: String, name: String, file: File, uploadedTime: DateTime): DocumentUpload =
    await(storage.uploadDocument(factoryId, invoice, s"$factoryId/", name, file,
      new SourceType("app"), new SourceId("app-7"), uploadedTime, ec))

  @Test
  def uploadsFindsTheLatestAndDownloads(): Unit = {
    val factoryId = s"factory-${UUID.randomUUID}"
    val first = fileWith("first file")
    assertEquals(DocumentUpload(s"$factoryId/", "a.txt"), upload(factoryId, "a.txt", first, new DateTime(1000L)))
    // The second upload carries the later time, 2000 against 1000, so the latest-metadata lookup
    // must return it.
    upload(factoryId, "b.txt", fileWith("second file"), new DateTime(2000L))

    val latest = await(storage.getLastUploadedSheetMetaData(factoryId, invoice)).get
    assertEquals(("b.txt", factoryId, "invoice", "app", "app-7", 2000L),
      (latest.getDocumentKey, latest.getFactoryId, latest.getDocumentType.getId, latest.getSourceType.getId,
        latest.getSourceId.getId, latest.getUploadedAt.longValue))
    // The same document type under another factory id has no uploads, so the Optional is empty.
    assertFalse(await(storage.getLastUploadedSheetMetaData(s"other-$factoryId", invoice)).isPresent)

    val target = tmp.resolve(s"copy-${UUID.randomUUID}")
    val downloaded = await(storage.downloadDocumentToPath(s"$factoryId/", "a.txt", target, ec))
    assertEquals(target.toFile, downloaded._1)
    assertEquals(DocumentUpload(s"$factoryId/", "a.txt"), downloaded._2)
    assertEquals("first file", Files.readString(target))
  }

  @Test
  def failedUploadRecordsNoMetadata(): Unit = {
    val factoryId = s"factory-${UUID.randomUUID}"
    // The source file does not exist, so the upload fails, and the following lookup shows that no
    // metadata was written for it.
    assertThrows(classOf[ExecutionException], () => upload(factoryId, "gone.txt", new File(tmp.toFile, "missing.txt"), DateTime.now))
    assertFalse(await(storage.getLastUploadedSheetMetaData(factoryId, invoice)).isPresent)
  }

  @Test
  def downloadKeepsAFileAlreadyThere(): Unit = {
    val factoryId = s"factory-${UUID.randomUUID}"
    upload(factoryId, "a.txt", fileWith("stored"), DateTime.now)
    val existing: Path = fileWith("kept").toPath
    // The target already holds "kept", and the assertion shows that the download left that content
    // in place.
    await(storage.downloadDocumentToPath(s"$factoryId/", "a.txt", existing, ec))
    assertEquals("kept", Files.readString(existing))
  }

  @Test
  def downloadOfANameNeverUploadedFails(): Unit = {
    val target = tmp.resolve(s"copy-${UUID.randomUUID}")
    assertThrows(classOf[ExecutionException], () => await(storage.downloadDocumentToPath("nobody/", "never.txt", target, ec)))
  }
}
