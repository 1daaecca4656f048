package mongo_client

/**
 * Names the database and the collection that [[mongo_client.factory.MongoCollectionFactory]] opens.
 */
trait MongoCollectionConfig {
  def getDatabaseName: String

  def getCollectionName: String
}
