/*
 * Returns the named log4j logger at DEBUG level after adding a console appender that prints class,
 * method and message.
 */
package com.esri.ia.utils;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class IALogger
{
  public static final Logger getLogger()
  {
    Logger logger = Logger.getLogger("com.esri.ESRICustomCode.IALogger");
    logger.addAppender(new ConsoleAppender(new PatternLayout("[%C{1}][%M] %m%n")));
    logger.setLevel(Level.DEBUG);
    return logger;
  }
}
