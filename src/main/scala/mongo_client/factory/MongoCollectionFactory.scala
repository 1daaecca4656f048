package mongo_client.factory

import com.google.inject.Singleton
import com.mongodb.client.{MongoClient, MongoClients, MongoCollection}
import mongo_client.MongoCollectionConfig
import org.bson.Document
import util.Configurations

/**
 * Holds the one MongoDB client, connected to the `mongodb.uri` setting when first needed, and
 * opens collections through it.
 */
@Singleton
class MongoCollectionFactory {
  private lazy val mongoClient: MongoClient = MongoClients.create(Configurations.getString("mongodb.uri"))

  def getCollection(config: MongoCollectionConfig): MongoCollection[Document] =
    mongoClient.getDatabase(config.getDatabaseName).getCollection(config.getCollectionName)
}
