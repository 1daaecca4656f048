/*
 * Checks the key format that DocumentKeyGenerator builds from a file name, and that it refuses a
 * name made only of dots.
 */
package document_storage

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DocumentKeyGeneratorTest {
  @Test
  def keyHasPrefixMillisUuidAndTheNamesExtension(): Unit = {
    // Reading the clock before the call bounds the embedded milliseconds: they must lie between
    // this value and a second reading taken after the match.
    val before = System.currentTimeMillis()
    val key = DocumentKeyGenerator.generateKey("report.pdf")
    val pattern = "ZL-(\\d+)-[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}\\.pdf".r
    key match {
      case pattern(millis) => assertTrue(millis.toLong >= before && millis.toLong <= System.currentTimeMillis())
      case _ => fail(s"unexpected key $key")
    }
    assertNotEquals(key, DocumentKeyGenerator.generateKey("report.pdf"))
  }

  @Test
  def nameOfDotsOnlyThrows(): Unit = {
    val error = assertThrows(classOf[Exception], () => DocumentKeyGenerator.generateKey("..."))
    assertEquals("Unrecognized document format.", error.getMessage)
  }
}
