/*
 * Checks how upload metadata converts to and from a BSON Document. The wrapped type and source
 * values are stored as plain strings. A stored _id and a $numberLong wrapper are accepted when
 * reading back, and a missing factoryId is refused.
 */
package document_storage.models

import document_storage.dtos.DocumentStorageDTOs.{DocumentType, SourceId, SourceType}
import document_storage.models.DocumentUploadDTOs.DocumentUploadedMetaData
import org.bson.Document
import org.bson.types.ObjectId
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DocumentUploadedMetaDataTest {
  private val metaData = DocumentUploadedMetaData.builder()
    .documentKey("ZL-1-key.pdf")
    .documentType(new DocumentType("invoice"))
    .factoryId("factory-1")
    .uploadedAt(1000L)
    .sourceType(new SourceType("app"))
    .sourceId(new SourceId("app-7"))
    .build()

  @Test
  def roundTripKeepsEveryFieldAndStoresPlainStrings(): Unit = {
    val document = metaData.toDocument
    assertEquals("invoice", document.get("documentType"))
    assertEquals("app-7", document.get("sourceId"))
    assertEquals(metaData, DocumentUploadedMetaData.fromDocument(document))
  }

  @Test
  def storedIdIsIgnoredAndNumberLongUnwrapped(): Unit = {
    // Adding an _id and swapping uploadedAt for a $numberLong sub-document must still give back an
    // equal object, so reading ignores _id and unwraps the value to 1000.
    val stored = metaData.toDocument
      .append("_id", new ObjectId())
      .append("uploadedAt", new Document("$numberLong", "1000"))
    assertEquals(metaData, DocumentUploadedMetaData.fromDocument(stored))
  }

  @Test
  def documentWithoutFactoryIdIsRefused(): Unit = {
    val stored = metaData.toDocument
    stored.remove("factoryId")
    assertThrows(classOf[IllegalArgumentException], () => DocumentUploadedMetaData.fromDocument(stored))
  }
}
