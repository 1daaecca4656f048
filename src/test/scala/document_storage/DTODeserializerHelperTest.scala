/*
 * Checks two Jackson deserializers that read a value either from a MongoDB extended JSON wrapper
 * or from a plain JSON scalar, for String and Long targets.
 */
package document_storage

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import document_storage.DTODeserializerHelper.{MongoLongDeserializer, ObjectIdStringDeserializer}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DTODeserializerHelperTest {
  /**
   * Registering them for String and java.lang.Long sends every readValue of those classes through
   * them, so each assertion tests them directly.
   */
  private val mapper = new ObjectMapper().registerModule(new SimpleModule()
    .addDeserializer(classOf[String], new ObjectIdStringDeserializer)
    .addDeserializer(classOf[java.lang.Long], new MongoLongDeserializer))

  @Test
  def objectIdIsUnwrappedAndPlainTextKept(): Unit = {
    assertEquals("5f1d7a2e9c1b2a3d4e5f6071", mapper.readValue("""{"$oid": "5f1d7a2e9c1b2a3d4e5f6071"}""", classOf[String]))
    assertEquals("plain-id", mapper.readValue("\"plain-id\"", classOf[String]))
  }

  @Test
  def longIsUnwrappedAndTextThatIsNotANumberGivesZero(): Unit = {
    assertEquals(42L, mapper.readValue("""{"$numberLong": "42"}""", classOf[java.lang.Long]))
    assertEquals(7L, mapper.readValue("7", classOf[java.lang.Long]))
    // Text that does not parse as a number gives 0 and no exception.
    assertEquals(0L, mapper.readValue("\"not a number\"", classOf[java.lang.Long]))
  }
}
