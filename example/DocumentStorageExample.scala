/*
 * How a caller uses the library: uploads files for a factory and document type, prints the latest
 * upload's metadata and downloads that document again. Run it against stubs.LocalStorageServers
 * as the README says, or against a real MongoDB and S3 through the settings.
 */
package example

import java.io.File
import java.nio.file.Files
import java.util.concurrent.CompletionStage

import com.google.inject.{AbstractModule, Guice}
import com.typesafe.config.{Config, ConfigFactory}
import document_storage.DocumentKeyGenerator
import document_storage.dtos.DocumentStorageDTOs.{DocumentType, SourceType}
import document_storage.services.DocumentStorageService
import org.joda.time.DateTime

import scala.concurrent.ExecutionContext
import scala.util.{Failure, Try}

object DocumentStorageExample {
  def main(args: Array[String]): Unit = {
    if (args.length < 3) {
      println("usage: DocumentStorageExample <factoryId> <documentType> <file>...")
    } else {
      Try(run(args(0), new DocumentType(args(1)), args.drop(2).map(new File(_)).toSeq)) match {
        case Failure(error) =>
          Console.err.println(s"failed: ${error.getMessage}")
          sys.exit(1)
        case _ =>
      }
    }
  }

  private def run(factoryId: String, documentType: DocumentType, files: Seq[File]): Unit = {
    val storage = Guice.createInjector(new AbstractModule {
      override def configure(): Unit = bind(classOf[Config]).toInstance(ConfigFactory.load())
    }).getInstance(classOf[DocumentStorageService])
    val ec = ExecutionContext.global
    val prefix = s"$factoryId/"

    files.foreach { file =>
      val name = DocumentKeyGenerator.generateKey(file.getName)
      println(await(storage.uploadDocument(factoryId, documentType, prefix, name, file, new SourceType("example"), null, DateTime.now, ec)))
    }

    val latest = await(storage.getLastUploadedSheetMetaData(factoryId, documentType))
    println(latest)
    val name = latest.get.getDocumentKey
    val (copy, _) = await(storage.downloadDocumentToPath(prefix, name, Files.createTempDirectory("document-storage-example").resolve(name), ec))
    println(s"downloaded to ${copy.getPath} (${copy.length} bytes)")
  }

  private def await[T](stage: CompletionStage[T]): T = stage.toCompletableFuture.join()
}
