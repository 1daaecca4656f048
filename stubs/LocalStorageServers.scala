/*
 * A stand-in for MongoDB and Amazon S3, which cannot be had here: an in-memory MongoDB
 * (mongo-java-server) and an S3 service (S3Proxy over jclouds' in-memory "transient" blob store),
 * both on loopback at the addresses that the library's own settings name. Not for production.
 */
package stubs

import java.net.URI

import com.mongodb.{ConnectionString, ServerAddress}
import de.bwaldvogel.mongo.MongoServer
import de.bwaldvogel.mongo.backend.memory.MemoryBackend
import org.gaul.s3proxy.{AuthenticationType, S3Proxy}
import org.jclouds.ContextBuilder
import org.jclouds.blobstore.BlobStoreContext
import util.Configurations

object LocalStorageServers {
  private var started = false

  /** Starts both servers, once per JVM; later calls return at once. Their data lives in memory. */
  def start(): Unit = synchronized {
    if (!started) {
      val mongoAddress = new ServerAddress(new ConnectionString(Configurations.getString("mongodb.uri")).getHosts.get(0))
      new MongoServer(new MemoryBackend()).bind(mongoAddress.getHost, mongoAddress.getPort)

      val blobStore = ContextBuilder.newBuilder("transient").build(classOf[BlobStoreContext]).getBlobStore
      blobStore.createContainerInLocation(null, Configurations.getString("objectStorage.bucketName"))
      S3Proxy.builder()
        .blobStore(blobStore)
        .endpoint(URI.create(Configurations.getString("aws.s3.endpoint")))
        .awsAuthentication(AuthenticationType.AWS_V2_OR_V4,
          Configurations.getString("aws.s3.access-key-id"), Configurations.getString("aws.s3.secret-access-key"))
        .build()
        .start()
      started = true
    }
  }

  /** Starts both servers and stays up until the process is stopped. */
  def main(args: Array[String]): Unit = {
    start()
    println(s"MongoDB at ${Configurations.getString("mongodb.uri")}, S3 at ${Configurations.getString("aws.s3.endpoint")}; Ctrl-C stops both")
    Thread.currentThread().join()
  }
}
