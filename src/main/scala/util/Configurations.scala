package util

import com.typesafe.config.{Config, ConfigFactory}

/**
 * The settings, loaded once from the classpath: application.conf over reference.conf, with system
 * properties over both.
 */
object Configurations {
  private lazy val config: Config = ConfigFactory.load()

  def getString(path: String): String = config.getString(path)
}
