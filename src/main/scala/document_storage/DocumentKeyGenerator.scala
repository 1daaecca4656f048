package document_storage

import org.joda.time.DateTime
import java.util.UUID.randomUUID

/** Utility class used to generate document file names.
  * Note that this is an utility provided for our own convenience, it is by no means an exhaustive
  * helper.
  */
object DocumentKeyGenerator {
  private val prefix = "ZL"

  /**
   * Generates a unique key composed of a constant prefix ZL, the
   * number of milliseconds since 1.1.1970 and a random UUID v4. The pieces of the key
   * are joined by a dash and the extension is taken from the last dot-separated part of
   * the original document name.
   *
   * If splitting the name on dots leaves no parts at all, an exception will be thrown.
   */
  def generateKey(originalDocumentName: String): String = {
    // Java's split drops trailing empty parts, so "a." gives extension "a", a name without dots
    // becomes its own extension, and "..." leaves no parts.
    originalDocumentName.split('.').lastOption match {
      case None => throw new Exception("Unrecognized document format.")
      case Some(fileExtension) =>
        // Example: "report.pdf" gives "ZL-<millis>-<uuid>.pdf".
        val randomFileName = List(prefix, DateTime.now.getMillis, randomUUID.toString).mkString("-")
        s"$randomFileName.$fileExtension"
    }
  }
}
